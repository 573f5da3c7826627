/*
 * Immutable category record built from the endpoint's JSON list or from a database row, and turned
 * into ContentValues for storage.
 */
package br.com.prineno.mobcheck.category;

import android.content.ContentValues;

import br.com.prineno.mobcheck.database.EntityWithId;
import br.com.prineno.mobcheck.database.SqliteUtil;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.Value;

@Value(staticConstructor = "of")
public class Category implements EntityWithId {

	Long id;
	Long updateDateInMillis;
	String name;
	boolean enabled;

	/**
	 * Parses the response content as a list of EndpointCategory and maps each one, in order, to a
	 * Category; an empty JSON array gives an empty list.
	 */
	public static List<Category> listFromResponse(EndpointResponse response) {
		List<Category> categoryList = new ArrayList<>();
		List<EndpointCategory> endpointCategoryList = JsonUtil.listFromJson(response.getContent(), EndpointCategory.class);
		for (EndpointCategory endpointCategory : endpointCategoryList) {
			// The endpoint's label becomes name. A category without enabled counts as disabled.
			categoryList.add(Category.of(endpointCategory.getId(), endpointCategory.getUpdateDateInMillis(), endpointCategory.getLabel(), Boolean.TRUE.equals(endpointCategory.getEnabled())));
		}
		return categoryList;
	}

	@Override
	public ContentValues calculateContentValues() {
		ContentValues values = new ContentValues();
		values.put("category_id", this.id);
		values.put("name", this.name);
		values.put("update_date", this.updateDateInMillis);
		values.put("enabled", SqliteUtil.toSqliteBoolean(enabled));
		return values;
	}
}
