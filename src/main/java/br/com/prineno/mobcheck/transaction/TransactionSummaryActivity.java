package br.com.prineno.mobcheck.transaction;

import android.os.Bundle;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.activities.HandledActivity;

public class TransactionSummaryActivity extends HandledActivity {

    /**
     * Intent extra key. Callers must put a serializable SyncSummaryVo under it.
     */
    public static final String SYNC_SUMMARY = "SYNC_SUMMARY";

    private static final String TRANSACTION_FRAGMENT_IDENTIFIER = "TRANSACTION_FRAGMENT_IDENTIFIER";

    public TransactionSummaryActivity() {
        super(R.layout.activity_info_transaction_summary);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra no dialog is shown, and the activity stays on its bare layout. A
        // recreated activity gets its dialog back from the fragment manager.
        final SyncSummaryVo syncSummary = (SyncSummaryVo) this.getIntent().getSerializableExtra(SYNC_SUMMARY);
        if (syncSummary != null && savedInstanceState == null) {
            TransactionFragment.of(syncSummary).show(this.getSupportFragmentManager(), TRANSACTION_FRAGMENT_IDENTIFIER);
        }
    }

}
