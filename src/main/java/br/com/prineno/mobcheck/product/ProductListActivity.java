/*
 * Lists the products of the inspection type named in the launching intent and returns the one the
 * user picks. onCreate loads the list through AsyncExecutor while a progress indicator shows.
 * onClickSelectProduct resolves the product id from the clicked view's tag and finishes with that
 * id as the result.
 */
package br.com.prineno.mobcheck.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.activities.WithFooterActivity;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeListActivity;

public class ProductListActivity extends WithFooterActivity {

    private static final String LOG_TAG = ProductListActivity.class.getName();

    /**
     * Result key; the calling activity reads the chosen id from the RESULT_OK intent under this
     * name.
     */
    public static final String EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID";

    private ProductArrayAdapter adapter;

    public ProductListActivity() {
        super(R.layout.activity_list_product);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to 0, so the query then asks for inspection_type_id = 0.
        Long inspectionTypeId = getIntent().getLongExtra(InspectionTypeListActivity.EXTRA_INSPECTION_TYPE_ID, 0L);

        adapter = ProductArrayAdapter.of(this);
        ListView listView = findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(android.R.id.empty));

        super.showProgress();
        // The list is emptied before loading, and progress is dismissed only once the products
        // have been added.
        adapter.clear();
        AsyncExecutor.of(() -> ProductDAO.with(this).listProducts(inspectionTypeId))
            .execute(products -> {
                adapter.addAll(products);
                super.dismissProgress();
            });
    }

    /**
     * Expects the position-tagged cell block from ProductArrayAdapter; any other view has no
     * position to read.
     */
    public void onClickSelectProduct(View view) {
        Long productId = adapter.getProductIdByView(view);

        Intent data = new Intent();
        data.putExtra(EXTRA_PRODUCT_ID, productId);
        setResult(RESULT_OK, data);
        finish();
    }
}
