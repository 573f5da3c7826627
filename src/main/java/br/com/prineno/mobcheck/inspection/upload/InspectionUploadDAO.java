/*
 * Stores inspections on the device until they are sent, and reads back the ones still pending.
 * insertUpload writes one inspection_uploads row plus its inspection_values and inspection_answers
 * rows. listUploadBundles reads every upload whose uploaded_at_millis is null and attaches its
 * values and answers. updateWithResults sets uploaded_at_millis and inspection_id on the rows that
 * were sent, which keeps them out of later listings. insertUpload, listUploadBundles and
 * updateWithResults each open the writable database from the helper and call closeIfNeeded when
 * done.
 */
package br.com.prineno.mobcheck.inspection.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.prineno.mobcheck.database.TransactionsDBHelper;
import br.com.prineno.mobcheck.inspection.InspectionData;
import br.com.prineno.mobcheck.inspection.attributeValue.InspectionValue;
import br.com.prineno.mobcheck.inspection.questionAnswer.InspectionAnswer;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class InspectionUploadDAO {
    private final MultiThreadSQLiteOpenHelper dbHelper;

    private InspectionUploadDAO(MultiThreadSQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static InspectionUploadDAO of(MultiThreadSQLiteOpenHelper dbHelper) {
        return new InspectionUploadDAO(dbHelper);
    }

    /**
     * Uses the TransactionsDBHelper built from the context, while of accepts any
     * MultiThreadSQLiteOpenHelper.
     */
    public static InspectionUploadDAO with(Context context) {
        return of(TransactionsDBHelper.of(context));
    }

    /**
     * One database handle serves the upload query plus one values query and one answers query per
     * upload, so three pending uploads cost seven queries. closeIfNeeded runs only after all of
     * them. When nothing is pending, an empty list is returned.
     */
    public List<InspectionUploadBundle> listUploadBundles() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        List<InspectionUploadBundle> bundleList = new ArrayList<>();

        List<InspectionUpload> uploadList = listUploads(db);
        for (InspectionUpload upload : uploadList) {
            bundleList.add(InspectionUploadBundle.of(
                    upload.getId(),
                    upload.getTagSerialNumber(),
                    upload.getUserId(),
                    upload.getObservation(),
                    upload.getJustification(),
                    upload.getCreatedAtMillis(),
                    listValues(db, upload.getId()),
                    listAnswers(db, upload.getId()),
                    upload.getSignatureBytes(),
                    upload.getPhotoBytes(),
                    upload.getLatitude(),
                    upload.getLongitude()));
        }

        dbHelper.closeIfNeeded();

        return bundleList;
    }

    private List<InspectionUpload> listUploads(SQLiteDatabase db) {
        List<InspectionUpload> uploadList = new ArrayList<>();

        // Rows whose uploaded_at_millis was already set by updateWithResults are left out, so only
        // unsent inspections come back.
        Cursor cursor = db.rawQuery("SELECT id, tag_serial_number, user_id, observation, justification, created_at_millis, signature, photo, latitude, longitude FROM inspection_uploads WHERE uploaded_at_millis IS NULL", null);
        while (cursor.moveToNext()) {
            // The cursor indexes follow the SELECT column order, for example 6 is signature, 7 is
            // photo and 8 is latitude.
            uploadList.add(InspectionUpload.of(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getLong(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getLong(5),
                    cursor.getBlob(6),
                    cursor.getBlob(7),
                    cursor.isNull(8) ? null : cursor.getDouble(8),
                    cursor.isNull(9) ? null : cursor.getDouble(9)));
        }
        cursor.close();

        return uploadList;
    }

    /**
     * Uses the caller's open database instead of opening one, so opening and closing stay with the
     * caller, as in listUploadBundles. The id is bound as a string argument, and an upload with no
     * value rows yields an empty list.
     */
    public List<InspectionValue> listValues(SQLiteDatabase db, Long inspectionUploadId) {
        List<InspectionValue> valueList = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT inspection_attribute_id, value FROM inspection_values WHERE inspection_upload_id = ?", new String[]{String.valueOf(inspectionUploadId)});
        while (cursor.moveToNext()) {
            valueList.add(InspectionValue.of(null,
                    cursor.getLong(0),
                    cursor.getString(1)));
        }
        cursor.close();

        return valueList;
    }

    /**
     * Follows the same pattern as listValues. InspectionAnswer.of gets null for its first and last
     * arguments, so only the question id and answer are filled from the row.
     */
    public List<InspectionAnswer> listAnswers(SQLiteDatabase db, Long inspectionUploadId) {
        List<InspectionAnswer> answerList = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT inspection_question_id, answer FROM inspection_answers WHERE inspection_upload_id = ?", new String[]{String.valueOf(inspectionUploadId)});
        while (cursor.moveToNext()) {
            answerList.add(InspectionAnswer.of(null,
                    cursor.getLong(0),
                    cursor.getString(1),
                    null));
        }
        cursor.close();

        return answerList;
    }

    /**
     * The upload row is written first because its generated row id becomes the
     * inspection_upload_id of every value and answer row. All rows are written in one transaction,
     * so an upload cut off partway leaves none of them. created_at_millis comes from the device
     * clock at this call, not from data.
     */
    public void insertUpload(Long tagSerialNumber, Long userId, InspectionData data, byte[] signatureBytes, byte[] photoBytes, Double latitude, Double longitude) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        ContentValues uploadValues = new ContentValues();
        uploadValues.put("tag_serial_number", tagSerialNumber);
        uploadValues.put("user_id", userId);
        uploadValues.put("observation", data.getObservation());
        uploadValues.put("justification", data.getJustification());
        uploadValues.put("created_at_millis", System.currentTimeMillis());
        uploadValues.put("signature", signatureBytes);
        uploadValues.put("photo", photoBytes);
        uploadValues.put("latitude", latitude);
        uploadValues.put("longitude", longitude);
        // The row id returned here is the id that listUploads later reads back and that
        // updateWithResults matches results against.
        long uploadId = db.insert("inspection_uploads", null, uploadValues);

        // Each value and each answer becomes one child row. An empty list writes no rows but still
        // leaves the upload row in place.
        for (InspectionValue value : data.getValues()) {
            ContentValues valueValues = new ContentValues();
            valueValues.put("inspection_upload_id", uploadId);
            valueValues.put("inspection_attribute_id", value.getInspectionAttributeId());
            valueValues.put("value", value.getValue());
            db.insert("inspection_values", null, valueValues);
        }

        for (InspectionAnswer answer : data.getAnswers()) {
            ContentValues answerValues = new ContentValues();
            answerValues.put("inspection_upload_id", uploadId);
            answerValues.put("inspection_question_id", answer.getInspectionQuestionId());
            answerValues.put("answer", answer.getAnswer());
            db.insert("inspection_answers", null, answerValues);
        }

        // Marking success before endTransaction is what commits the rows. Without it,
        // endTransaction would roll back every insert made since beginTransaction.
        db.setTransactionSuccessful();
        db.endTransaction();
        dbHelper.closeIfNeeded();
    }

    /**
     * Each result's id selects the inspection_uploads row to change, and an id with no matching
     * row changes nothing. A row whose uploaded_at_millis becomes non-null drops out of
     * listUploads. A result with a null uploadedAtMillis leaves its row pending, so it is sent
     * again.
     */
    public void updateWithResults(List<InspectionUploadResult> resultList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        for (InspectionUploadResult result : resultList) {
            ContentValues values = new ContentValues();
            values.put("inspection_id", result.getInspectionId());
            values.put("uploaded_at_millis", result.getUploadedAtMillis());
            db.update("inspection_uploads", values, "id = ?", new String[]{String.valueOf(result.getId())});
        }

        dbHelper.closeIfNeeded();
    }
}
