/*
 * Full-screen dialog listing the entries of a SyncSummaryVo. of stores the summary as a
 * Serializable argument, and onCreateView reads it back, sets the title and binds a RecyclerView
 * whose adapter takes its row count and rows straight from that summary. Keeping the summary in
 * the arguments lets it come back when the framework recreates the dialog through the public
 * constructor. When the fragment detaches, onDetach finishes the host activity, such as
 * TransactionSummaryActivity.
 */
package br.com.prineno.mobcheck.transaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.prineno.mobcheck.R;

public class TransactionFragment extends DialogFragment {

    /**
     * Set in onCreateView from the arguments; the adapter reads it on every bind and every count.
     */
    private SyncSummaryVo syncSummary;

    /** The framework recreates the dialog through this; the summary comes back from its arguments. */
    public TransactionFragment() {
    }

    private TransactionFragment(final SyncSummaryVo syncSummary) {
        final Bundle arguments = new Bundle();
        arguments.putSerializable(SyncSummaryVo.class.getName(), syncSummary);
        this.setArguments(arguments);
    }

    public static TransactionFragment of(final SyncSummaryVo syncSummary) {
        return new TransactionFragment(syncSummary);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The summary is read here rather than in a constructor, so a fragment recreated by the
        // framework also gets it.
        this.syncSummary = (SyncSummaryVo) this.getArguments().getSerializable(SyncSummaryVo.class.getName());
        this.getDialog().setTitle(this.getString(R.string.synchronization_status));
        final View view = inflater.inflate(R.layout.fragment_transaction_list, container, false);

        ((Button) view.findViewById(R.id.button_close)).setOnClickListener((View v) -> dismiss());

        final RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        recyclerView.setAdapter(new RecyclerView.Adapter<TransactionRecyclerViewHolder>() {
            @Override
            public TransactionRecyclerViewHolder onCreateViewHolder(final ViewGroup parent, final int type) {
                return new TransactionRecyclerViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.li_transaction, parent, false)
                );
            }

            @Override
            public void onBindViewHolder(final TransactionRecyclerViewHolder holder, final int position) {
                // Position maps directly to the list index, so rows keep the summary's order.
                holder.setFromSync(syncSummary.getSyncVoList().get(position));
            }

            @Override
            public int getItemCount() {
                return syncSummary.getSyncVoList().size();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, when the dialog window exists; MATCH_PARENT on both axes makes
        // it fill the screen.
        this.getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().finish();
    }
}
