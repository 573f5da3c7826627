/*
 * Reads and replaces rows of the products table through one SQLite helper. Writes hand the whole
 * collection to DbReplacer. Reads go through DbLister with a bound product_id or
 * inspection_type_id, and findByCursor maps each row into a Product, decoding the stored image
 * blob into a Bitmap on the way. Lookups by id return null, with a logged warning, unless exactly
 * one row matches.
 */
package br.com.prineno.mobcheck.product;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import br.com.prineno.mobcheck.database.DbCursor;
import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.DbReplacer;
import br.com.prineno.mobcheck.database.MainDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.Collection;
import java.util.List;

public class ProductDAO {

    private static final String LOG_TAG = ProductDAO.class.getName();

    /**
     * Every query and replace goes through this helper; with() supplies the MainDBHelper singleton
     * for the context.
     */
    private final MultiThreadSQLiteOpenHelper dbHelper;

    private ProductDAO(MultiThreadSQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static ProductDAO of(MultiThreadSQLiteOpenHelper dbHelper) {
        return new ProductDAO(dbHelper);
    }

    public static ProductDAO with(Context context) {
        return of(MainDBHelper.singleton(context));
    }

    public void replaceAllWith(Collection<Product> products) {
        // Passes the full collection and the products table name in a single call.
        DbReplacer.of(dbHelper).replace("products", products);
    }

    public Long findInspectionTypeIdByProductId(Long productId) {
        // The id is bound as a string parameter. A null productId becomes the text "null" through
        // String.valueOf.
        List<Long> inspectionTypeIds = DbLister.of(dbHelper)
                .list("SELECT inspection_type_id FROM products WHERE product_id = ?",
                        new String[]{String.valueOf(productId)},
                        cursor -> cursor.getLongOrNull(0));
        // No match and several matches both return null, so only the log tells the two apart.
        if (inspectionTypeIds.isEmpty()) {
            Log.w(LOG_TAG, "Empty inspectionTypeIds");
            return null;
        }
        if (inspectionTypeIds.size() > 1) {
            Log.w(LOG_TAG, "More than one inspectionTypeIds");
            return null;
        }
        // The single value can itself be null, because getLongOrNull reads a NULL column as null.
        return inspectionTypeIds.get(0);
    }

    public Product findByProductId(Long productId) {
        List<Product> products = DbLister.of(dbHelper)
                .list("SELECT product_id, sku, name, enabled, inspection_type_id, update_date, product_image, is_due_date, is_exclusive FROM products WHERE product_id = ?",
                        new String[]{String.valueOf(productId)},
                        cursor -> this.findByCursor(cursor));
        if (products.isEmpty()) {
            Log.w(LOG_TAG, "No product found");
            return null;
        }
        if (products.size() > 1) {
            Log.w(LOG_TAG, "More than one product found");
            return null;
        }
        return products.get(0);
    }

    private Product findByCursor(DbCursor cursor) {
        // Column indexes follow the SELECT order used in both product queries: 0 product_id
        // through 6 product_image, then 7 is_due_date and 8 is_exclusive. Any change to those
        // column lists must keep this order.
        byte[] productImage = cursor.getBlob(6);
        // A NULL blob gives no bitmap. The raw bytes are still passed to Product next to the
        // decoded image.
        Bitmap bmap = productImage != null ? calculateBitmap(productImage) : null;

        return Product.of(cursor.getLongOrNull(0),
                cursor.getStringOrNull(1),
                cursor.getStringOrNull(2),
                cursor.getBoolean(3),
                cursor.getLongOrNull(4),
                cursor.getLongOrNull(5),
                bmap,
                productImage,
                cursor.getBoolean(7),
                cursor.getBoolean(8));
    }

    private Bitmap calculateBitmap(byte[] productImage) {
        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so a product with
        // stored bytes can still have a null image.
        return BitmapFactory.decodeByteArray(productImage, 0, productImage.length);
    }

    public List<Product> listProducts(Long inspectionTypeId) {
        // Returns every product of the inspection type, with no ORDER BY, or an empty list when
        // none match.
        return DbLister.of(dbHelper)
                .list("SELECT p.product_id, p.sku, p.name, p.enabled, p.inspection_type_id, p.update_date, p.product_image, p.is_due_date, p.is_exclusive FROM products p WHERE p.inspection_type_id = ?",
                        new String[]{String.valueOf(inspectionTypeId)},
                        cursor -> this.findByCursor(cursor));
    }

}
