/*
 * Keeps a local SQLite queue of maintenance uploads and their child rows. insertUpload stores a
 * new upload with its values, answers and replacements. listUploadBundles collects every row whose
 * uploaded_at_millis is still null, together with its children. updateWithResults then stamps rows
 * with the maintenance id and upload time from each result, which drops them from later listings.
 * Each of these three calls gets the writable database from the shared helper and ends with
 * closeIfNeeded. The three child-list methods take an already open database and leave that step to
 * their caller.
 */
package br.com.prineno.mobcheck.maintenance.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.prineno.mobcheck.database.TransactionsDBHelper;
import br.com.prineno.mobcheck.maintenance.MaintenanceData;
import br.com.prineno.mobcheck.maintenance.attributeValue.MaintenanceValue;
import br.com.prineno.mobcheck.maintenance.partReplacement.MaintenanceReplacement;
import br.com.prineno.mobcheck.maintenance.questionAnswer.MaintenanceAnswer;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class MaintenanceUploadDAO {

    /**
     * Source of the database for every public operation; each operation ends by calling
     * closeIfNeeded on it.
     */
    private final MultiThreadSQLiteOpenHelper dbHelper;

    public static MaintenanceUploadDAO of(MultiThreadSQLiteOpenHelper dbHelper) {
        return new MaintenanceUploadDAO(dbHelper);
    }

    public static MaintenanceUploadDAO with(Context context) {
        MultiThreadSQLiteOpenHelper dbHelper = TransactionsDBHelper.of(context);

        return of(dbHelper);
    }

    public List<MaintenanceUploadBundle> listUploadBundles() {
        // Opened once and passed to every query below, so the parent and child reads share one
        // handle.
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        List<MaintenanceUploadBundle> bundles = new ArrayList<>();
        // One parent query, then three child queries per pending upload; for example, 5 pending
        // uploads cost 1 + 5 × 3 = 16 queries.
        for (MaintenanceUpload upload : listUploads(database)) {
            bundles.add(MaintenanceUploadBundle.of(upload.getId(), upload.getTagSerialNumber(), upload.getUserId(),
                    upload.getCreatedAtMillis(), listValues(database, upload.getId()),
                    listAnswers(database, upload.getId()), listReplacements(database, upload.getId()),
                    upload.getSignatureBytes(), upload.getPhotoBytes()));
        }
        dbHelper.closeIfNeeded();

        return bundles;
    }

    private List<MaintenanceUpload> listUploads(SQLiteDatabase database) {
        List<MaintenanceUpload> uploads = new ArrayList<>();
        // uploaded_at_millis is set only by updateWithResults, so a row stays in this result until
        // a result carrying a non-null upload time has been stored for it.
        Cursor cursor = database.rawQuery("SELECT id, tag_serial_number, user_id, created_at_millis, signature, photo" +
                " FROM maintenance_uploads" +
                " WHERE uploaded_at_millis IS NULL", null);
        while (cursor.moveToNext()) {
            // Column indexes follow the order of the SELECT list: id, tag, user, created time,
            // signature blob, photo blob.
            uploads.add(MaintenanceUpload.of(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3),
                    cursor.getBlob(4), cursor.getBlob(5)));
        }
        cursor.close();

        return uploads;
    }

    public List<MaintenanceValue> listValues(SQLiteDatabase database, Long maintenanceUploadId) {
        List<MaintenanceValue> values = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT maintenance_attribute_id, value" +
                " FROM maintenance_values" +
                " WHERE maintenance_upload_id = ?", new String[] { "" + maintenanceUploadId });
        while (cursor.moveToNext()) {
            // Only the attribute id and value are read; the first factory argument stays null.
            values.add(MaintenanceValue.of(null, cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();

        return values;
    }

    public List<MaintenanceAnswer> listAnswers(SQLiteDatabase database, Long maintenanceUploadId) {
        List<MaintenanceAnswer> answers = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT maintenance_question_id, answer" +
                " FROM maintenance_answers" +
                " WHERE maintenance_upload_id = ?", new String[] { "" + maintenanceUploadId });
        while (cursor.moveToNext()) {
            answers.add(MaintenanceAnswer.of(null, cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();

        return answers;
    }

    public List<MaintenanceReplacement> listReplacements(SQLiteDatabase database, Long maintenanceUploadId) {
        List<MaintenanceReplacement> replacements = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT maintenance_part_id, quantity" +
                " FROM maintenance_replacements" +
                " WHERE maintenance_upload_id = ?", new String[] { "" + maintenanceUploadId });
        while (cursor.moveToNext()) {
            // quantity is read as an int, unlike the long ids.
            replacements.add(MaintenanceReplacement.of(null, cursor.getLong(0), cursor.getInt(1)));
        }
        cursor.close();

        return replacements;
    }

    /**
     * Stores one upload and all its child rows in one transaction, so an upload cut off partway
     * leaves none of them. created_at_millis comes from the device clock at insert time and is not
     * passed in.
     */
    public void insertUpload(Long tagSerialNumber, Long userId, MaintenanceData maintenanceData,
                             byte[] signatureBytes, byte[] photoBytes) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Every insert below joins this transaction, so the parent and child rows are kept or
        // dropped together.
        database.beginTransaction();

        ContentValues uploadContentValues = new ContentValues();
        uploadContentValues.put("tag_serial_number", tagSerialNumber);
        uploadContentValues.put("user_id", userId);
        uploadContentValues.put("created_at_millis", System.currentTimeMillis());
        uploadContentValues.put("signature", signatureBytes);
        uploadContentValues.put("photo", photoBytes);
        // The new parent row id links every child row inserted below to this upload.
        long id = database.insert("maintenance_uploads", null, uploadContentValues);

        // Each of the three lists is iterated directly, so none may be null; an empty list just
        // adds no rows.
        for (MaintenanceValue value : maintenanceData.getValues()) {
            ContentValues valueContentValues = new ContentValues();
            valueContentValues.put("maintenance_upload_id", id);
            valueContentValues.put("maintenance_attribute_id", value.getMaintenanceAttributeId());
            valueContentValues.put("value", value.getValue());

            database.insert("maintenance_values", null, valueContentValues);
        }

        for (MaintenanceAnswer answer : maintenanceData.getAnswers()) {
            ContentValues answerContentValues = new ContentValues();
            answerContentValues.put("maintenance_upload_id", id);
            answerContentValues.put("maintenance_question_id", answer.getMaintenanceQuestionId());
            answerContentValues.put("answer", answer.getAnswer());

            database.insert("maintenance_answers", null, answerContentValues);
        }

        for (MaintenanceReplacement replacement : maintenanceData.getReplacements()) {
            ContentValues replacementContentValues = new ContentValues();
            replacementContentValues.put("maintenance_upload_id", id);
            replacementContentValues.put("maintenance_part_id", replacement.getMaintenancePartId());
            replacementContentValues.put("quantity", replacement.getQuantity());

            database.insert("maintenance_replacements", null, replacementContentValues);
        }

        // Marking success before endTransaction is what commits all rows inserted above.
        database.setTransactionSuccessful();
        database.endTransaction();
        dbHelper.closeIfNeeded();
    }


    /**
     * No transaction wraps the loop, so each update is committed on its own. A result whose id
     * matches no row changes nothing. A result with a null uploadedAtMillis leaves its row
     * pending, so that row is listed and sent again on the next run.
     */
    public void updateWithResults(List<MaintenanceUploadResult> results) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        for (MaintenanceUploadResult result : results) {
            ContentValues contentValues = new ContentValues();
            // Overwrites maintenance_id and uploaded_at_millis with the values from the result.
            contentValues.put("maintenance_id", result.getMaintenanceId());
            contentValues.put("uploaded_at_millis", result.getUploadedAtMillis());

            database.update("maintenance_uploads", contentValues, "id = ?",
                    new String[] { "" + result.getId() });
        }

        dbHelper.closeIfNeeded();
    }

}
