/*
 * Holds one transaction row and fills its serial number, product name, status title, sync date and
 * status icon from a SyncVo.
 */
package br.com.prineno.mobcheck.transaction;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.prineno.mobcheck.R;

public class TransactionRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * No view references are cached; setFromSync looks each one up from itemView on every bind.
     */
    public TransactionRecyclerViewHolder(final View view) {
        super(view);
    }

    /**
     * Binds one row. A null or zero sync date makes the date text INVISIBLE rather than GONE, so
     * the row keeps its layout.
     */
    public void setFromSync(SyncVo syncVo) {
        final int checkIcon = R.drawable.ic_check_box_black_24dp;
        final int errorIcon = R.drawable.ic_error_black_24dp;
        // This one status drives both the title text and the icon below.
        final SyncStatus syncStatus = syncVo.getSyncStatus();
        // Only SYNCHRONIZED gets the check icon; the other five statuses, PENDING and RUNNING
        // included, show the error icon.
        final int resourceId = (syncStatus == SyncStatus.SYNCHRONIZED) ? checkIcon : errorIcon;

        ((TextView) itemView.findViewById(R.id.inspectionSerialNumber)).setText(String.valueOf(syncVo.getSerialNumber()));
        ((TextView) itemView.findViewById(R.id.inspectionEquipmentName)).setText(syncVo.getProductName());
        ((TextView) itemView.findViewById(R.id.inspectionStatus)).setText(syncStatus.calculateTitle());
        ((TextView) itemView.findViewById(R.id.inspectionDate)).setVisibility((syncVo.getSyncDateInMillis() != null && syncVo.getSyncDateInMillis() != 0 ? View.VISIBLE : View.INVISIBLE));
        ((TextView) itemView.findViewById(R.id.inspectionDate)).setText(syncVo.getFormattedSyncDate());
        ((ImageView) itemView.findViewById(R.id.inspectionStatusImage)).setImageDrawable(itemView.getResources().getDrawable(resourceId));
    }
}
