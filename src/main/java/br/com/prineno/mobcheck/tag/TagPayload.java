/*
 * Packs a tag's data into a fixed 109-byte, big-endian record and decodes each field back from it,
 * with zero bytes standing for null values. ofTagData builds the record through per-type helpers
 * that each emit exactly one field's width, and the package-private read methods slice the same
 * offsets back out through wrap. isEmpty tells a missing payload from a present one, and isValid
 * checks the size before trial-decoding every field. getCompanyTagStatus asks the server for the
 * tag's status and falls back to the company id stored in the record when the server gives no
 * usable answer.
 */
package br.com.prineno.mobcheck.tag;

import android.content.Context;

import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public final class TagPayload {

    private static final String LOG_TAG = TagPayload.class.getName();

    private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");

    /**
     * 109 bytes is the sum of the eight field widths below: 8 + 36 + 4 + 8 + 40 + 4 + 1 + 8.
     * divergingLength rejects a payload of any other size.
     */
    private static final int PAYLOAD_LENGTH = 109;

    private static final int PRODUCT_LENGTH = Long.BYTES;
    private static final int INSPECTION_DATE_LENGTH = Long.BYTES;
    private static final int EXTRA_LABEL_LENGTH = 36;
    private static final int COMPANY_ID_LENGTH = 40;
    private static final int EXTRA_CODE_LENGTH = Integer.BYTES;
    private static final int INSPECTION_NUMBER_LENGTH = Integer.BYTES;
    private static final int INSPECTION_STATUS_LENGTH = Byte.BYTES;
    private static final int EQUIPMENT_DUE_DATE_LENGTH = Long.BYTES;

    /**
     * Fields sit back to back in the order ofTagData writes them, so each start index is the
     * previous start plus its width: product 0, label 8, code 44, inspection date 48, company id
     * 56, inspection number 96, status 100, due date 101.
     */
    private static final int PRODUCT_START_INDEX = 0;
    private static final int EXTRA_LABEL_START_INDEX = PRODUCT_START_INDEX + PRODUCT_LENGTH;
    private static final int EXTRA_CODE_START_INDEX = EXTRA_LABEL_START_INDEX + EXTRA_LABEL_LENGTH;
    private static final int INSPECTION_DATE_START_INDEX = EXTRA_CODE_START_INDEX + EXTRA_CODE_LENGTH;
    private static final int COMPANY_ID_START_INDEX = INSPECTION_DATE_START_INDEX + INSPECTION_DATE_LENGTH;
    private static final int INSPECTION_NUMBER_START_INDEX = COMPANY_ID_START_INDEX + COMPANY_ID_LENGTH;

    private static final int INSPECTION_STATUS_START_INDEX = INSPECTION_NUMBER_START_INDEX + INSPECTION_NUMBER_LENGTH;
    private static final int EQUIPMENT_DUE_DATE_START_INDEX = INSPECTION_STATUS_START_INDEX + INSPECTION_STATUS_LENGTH;

    /**
     * A boolean takes one byte: 1 for true, 2 for false and 0 for null, so a zeroed byte reads
     * back as null rather than false.
     */
    private static final byte BYTE_TRUE = 1;
    private static final byte BYTE_FALSE = 2;

    /**
     * Holds either null for an empty payload or the array given to of. It is held by reference,
     * and getPayload returns that same array, so changes to it show through this object.
     */
    private final byte[] payload;

    private TagPayload(byte[] payload) {
        this.payload = payload;
    }

    public static TagPayload of(byte[] payload) {
        return new TagPayload(payload);
    }

    /**
     * Equality and hash follow the array contents, so two payloads with equal bytes match. Two
     * empty payloads also match each other, and an empty payload hashes to 59 because
     * Arrays.hashCode(null) is 0.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof TagPayload))
            return false;
        final TagPayload other = (TagPayload) o;
        return Arrays.equals(getPayload(), other.getPayload());
    }

    @Override
    public int hashCode() {
        return 59 + Arrays.hashCode(getPayload());
    }

    @Override
    public String toString() {
        return "TagPayload(payload=" + Arrays.toString(getPayload()) + ")";
    }

    public byte[] getPayload() {
        return payload;
    }

    public static TagPayload empty() {
        return of(null);
    }

    /**
     * Each helper returns exactly its field's width, so the eight puts fill the 109-byte buffer to
     * the end with no gaps and the readers find each field at its start index. The user name from
     * tagData fills the 40-byte slot that readCompanyId reads.
     */
    public static TagPayload ofTagData(TagData tagData) {
        final ByteBuffer byteBuffer =
                ByteBuffer.allocate(PAYLOAD_LENGTH);
        byteBuffer.put(calculateLongBytes(tagData.getProductId()));
        byteBuffer.put(calculateStringBytes(tagData.getExtraLabel(), EXTRA_LABEL_LENGTH));
        byteBuffer.put(calculateIntBytes(tagData.getExtraCode()));
        byteBuffer.put(calculateLongBytes(tagData.getInspectionDateInMillis()));
        byteBuffer.put(calculateStringBytes(tagData.getUserName(), COMPANY_ID_LENGTH));
        byteBuffer.put(calculateIntBytes(tagData.getInspectionNumber()));
        byteBuffer.put(calculateBooleanBytes(tagData.getAllInspectionAnswersYes()));
        byteBuffer.put(calculateLongBytes(tagData.getEquipmentDueDateInMillis()));

        return of(byteBuffer.array());
    }

    /**
     * Null becomes an empty string. Otherwise surrounding whitespace is trimmed and the text is
     * cut to maxLength characters, which bounds characters, not encoded bytes.
     */
    private static String processString(String output, int maxLength) {
        if (output == null)
            return "";
        output = output.trim();
        if (output.length() > maxLength)
            return output.substring(0, maxLength);
        return output;
    }

    /**
     * Null is stored as 0, and readInt turns 0 back into null, so a real 0 also reads back as
     * null.
     */
    private static byte[] calculateIntBytes(Integer number) {
        if (number == null)
            number = 0;
        return ByteBuffer.allocate(Integer.BYTES)
                .putInt(number).array();
    }

    /**
     * Follows the same null-to-zero rule as calculateIntBytes, over eight bytes. readLong likewise
     * returns null for a stored 0.
     */
    private static byte[] calculateLongBytes(Long number) {
        if (number == null)
            number = 0l;
        return ByteBuffer.allocate(Long.BYTES)
                .putLong(number).array();
    }

    /**
     * Unused trailing bytes stay zero. For example, "ABC" in the 36-byte label gives three text
     * bytes followed by 33 zeros, which readString trims away.
     */
    private static byte[] calculateStringBytes(String string, int maxLength) {
        string = processString(string, maxLength);
        final byte[] bytes = string.getBytes(CHARSET_UTF8);
        // multi-byte characters can make the encoded text longer than the field
        return ByteBuffer.allocate(maxLength)
                .put(bytes, 0, Math.min(bytes.length, maxLength)).array();
    }

    private static byte[] calculateBooleanBytes(Boolean bool) {
        Byte byteBool = BYTE_TRUE;
        if (bool == null) {
            byteBool = 0;
        } else if (!bool) {
            byteBool = BYTE_FALSE;
        }

        return ByteBuffer.allocate(Byte.BYTES)
                .put(byteBool).array();
    }

    /**
     * Copies the bytes from sourceIndex through sourceIndex + lenght into a new buffer.
     * Arrays.copyOfRange pads with zeros if that range runs past the array end and throws if
     * sourceIndex lies beyond the array length.
     */
    private ByteBuffer wrap(int sourceIndex, int lenght) {
        return ByteBuffer.wrap(Arrays.copyOfRange(payload, sourceIndex, lenght + sourceIndex));
    }

    /**
     * String.trim removes the zero padding as well as spaces, since it strips every char at or
     * below U+0020.
     */
    String readString(int sourceIndex, int lenght) {
        final byte[] bytes = wrap(sourceIndex, lenght).array();
        return new String(bytes, CHARSET_UTF8).trim();
    }

    Integer readInt(int sourceIndex, int lenght) {
        final int integer = wrap(sourceIndex, lenght).getInt();
        return integer == 0 ? null : integer;
    }

    Long readLong(int sourceIndex, int lenght) {
        final long l = wrap(sourceIndex, lenght).getLong();
        return l == 0 ? null : l;
    }

    /**
     * Any byte other than 1 or 2, including the 0 written for null, decodes to null.
     */
    Boolean readBoolean(int sourceIndex, int lenght) {
        final byte aByte = wrap(sourceIndex, lenght).get();
        switch (aByte) {
            case BYTE_TRUE:
                return true;
            case BYTE_FALSE:
                return false;
        }
        return null;
    }

    Long readProductId() {
        return readLong(PRODUCT_START_INDEX, PRODUCT_LENGTH);
    }

    String readCompanyId() {
        return readString(COMPANY_ID_START_INDEX, COMPANY_ID_LENGTH);
    }

    Integer readInspectionNumber() {
        return readInt(INSPECTION_NUMBER_START_INDEX, INSPECTION_NUMBER_LENGTH);
    }

    String readExtraLabel() {
        return readString(EXTRA_LABEL_START_INDEX, EXTRA_LABEL_LENGTH);
    }

    Integer readExtraCode() {
        return readInt(EXTRA_CODE_START_INDEX, EXTRA_CODE_LENGTH);
    }

    Long readInspectionDateInMillis() {
        return readLong(INSPECTION_DATE_START_INDEX, INSPECTION_DATE_LENGTH);
    }

    Boolean readAllInspectionAnswersYes() {
        return readBoolean(INSPECTION_STATUS_START_INDEX, INSPECTION_STATUS_LENGTH);
    }

    Long readEquipmentDueDateInMillis() {
        return readLong(EQUIPMENT_DUE_DATE_START_INDEX, EQUIPMENT_DUE_DATE_LENGTH);
    }

    public boolean isEmpty() {
        return payload == null;
    }

    boolean divergingLength() {
        return payload.length != PAYLOAD_LENGTH;
    }

    /**
     * Needs a non-null payload, because divergingLength reads its length. Once the size matches,
     * every field is decoded once and the results are discarded; any exception marks the payload
     * invalid.
     */
    public boolean isValid() {
        if (divergingLength()) return false;

        try {
            readProductId();
            readCompanyId();
            readExtraLabel();
            readExtraCode();
            readInspectionNumber();
            readInspectionDateInMillis();
            readEquipmentDueDateInMillis();
            readAllInspectionAnswersYes();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks the server first at /mobile/tag/{tagId}/company-tag-status/{companyId}. A response body
     * of -1, 0 or 1 maps to NOT_EXIST, DISABLE or ENABLE.
     */
    public TagStatus getCompanyTagStatus(Context context, Long tagId) {
        try {
            final long companyId = AuthenticationPreferences.fromContext(context).getLoggedUserCompanyId();

            String url = "/mobile/tag/";
            url += tagId + "/company-tag-status/";
            url += companyId;

            final EndpointResponse endpointResponse = EndpointConnection.get(context, url).calculateEndpointResponse();
            String content = endpointResponse.getContent();

            if (content != null) {
                // A non-numeric body throws NumberFormatException here. Only the outer catch
                // handles it, so the result is NOT_EXIST.
                int status = Integer.parseInt(content);

                if (status == -1) {
                    return TagStatus.NOT_EXIST;
                } else if (status == 0) {
                    return TagStatus.DISABLE;
                } else if (status == 1) {
                    return TagStatus.ENABLE;
                }
            }

            // With no body or an unknown code, the method falls back to the company id stored in
            // the tag record. An id that differs from the logged user's gives NOT_EXIST. An
            // unparseable one, such as an all-zero field that reads as "", gives ENABLE.
            try {
                long payloadCompanyId = Long.parseLong(readCompanyId());
                Long logedCompanyId = AuthenticationPreferences.fromContext(context).getLoggedUserCompanyId();
                // One side is a primitive long, so the Long is unboxed and the two are compared by
                // value, not by reference.
                if (logedCompanyId != payloadCompanyId) {
                    return TagStatus.NOT_EXIST;
                }
            } catch (NumberFormatException ex) {
                return TagStatus.ENABLE;
            }

            return TagStatus.ENABLE;
        } catch (Exception e) {
            return TagStatus.NOT_EXIST;
        }
    }
}
