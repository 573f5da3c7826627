/*
 * Wraps an Activity and its NfcAdapter so that tag discoveries are delivered to that activity
 * while it is in front. Callers build it with of, fromActivity or fromHandledActivity. They then
 * pair setupForegroundDispatch with stopForegroundDispatch, and isEnabled reports whether NFC is
 * switched on.
 */
package br.com.prineno.mobcheck.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import br.com.prineno.mobcheck.TechnicalException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcSupportException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Nfc {

    private static final String MIME_ALL_FORMATS = "*/*";

    Activity activity;

    NfcAdapter adapter;

    public static Nfc of(Activity activity, NfcAdapter nfcAdapter) {
        return new Nfc(activity, nfcAdapter);
    }

    /**
     * getDefaultAdapter returns null on a device without NFC, and this factory keeps that null.
     * Use fromHandledActivity to reject such a device up front.
     */
    public static Nfc fromActivity(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        return of(activity, nfcAdapter);
    }

    /**
     * Fails at once with NfcSupportException when there is no adapter, so every later adapter call
     * has a real adapter.
     */
    public static Nfc fromHandledActivity(Activity activity) throws NfcSupportException {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter == null) {
            throw new NfcSupportException();
        }
        return of(activity, nfcAdapter);
    }

    public void setupForegroundDispatch() {
        PendingIntent intent = buildPendingIntent(activity);
        IntentFilter intentFilter = buildIntentFilter();
        // Each inner array is one alternative, so a tag that exposes either Ndef or NdefFormatable
        // is dispatched here.
        String[][] techList = new String[][] { new String[] { Ndef.class.getName() }, new String[] { NdefFormatable.class.getName() } };
        adapter.enableForegroundDispatch(activity, intent, new IntentFilter[] { intentFilter }, techList);
    }

    private static IntentFilter buildIntentFilter() {
        IntentFilter intentFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // The wildcard lets NDEF messages of any MIME type match. The checked
            // MalformedMimeTypeException is rethrown wrapped in the unchecked TechnicalException.
            intentFilter.addDataType(MIME_ALL_FORMATS);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw TechnicalException.of(e);
        }
        return intentFilter;
    }

    private static PendingIntent buildPendingIntent(Activity activity) {
        Intent intent = new Intent(activity, activity.getClass());
        // SINGLE_TOP sends the tag intent to the activity instance already on top instead of
        // starting a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_MUTABLE lets the system add the tag extras to this intent when it fires. The
        // request code is 0.
        return PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Must be paired with setupForegroundDispatch on the same activity.
     */
    public void stopForegroundDispatch() {
        adapter.disableForegroundDispatch(activity);
    }

    public boolean isEnabled() {
        return adapter.isEnabled();
    }

}
