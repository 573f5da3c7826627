// Stand-in for a physical NFC tag and the NFC service that talks to it (android.nfc.INfcTag), and for the system's foreground dispatch of the tag to the screen.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import host.Host;

/**
 * A tag with an id, NDEF content or none, writable or read-only, and a capacity in bytes. A formatted tag
 * offers Ndef; a blank one offers NdefFormatable until it is formatted. The app reads and writes it through the
 * framework's own Tag, Ndef and NdefFormatable, which call this tag's service as they call the NFC service.
 */
public final class NfcTagStandIn {

    private final byte[] id;
    private final int capacity;
    private NdefMessage content;
    private boolean formatted;
    private boolean writable;
    private boolean present;
    private long cookie;

    private NfcTagStandIn(byte[] id, NdefMessage content, boolean formatted, boolean writable, int capacity) {
        this.id = id;
        this.content = content;
        this.formatted = formatted;
        this.writable = writable;
        this.capacity = capacity;
    }

    /** Gives the phone NFC hardware (the adapter Robolectric stands in for), switched on or off. */
    public static void phoneNfc(boolean on) {
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(Host.app())).setEnabled(on);
    }

    /** A formatted (Ndef) tag holding the given message, or none when it is null. */
    public static NfcTagStandIn ndef(byte[] id, NdefMessage content, boolean writable, int capacity) {
        return new NfcTagStandIn(id, content, true, writable, capacity);
    }

    /** A blank tag that offers NdefFormatable until it is formatted. */
    public static NfcTagStandIn formatable(byte[] id, int capacity) {
        return new NfcTagStandIn(id, null, false, true, capacity);
    }

    /** A tag id whose BigInteger value is the given serial number. */
    public static byte[] id(long serialNumber) {
        return BigInteger.valueOf(serialNumber).toByteArray();
    }

    /** A message of one external-type record, as NdefRecord.createExternal builds it. */
    public static NdefMessage external(String domain, String type, byte[] payload) {
        return new NdefMessage(NdefRecord.createExternal(domain, type, payload));
    }

    /** What the tag holds now (null: no NDEF message). */
    public NdefMessage content() {
        return content;
    }

    /** The payload of the tag's first record, or null when it holds no message. */
    public byte[] payload() {
        return content == null ? null : content.getRecords()[0].getPayload();
    }

    public boolean isWritable() {
        return writable;
    }

    /**
     * Holds the tag to the phone while the activity is in front: when NFC is on and the activity set up foreground
     * dispatch, the system fires its PendingIntent filled with the tag, and the activity gets it in onNewIntent
     * (paused, given the intent, resumed); then 200 ms pass. Returns false when nothing was delivered.
     */
    public boolean touch(Activity activity) {
        return touch(activity, false);
    }

    /** As touch, but the tag leaves the field as soon as it has been read, so connecting to it fails. */
    public boolean touchAndLeave(Activity activity) {
        return touch(activity, true);
    }

    private boolean touch(Activity activity, boolean leave) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null || !adapter.isEnabled()) return false;
        ShadowNfcAdapter dispatch = shadowOf(adapter);
        if (dispatch.getEnabledActivity() != activity || dispatch.getDisabledActivity() == activity) return false;
        present = true;
        cookie++;
        Intent intent = dispatchIntent(activity, discover(), dispatch.getFilters(), dispatch.getTechLists());
        if (intent == null) return false;
        try {
            dispatch.getIntent().send(activity, Activity.RESULT_OK, intent);
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
        Intent delivered = shadowOf(Host.app()).getNextStartedActivity();
        present = !leave;
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause();
        controller.newIntent(delivered).resume();
        // A moment passes, frames too (a second one runs what a layout held back), so the screen's answer shows.
        Host.advance(100);
        Host.advance(100);
        return true;
    }

    /** The intent the system's NFC dispatcher offers to a foreground dispatch: NDEF, then TECH, then TAG discovered. */
    private Intent dispatchIntent(Activity activity, Tag tag, IntentFilter[] filters, String[][] techLists) {
        if (formatted && content != null) {
            NdefRecord first = content.getRecords()[0];
            Uri uri = first.toUri();
            String mimeType = first.toMimeType();
            Intent ndef = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
            if (uri != null) ndef.setData(uri);
            else if (mimeType != null) ndef.setType(mimeType);
            if ((uri != null || mimeType != null) && matches(activity, ndef, filters, techLists != null)) return withTag(ndef, tag);
        }
        if (techLists != null) {
            List<String> techs = Arrays.asList(tag.getTechList());
            for (String[] techList : techLists) {
                if (techs.containsAll(Arrays.asList(techList))) return withTag(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED), tag);
            }
        }
        Intent any = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        return matches(activity, any, filters, techLists != null) ? withTag(any, tag) : null;
    }

    private static boolean matches(Activity activity, Intent intent, IntentFilter[] filters, boolean hasTechFilter) {
        if (filters == null) return !hasTechFilter;
        for (IntentFilter filter : filters) {
            if (filter.match(activity.getContentResolver(), intent, false, "NFC") >= 0) return true;
        }
        return false;
    }

    private Intent withTag(Intent intent, Tag tag) {
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        intent.putExtra(NfcAdapter.EXTRA_ID, id);
        if (formatted && content != null) intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {content});
        return intent;
    }

    /** The Tag the system hands out on discovery: the tech list and its extras as the tag reads now. */
    private Tag discover() {
        Bundle extras = new Bundle();
        if (formatted) {
            extras.putParcelable(Ndef.EXTRA_NDEF_MSG, content);
            extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, capacity);
            extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
            extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        }
        return new Tag(id, techs(), new Bundle[] {extras}, 1, cookie, new Service());
    }

    private int[] techs() {
        return new int[] {formatted ? TagTechnology.NDEF : TagTechnology.NDEF_FORMATABLE};
    }

    private int write(NdefMessage message) {
        if (!present || !formatted || !writable || message.toByteArray().length > capacity) return ErrorCodes.ERROR_IO;
        content = message;
        return ErrorCodes.SUCCESS;
    }

    /** The NFC service's side of the tag, called by Tag, Ndef and NdefFormatable. */
    private final class Service extends INfcTag.Stub {

        @Override
        public int connect(int handle, int technology) {
            if (!present) return ErrorCodes.ERROR_CONNECT;
            return technology == techs()[0] ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_NOT_SUPPORTED;
        }

        @Override
        public int reconnect(int handle) {
            return present ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_IO;
        }

        @Override
        public int[] getTechList(int handle) {
            return techs();
        }

        @Override
        public boolean isNdef(int handle) {
            return formatted;
        }

        @Override
        public boolean isPresent(int handle) {
            return present;
        }

        @Override
        public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
            return new TransceiveResult(present ? TransceiveResult.RESULT_FAILURE : TransceiveResult.RESULT_TAGLOST, null);
        }

        @Override
        public NdefMessage ndefRead(int handle) {
            return present && formatted ? content : null;
        }

        @Override
        public int ndefWrite(int handle, NdefMessage message) {
            return message == null ? ErrorCodes.ERROR_INVALID_PARAM : write(message);
        }

        @Override
        public int ndefMakeReadOnly(int handle) {
            if (!present || !formatted) return ErrorCodes.ERROR_IO;
            writable = false;
            return ErrorCodes.SUCCESS;
        }

        @Override
        public boolean ndefIsWritable(int handle) {
            return writable;
        }

        @Override
        public int formatNdef(int handle, byte[] key) {
            if (!present || formatted) return ErrorCodes.ERROR_IO;
            formatted = true;
            content = null;
            return ErrorCodes.SUCCESS;
        }

        @Override
        public Tag rediscover(int handle) {
            return present ? discover() : null;
        }

        @Override
        public int setTimeout(int technology, int timeout) {
            return ErrorCodes.SUCCESS;
        }

        @Override
        public int getTimeout(int technology) {
            return 0;
        }

        @Override
        public void resetTimeouts() {
        }

        @Override
        public boolean canMakeReadOnly(int ndefType) {
            return true;
        }

        @Override
        public int getMaxTransceiveLength(int technology) {
            return 253;
        }

        @Override
        public boolean getExtendedLengthApdusSupported() {
            return false;
        }

        @Override
        public boolean isTagUpToDate(long tagCookie) {
            return tagCookie == cookie;
        }
    }
}
