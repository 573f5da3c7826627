/*
 * Lists the categories stored in the local database, loading them in the background behind a
 * progress indicator. Tapping a category opens the inspection type list for its id. When that
 * screen returns RESULT_OK, its data is passed back to this screen's caller and this screen
 * finishes.
 */
package br.com.prineno.mobcheck.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import br.com.prineno.mobcheck.ActivityRequestCode;
import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.activities.WithFooterActivity;

public class CategoryListActivity extends WithFooterActivity {

	private static final String LOG_TAG = CategoryListActivity.class.getName();

	public static final String EXTRA_CATEGORY_ID = "EXTRA_CATEGORY_ID";

	private CategoryArrayAdapter adapter;

	public CategoryListActivity() {
		super(R.layout.activity_list_category);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.adapter = CategoryArrayAdapter.of(this);
		ListView listView = findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		// The empty view is shown while the adapter has no items, including before the load
		// finishes.
		listView.setEmptyView(findViewById(android.R.id.empty));

		super.showProgress();
		adapter.clear();
		// The callback adds every loaded category and hides the progress shown just above.
		AsyncExecutor.of(CategoryDAO.with(this)::listCategories).execute(categories -> {
			adapter.addAll(categories);
			super.dismissProgress();
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child result leaves this screen open.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (ActivityRequestCode.byRequestCode(requestCode) == ActivityRequestCode.INSPECTION_TYPE_LIST) {
			// Only the inspection type list's result is forwarded; other OK results still finish
			// this screen without setting a result.
			setResult(Activity.RESULT_OK, data);
		}

		finish();
	}

	public void onClickSelectCategory(View view) {
		// The tapped view's position tag gives the category id handed to the inspection type list.
		ActivityStarter.of(this).startInspectionTypeList(adapter.getCategoryIdByView(view));
	}

}
