"""Copies an AAR's res/ for Debian's aapt (v1), which reads only the older forms of values files:
<id name=".."/> becomes <item type="id" name=".."/>, and an attr named twice in one
<declare-styleable> is kept once, without a format where it is a framework attr, a percentage
<dimen> becomes a fraction item, and layouts that refer to an id before declaring it declare it at
the reference (@+id)."""
import re, shutil, sys
from pathlib import Path

src, dst = Path(sys.argv[1]), Path(sys.argv[2])
shutil.rmtree(dst, ignore_errors=True)
shutil.copytree(src, dst)
for f in dst.glob('values*/*.xml'):
    text = f.read_text(encoding='utf-8')
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

    def dedupe(m):
        seen, out = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr name="([^"]+)"\s*/>', line)
            if a and a.group(1) in seen:
                continue
            if a:
                seen.add(a.group(1))
            out.append(line)
        return '\n'.join(out)

    text = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    f.write_text(text, encoding='utf-8')
for f in dst.glob('layout*/*.xml'):
    f.write_text(f.read_text(encoding='utf-8').replace('"@id/', '"@+id/'), encoding='utf-8')
