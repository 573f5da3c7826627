/*
 * Reads and replaces rows of the categories table through the SQLite helper it holds; with() uses
 * MainDBHelper's singleton for the given context.
 */
package br.com.prineno.mobcheck.category;

import android.content.Context;

import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.DbReplacer;
import br.com.prineno.mobcheck.database.MainDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.Collection;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

/**
 * Classe de acesso ao banco de dados para categorias.
 * 
 * 
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class CategoryDAO {

	private final MultiThreadSQLiteOpenHelper dbHelper;

	public static CategoryDAO of(MultiThreadSQLiteOpenHelper dbHelper) {
		return new CategoryDAO(dbHelper);
	}

	public static CategoryDAO with(Context context) {
		return of(MainDBHelper.singleton(context));
	}

	public void replaceAllWith(Collection<Category> categories) {
		// Delegates to DbReplacer on the categories table, each Category supplying its own
		// ContentValues.
		DbReplacer.of(dbHelper).replace("categories", categories);
	}

	public List<Category> listCategories() {
		// The selected columns' order must match the indices 0 to 3 the mapper reads and
		// Category.of's parameter order (id, update date, name, enabled). Selection arguments are
		// null because the query has no placeholders.
		return DbLister.of(dbHelper).list("SELECT c.category_id, c.update_date, c.name, c.enabled FROM categories c"
			, null
			, (cursor) -> Category.of(cursor.getLongOrNull(0), cursor.getLongOrNull(1), cursor.getStringOrNull(2), cursor.getBoolean(3)));
	}

}
