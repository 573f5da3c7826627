/*
 * Reads and writes the app's NDEF record on a tag that is already NDEF-formatted, through the
 * wrapped Ndef technology. extractPayload reads only the message cached when the tag was
 * discovered, without connecting. It returns the payload of the first external-type record whose
 * type matches one of three accepted types, or an empty TagPayload. writeMessage builds the same
 * single external record as NdefFormatableTag and rejects read-only or too-small tags before it
 * connects, writes and closes.
 */
package br.com.prineno.mobcheck.nfc.tagTechnologies;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.util.Log;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.nfc.NfcTag;
import br.com.prineno.mobcheck.nfc.exceptions.NfcWriteAgainException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcWriteException;
import br.com.prineno.mobcheck.tag.TagPayload;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

import lombok.Value;

@Value(staticConstructor = "of") public final class NdefTag {

  private static final String LOG_TAG = NdefTag.class.getName();

  private final Ndef ndef;

  public static NdefTag fromTag(Tag tag) {
    return of(Ndef.get(tag));
  }

  public TagPayload extractPayload() {
    // The cached message needs no connection, and it is null when the tag held no NDEF message at
    // discovery.
    NdefMessage message = ndef.getCachedNdefMessage();

    if (message == null) {
      Log.i(LOG_TAG, "null ndef message");
      return TagPayload.empty();
    }

    // Records are checked in order and the first match returns, so later matching records are
    // ignored.
    for (NdefRecord record : message.getRecords()) {
      short tnf = record.getTnf();
      byte[] type = record.getType();
      byte[] payload = record.getPayload();

      Log.i(LOG_TAG, "tnf: " + tnf);
      Log.i(LOG_TAG, "type: " + new String(type));
      Log.i(LOG_TAG, "payload: " + new String(payload));

      // A type only counts under the external TNF, so a well-known record with type
      // "br.com.prineno.mobcheck:tdu" is skipped. Types are compared byte for byte, so case must
      // match exactly.
      boolean external = tnf == NdefRecord.TNF_EXTERNAL_TYPE;
      boolean android = Arrays.equals(type, "br.com.prineno.mobcheck:tdu".getBytes(
          Charset.forName("ASCII")));
      boolean mobCheckTag = Arrays.equals(type, NfcTag.RTD_MOB_CHECK);
      boolean checkApp = Arrays.equals(type, NfcTag.RTD_CHECK_EPI);

      if (external && (android || mobCheckTag || checkApp)) {
        return TagPayload.of(payload);
      }
    }

    return TagPayload.empty();
  }

  public void writeMessage(byte[] id)
      throws NfcWriteAgainException, NfcWriteException {

    NdefRecord record = NdefRecord.createExternal(NfcTag.MOB_CHECK_DOMAIN, NfcTag.TAG_DATA_UNIT_TYPE, id);
    NdefMessage message = new NdefMessage(record);

    Log.i(LOG_TAG, "NdefMessage: " + message);

    // This check and the size check use values Ndef caches from discovery, so both fail fast
    // without a connection and throw the non-retry exception type.
    if (!ndef.isWritable()) {
      throw NfcWriteException.of(
          R.string.tag_non_writeable_error_title,
          R.string.tag_non_writeable_error_message);
    }

    // The whole encoded message must fit: if it encodes to 40 bytes and getMaxSize is 32, the
    // write is refused.
    if (ndef.getMaxSize() < message.toByteArray().length) {
      throw NfcWriteException.of(
          R.string.tag_too_small_error_title,
          R.string.tag_too_small_error_message);
    }

    try {
      ndef.connect();
    } catch (IOException e) {
      Log.w(LOG_TAG, e);
      throw NfcWriteAgainException.of(
          R.string.tag_cannot_connect_error_title,
          R.string.tag_cannot_connect_error_message);
    }

    try {
      ndef.writeNdefMessage(message);
    } catch (IOException e) {
      Log.w(LOG_TAG, e);
      throw NfcWriteAgainException.of(
          R.string.tag_cannot_write_error_title,
          R.string.tag_cannot_write_error_message);
    } catch (FormatException e) {
      Log.w(LOG_TAG, e);
      throw NfcWriteException.of(
          R.string.tag_write_format_error_title,
          R.string.tag_write_format_error_message);
    } finally {
      try {
        // The connection is released after a write or any failure, and a close error is only
        // logged.
        ndef.close();
      } catch (IOException e) {
        Log.w(LOG_TAG, "Exception when closing ndef", e);
      }
    }
  }
}
