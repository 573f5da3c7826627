/*
 * Local product record built from server products and stored in SQLite. listFromResponse parses
 * the response body as a list of EndpointProduct, and from converts each one. The conversion
 * decodes the image once into a bitmap and re-encodes it as PNG bytes, which
 * calculateContentValues writes into the product_image column.
 */
package br.com.prineno.mobcheck.product;

import android.content.ContentValues;
import android.graphics.Bitmap;

import br.com.prineno.mobcheck.database.EntityWithId;
import br.com.prineno.mobcheck.database.SqliteUtil;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Value;

@Value(staticConstructor = "of")
public class Product implements Serializable, EntityWithId {

	/**
	 * For PNG, Bitmap.compress ignores the quality value because the format is lossless.
	 */
	public static final int COMPRESS_QUALITY = 0;

	private static final long serialVersionUID = 2114797087481265509L;

	Long id;

	String sku;

	String name;

	boolean enabled;

	Long inspectionTypeId;

	Long updateDateMs;

	Bitmap productImage;

	byte[] productImageBytes;

    Boolean isDueDate;

    Boolean isExclusive;

	private static Product from(EndpointProduct endpointProduct) {

		Bitmap bitmap = endpointProduct.calculateImageBitmap();

		// Arguments follow the field declaration order that Lombok's of uses, so isDvExclusive
		// lands in isExclusive. Without a decoded bitmap, both the bitmap and the byte array are
		// null.
		return Product.of(
				endpointProduct.getProductId(),
				endpointProduct.getSku(),
				endpointProduct.getName(),
				endpointProduct.isEnabled(),
				endpointProduct.getInspectionTypeId(),
				endpointProduct.getUpdateDateInMillis(),
				bitmap,
				bitmap != null ? getProductImageBytes(bitmap) : null,
                endpointProduct.isDueDate(),
                endpointProduct.isDvExclusive());
	}

	private static byte[] getProductImageBytes(Bitmap bitmap) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, stream);

        return stream.toByteArray();
	}

    public static List<Product> listFromResponse(EndpointResponse response) {

		List<Product> products = new ArrayList<>();

		for (EndpointProduct endpointProduct : JsonUtil.listFromJson(response.getContent(), EndpointProduct.class)) {

			products.add(Product.from(endpointProduct));
		}

		return products;
	}

	@Override
	public ContentValues calculateContentValues() {

		ContentValues contentValues = new ContentValues();

		contentValues.put("product_id", id);
		contentValues.put("sku", sku);
		contentValues.put("name", name);
		contentValues.put("enabled", SqliteUtil.toSqliteBoolean(enabled));
		contentValues.put("inspection_type_id", inspectionTypeId);
		contentValues.put("update_date", updateDateMs);
		// The value is null when the server sent no image, so the column is left null.
		contentValues.put("product_image", productImageBytes);
		// is_due_date and is_exclusive are put as Boolean objects rather than through
		// toSqliteBoolean like enabled. A null value leaves the column null.
		contentValues.put("is_due_date", isDueDate);
		contentValues.put("is_exclusive", isExclusive);
		// company_id is always written as 0, whatever the server sent.
		contentValues.put("company_id", 0L);

		return contentValues;
	}
}
