package br.com.prineno.mobcheck.serviceOrder.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.prineno.mobcheck.database.TransactionsDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * {@code ServiceOrderUploadDAO} is an instance of {@code DAO} (Database acess object) that allows
 * local databases actions in the {@code SQLite} database related to service order data.
 */
public class ServiceOrderUploadDAO {

    /**
     * Attribute that represents the identification of the instance of {@code
     * MultiThreadSQLiteOpenHelper}.
     */
    private final MultiThreadSQLiteOpenHelper dbHelper;

    /**
     * Hidden constructor that receive a {@code MultiThreadSQLiteOpenHelper} and creates a new instance
     * of {@code ServiceOrderUploadDAO}.
     *
     * @param dbHelper Represents the helper that gives access to the database.
     *
     * @see MultiThreadSQLiteOpenHelper
     */
    private ServiceOrderUploadDAO(MultiThreadSQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Builder method that receive a {@code MultiThreadSQLiteOpenHelper} and creates a new instance of
     * {@code ServiceOrderUploadDAO}.
     *
     * @param dbHelper Represents the helper that gives access to the database.
     *
     * @see MultiThreadSQLiteOpenHelper
     */
    public static ServiceOrderUploadDAO of(MultiThreadSQLiteOpenHelper dbHelper) {
        return new ServiceOrderUploadDAO(dbHelper);
    }

    /**
     * Builder method that receive a {@code Context} and creates a new instance of
     * {@code ServiceOrderUploadDAO} using the {@code TransactionsDBHelper}.
     *
     * @param context Activity or Application context.
     *
     * @see Context
     * @see MultiThreadSQLiteOpenHelper
     */
    public static ServiceOrderUploadDAO with(Context context) {
        return of(TransactionsDBHelper.of(context));
    }

    /**
     * Returns the service order uploads that were not uploaded yet.
     */
    public List<ServiceOrderUploadBundle> listUploadBundles() {
        // The helper is opened and released inside each public method, so callers never hold a
        // database handle.
        List<ServiceOrderUploadBundle> uploads = listUploads(dbHelper.getWritableDatabase());
        dbHelper.closeIfNeeded();
        return uploads;
    }

    /**
     * Reads from the given database the service order uploads whose {@code uploaded_at_millis} is
     * still null, together with their equipment.
     */
    private List<ServiceOrderUploadBundle> listUploads(SQLiteDatabase database) {
        List<ServiceOrderUploadBundle> serviceOrderUploadBundles = new ArrayList<>();

        // Only rows with a null uploaded_at_millis are pending. Once updateWithResults stamps a
        // row, it is no longer returned here.
        Cursor cursor = database.rawQuery("SELECT id, _id, start_date, end_date, resp_user_id, status"
                + ", observation "
                + " FROM service_order_uploads WHERE uploaded_at_millis IS NULL", null);

        while (cursor.moveToNext()) {

            // Column indexes follow the SELECT order: 0 id, 1 _id, 2 start_date, 3 end_date, 4
            // resp_user_id, 5 status, 6 observation.
            long serviceOrderId = cursor.getLong(0);
            long responsibleUserId = cursor.getLong(4);

            ServiceOrderUploadBundle upload = ServiceOrderUploadBundle.of(
                    serviceOrderId,
                    cursor.getLong(1),
                    cursor.getLong(2),
                    cursor.getLong(3),
                    responsibleUserId,
                    cursor.getString(5),
                    cursor.getString(6),
                    getServiceOrderEquipment(database, cursor.getLong(1), responsibleUserId)
            );

            serviceOrderUploadBundles.add(upload);
        }

        cursor.close();
        return serviceOrderUploadBundles;
    }

    private ServiceOrderEquipmentUpload getServiceOrderEquipment(
            SQLiteDatabase database,
            Long serviceOrderId,
            Long responsibleUserId
    ) {
        // Indexes follow the SELECT order: 0 service_order_id, 1 equipment_serial_number, 2 name,
        // 3 priority, 4 service_order_type, 5 completion_date.
        Cursor cursor = database.rawQuery("SELECT service_order_id, equipment_serial_number, name, "
                + "priority,  service_order_type, completion_date "
                + " FROM service_order_equipment_uploads WHERE service_order_id = ?", new String[]{
                String.valueOf(serviceOrderId)
        });

        // Stays null when no row matches.
        ServiceOrderEquipmentUpload equipment = null;

        // If several rows match, each overwrites the last, so only the final row read is returned.
        while (cursor.moveToNext()) {
            equipment = ServiceOrderEquipmentUpload.of(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    responsibleUserId,
                    cursor.getLong(5)
            );
        }

        cursor.close();

        return equipment;
    }

    /**
     * Inserts the order row first, then one equipment row linked to it. The bundle's equipment
     * must not be null.
     */
    public void insertUpload(ServiceOrderUploadBundle serviceOrderUploadBundle) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // id and _id from the bundle are not written, and uploaded_at_millis is left null, so the
        // new row counts as pending.
        values.put("start_date", serviceOrderUploadBundle.getStartDate());
        values.put("end_date", serviceOrderUploadBundle.getEndDate());
        values.put("resp_user_id", serviceOrderUploadBundle.getResponsibleUserId());
        values.put("status", serviceOrderUploadBundle.getStatus());
        values.put("observation", serviceOrderUploadBundle.getObservation());

        // insert returns the new row id, or -1 if it fails. Either value is stored as the
        // equipment's service_order_id.
        long id = database.insert("service_order_uploads", null, values);

        ServiceOrderEquipmentUpload equipment = serviceOrderUploadBundle.getEquipment();

        values = new ContentValues();

        values.put("service_order_id", id);
        values.put("equipment_serial_number", equipment.getEquipmentSerialNumber());
        values.put("name", equipment.getName());
        values.put("priority", equipment.getPriority());
        values.put("service_order_type", equipment.getType());
        values.put("completion_date", equipment.getCompletionDate());

        database.insert("service_order_equipment_uploads", null, values);

        dbHelper.closeIfNeeded();
    }

    /**
     * uploadedIds is read position by position against bundles: the id at position i belongs to
     * the bundle at position i. uploadedIds must not be longer than bundles.
     */
    public void updateWithResults(List<ServiceOrderUploadBundle> bundles, List<Long> uploadedIds) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        for (Long id : uploadedIds) {
            // indexOf returns the first position of a value, so equal ids in the list all map to
            // the same bundle.
            Integer index = uploadedIds.indexOf(id);

            ContentValues values = new ContentValues();
            values.put("id", id);
            // Stamping the time moves the row out of the pending set read by listUploads.
            values.put("uploaded_at_millis", new Date().getTime());

            database.update("service_order_uploads", values, "_id = ?", new String[]{
                    String.valueOf(bundles.get(index).get_id())
            });
        }

        dbHelper.closeIfNeeded();
    }
}
