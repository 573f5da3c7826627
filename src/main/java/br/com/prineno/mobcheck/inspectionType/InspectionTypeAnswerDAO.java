/*
 * Reads, inserts and deletes rows of the inspection_type_answer table through a shared
 * MultiThreadSQLiteOpenHelper. Writes take the writable database, loop over the given answers
 * issuing one statement each, then call closeIfNeeded once. Reads go through DbLister. with is the
 * usual entry point, and of wraps an existing helper.
 */
package br.com.prineno.mobcheck.inspectionType;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.TransactionsDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor(staticName = "of")
public class InspectionTypeAnswerDAO {
    private final MultiThreadSQLiteOpenHelper dbHelper;

    /**
     * Builds the DAO on the helper returned by TransactionsDBHelper.of for the given context.
     */
    public static InspectionTypeAnswerDAO with(final Context context) {
        return of(TransactionsDBHelper.of(context));
    }

    /**
     * Removes the answers that were sent, by their _id, so an answer stored while they were being
     * sent stays for the next upload.
     */
    public void clear(final List<InspectionTypeAnswer> inspectionTypeAnswerList) {
        final SQLiteDatabase sqLiteDatabase = this.dbHelper.getWritableDatabase();
        for (final InspectionTypeAnswer inspectionTypeAnswer : inspectionTypeAnswerList) {
            // Issues one delete per answer with no surrounding transaction, so a failure partway
            // through leaves the earlier rows already removed.
            sqLiteDatabase.delete("inspection_type_answer", "_id = ?", new String[] {String.valueOf(inspectionTypeAnswer.getId())});
        }
        this.dbHelper.closeIfNeeded();
    }

    public List<InspectionTypeAnswer> listInspectionTypeAnswer() {
        return DbLister.of(dbHelper).list(
                "SELECT " +
                        "_id, inspection_type_attributes_id, equipments_serial_number, answer " +
                        "FROM inspection_type_answer",
                null,
                cursor -> InspectionTypeAnswer.of(
                        cursor.getLongOrNull(0),
                        cursor.getLongOrNull(1),
                        cursor.getLongOrNull(2),
                        cursor.getStringOrNull(3)));
    }

    public void insertInspectionTypeAnswer(List<InspectionTypeAnswer> inspectionTypeAnswerList){
        final SQLiteDatabase sqLiteDatabase = this.dbHelper.getWritableDatabase();
        for (final InspectionTypeAnswer inspectionTypeAnswer : inspectionTypeAnswerList) {
            sqLiteDatabase.insert("inspection_type_answer", null, inspectionTypeAnswer.calculateContentValues());
        }
        // Runs only after all inserts.
        this.dbHelper.closeIfNeeded();
    }

}
