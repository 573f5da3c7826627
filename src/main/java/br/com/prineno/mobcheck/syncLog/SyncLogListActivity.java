/*
 * Screen that lists the sync log entries. On creation it binds an empty SyncLogArrayAdapter to the
 * list and loads all rows from SyncLogDAO through AsyncExecutor. The loaded rows are then added to
 * the adapter. When a child activity returns OK, the screen closes itself and passes on the result
 * intent only for an INSPECTION_TYPE_LIST request.
 */
package br.com.prineno.mobcheck.syncLog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import br.com.prineno.mobcheck.ActivityRequestCode;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.activities.HandledActivity;
import br.com.prineno.mobcheck.utils.SoftKeyboard;

import java.util.List;

public class SyncLogListActivity extends HandledActivity {

    public static final String EXTRA_SYNC_LOG_ID = "EXTRA_SYNC_LOG_ID";

    private static final String LOG_TAG = SyncLogListActivity.class.getName();

    private SyncLogArrayAdapter adapter;

    public SyncLogListActivity() {
        super(R.layout.activity_list_sync_log);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter has to exist before the async load starts, because the completion callback
        // adds rows to this field.
        adapter = SyncLogArrayAdapter.of(this);

        ListView listView = findViewById(android.R.id.list);

        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(android.R.id.empty));
        // Starts from an empty adapter, so the empty view shows until the background query
        // delivers its rows.
        adapter.clear();

        final SyncLogDAO syncLogDAO = SyncLogDAO.with(this);
        AsyncExecutor<List<SyncLog>> asyncExecutor = AsyncExecutor.of(syncLogDAO::listSyncLog);
        // The callback adds the whole list in one addAll, which refreshes the list view once.
        asyncExecutor.execute(syncLogs -> adapter.addAll(syncLogs));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled or failed child result leaves this screen open and unchanged.
        if (resultCode != RESULT_OK) return;

        if (ActivityRequestCode.byRequestCode(requestCode) == ActivityRequestCode.INSPECTION_TYPE_LIST) {
            setResult(RESULT_OK, intent);
        }

        // Any OK result closes the screen, even when the request code was not INSPECTION_TYPE_LIST
        // and no result was set.
        finish();
    }

    /**
     * Hides the soft keyboard before going back, so it does not stay open over the previous
     * screen.
     */
    public void onClickBack(View view) {
        SoftKeyboard.forActivity(this)
                .hide();
        super.onBackPressed();
    }
}
