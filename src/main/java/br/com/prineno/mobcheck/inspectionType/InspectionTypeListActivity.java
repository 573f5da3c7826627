/*
 * Screen listing the inspection types of the category whose id arrives in the launching intent.
 * onCreate loads them through AsyncExecutor and fills the adapter, showing progress meanwhile, and
 * a tap on a row starts the product list for that type. When a launched screen returns RESULT_OK
 * this screen closes too, forwarding the result data only for the product list request.
 */
package br.com.prineno.mobcheck.inspectionType;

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
import br.com.prineno.mobcheck.category.CategoryListActivity;

public class InspectionTypeListActivity extends WithFooterActivity {

    private static final String LOG_TAG = InspectionTypeListActivity.class.getName();

    public static final String EXTRA_INSPECTION_TYPE_ID = "EXTRA_INSPECTION_TYPE_ID";

    private InspectionTypeArrayAdapter adapter;

    public InspectionTypeListActivity() {
        super(R.layout.activity_list_inspection_type);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra falls back to 0, and the query then runs with category id 0.
        final Long categoryId = getIntent().getLongExtra(CategoryListActivity.EXTRA_CATEGORY_ID, 0L);

        this.adapter = InspectionTypeArrayAdapter.of(this);

        ((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
        ((ListView) findViewById(android.R.id.list)).setEmptyView(findViewById(android.R.id.empty));

        // Progress stays up until the loaded items are delivered to the callback below.
        super.showProgress();

        // The adapter is emptied before loading because the callback only appends.
        adapter.clear();
        AsyncExecutor.of(() -> InspectionTypeDAO.with(getApplication()).listInspectionTypes(categoryId))
                .execute(items -> {
                            // Items are added in the order the DAO query returns them, then the
                            // progress indicator is removed.
                            adapter.addAll(items);
                            super.dismissProgress();
                        }
                );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen leaves this screen open.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (ActivityRequestCode.byRequestCode(requestCode) == ActivityRequestCode.PRODUCT_LIST)
            setResult(Activity.RESULT_OK, data);
        // Any other OK result still finishes this screen, just without passing data on.
        finish();
    }

    /**
     * The adapter maps the clicked row view back to its inspection type id, which the product list
     * is started with.
     */
    public void onClickSelectInspectionType(View view) {
        ActivityStarter.of(this).startProductList(adapter.getInspectionTypeIdByView(view));
    }

}
