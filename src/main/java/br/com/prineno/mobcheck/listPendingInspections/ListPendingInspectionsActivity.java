/*
 * Screen listing pending inspections from PendingInspectionDAO: onCreate binds an adapter to the
 * list view, runs the DAO query through AsyncExecutor and appends the results in its callback, and
 * onClickBack hides the keyboard before going back.
 */
package br.com.prineno.mobcheck.listPendingInspections;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.activities.HandledActivity;
import br.com.prineno.mobcheck.utils.SoftKeyboard;

import java.util.List;

public class ListPendingInspectionsActivity extends HandledActivity {
    private PendingInspectionArrayAdapter adapter;

    public ListPendingInspectionsActivity() {
        super(R.layout.activity_list_pending_inspections);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.adapter = PendingInspectionArrayAdapter.of(this);

        final ListView listView = findViewById(R.id.list_view_pending_inspections);
        listView.setAdapter(adapter);
        // While the adapter holds no items, the list view shows the android.R.id.empty view
        // instead, both before the query result arrives and when it returns nothing.
        listView.setEmptyView(findViewById(android.R.id.empty));

        final AsyncExecutor<List<PendingInspection>> listPendingInspections = AsyncExecutor.of(() -> {
            return PendingInspectionDAO.with(this).listPendingsInspections();
        });
        listPendingInspections.execute(pendingInspections -> {
            adapter.addAll(pendingInspections);
            super.dismissProgress();
        });
    }

    /**
     * The public void method taking a View matches the signature a layout android:onClick handler
     * needs.
     */
    public void onClickBack(final View view) {
        SoftKeyboard.forActivity(this).hide();
        super.onBackPressed();
    }
}
