/*
 * Writes an id as a single NDEF external-type record onto a tag that has no NDEF format yet,
 * formatting the tag and writing the message in one step. The Lombok value class wraps the
 * NdefFormatable technology, which fromTag takes from a discovered Tag. writeMessage builds the
 * message, then connects, formats and closes, in that order. Connect and I/O failures become
 * NfcWriteAgainException, while a FormatException from the message becomes NfcWriteException.
 */
package br.com.prineno.mobcheck.nfc.tagTechnologies;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.NdefFormatable;
import android.util.Log;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.nfc.NfcTag;
import br.com.prineno.mobcheck.nfc.exceptions.NfcWriteAgainException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcWriteException;

import java.io.IOException;

import lombok.Value;

@Value(staticConstructor = "of") public final class NdefFormatableTag {

  private static final String LOG_TAG = NdefFormatableTag.class.getName();

  private final NdefFormatable format;

  public static NdefFormatableTag fromTag(Tag tag) {
    // NdefFormatable.get returns null for a tag that does not list this technology, and the
    // wrapper then holds a null field.
    return of(NdefFormatable.get(tag));
  }

  public void writeMessage(byte[] id)
      throws NfcWriteAgainException, NfcWriteException {

    // createExternal joins domain and type as "br.com.prineno.mobcheck:tdu", the type
    // NdefTag.extractPayload looks for.
    NdefRecord record = NdefRecord.createExternal(NfcTag.MOB_CHECK_DOMAIN, NfcTag.TAG_DATA_UNIT_TYPE, id);
    NdefMessage message = new NdefMessage(record);

    Log.i(LOG_TAG, "NdefMessage: " + message);

    try {
      // A failed connect throws before the try/finally below, so close is only attempted once a
      // connection was opened.
      format.connect();
    } catch (IOException e) {
      Log.w(LOG_TAG, e);
      throw NfcWriteAgainException.of(
          R.string.tag_cannot_connect_error_title,
          R.string.tag_cannot_connect_error_message);
    }

    try {
      // Formatting and writing happen together here, so a tag either ends up formatted with this
      // message or the call throws.
      format.format(message);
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
        // Runs on success and on every failure so the connection is always released, and a close
        // error is only logged so it cannot replace the exception already being thrown.
        format.close();
      } catch (IOException e) {
        Log.w(LOG_TAG, "Exception when closing ndefFormat", e);
      }
    }
  }
}
