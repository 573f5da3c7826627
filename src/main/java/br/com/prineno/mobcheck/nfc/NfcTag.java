/*
 * Reads or writes the NDEF content of a scanned tag by picking a technology wrapper from the tag's
 * tech list. Both methods check Ndef before NdefFormatable and throw NfcTechnologyException when
 * neither is listed. NdefTag and NdefFormatableTag do the actual I/O. The constants give the
 * domain and the external record type names for tag data units.
 */
package br.com.prineno.mobcheck.nfc;

import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import br.com.prineno.mobcheck.nfc.exceptions.NfcTechnologyException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcWriteAgainException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcWriteException;
import br.com.prineno.mobcheck.nfc.tagTechnologies.NdefFormatableTag;
import br.com.prineno.mobcheck.nfc.tagTechnologies.NdefTag;
import br.com.prineno.mobcheck.tag.TagPayload;

import com.google.common.collect.Sets;

import java.nio.charset.Charset;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class NfcTag {

    private static final String LOG_TAG = NfcTag.class.getName();

    public static final String MOB_CHECK_DOMAIN = "br.com.prineno.mobcheck";

    public static final String TAG_DATA_UNIT_TYPE = "tdu";

    /**
     * The external type name is encoded as ASCII bytes because NDEF record types are byte arrays.
     * RTD_MOB_CHECK below is built the same way under the other domain.
     */
    public static final byte[] RTD_CHECK_EPI = ("br.com.example.checkepi:" + TAG_DATA_UNIT_TYPE).getBytes(Charset.forName("ASCII"));

    public static final byte[] RTD_MOB_CHECK = ("br.com.example.mobcheck:" + TAG_DATA_UNIT_TYPE).getBytes(Charset.forName("ASCII"));

    Tag tag;

    public static NfcTag of(Tag tag) {
        return new NfcTag(tag);
    }

    public TagPayload extractPayload() throws NfcTechnologyException {
        // When a tag lists both technologies, Ndef wins because it is checked first.
        Set<String> techList = Sets.newHashSet(tag.getTechList());
        if (techList.contains(Ndef.class.getName())) {
            NdefTag ndefTag = NdefTag.fromTag(tag);
            return ndefTag.extractPayload();
        } else if (techList.contains(NdefFormatable.class.getName())) {
            // A tag exposing only NdefFormatable is treated as blank, so an empty payload is
            // returned without opening the tag.
            return TagPayload.empty();
        }
        throw new NfcTechnologyException();
    }

    public void writeMessage(byte[] payload) throws NfcTechnologyException, NfcWriteAgainException, NfcWriteException {
        Set<String> techList = Sets.newHashSet(tag.getTechList());
        if (techList.contains(Ndef.class.getName())) {
            NdefTag ndefTag = NdefTag.fromTag(tag);
            ndefTag.writeMessage(payload);
        } else if (techList.contains(NdefFormatable.class.getName())) {
            NdefFormatableTag ndefFormatableTag = NdefFormatableTag.fromTag(tag);
            ndefFormatableTag.writeMessage(payload);
        } else {
            throw new NfcTechnologyException();
        }
    }

}
