/*
 * Fills a list with one row per SyncLog, showing its message and its creation time as a
 * day/month/year timestamp. Rows come from the li_sync_log layout. Items arrive through the
 * standard ArrayAdapter add or addAll calls.
 */
package br.com.prineno.mobcheck.syncLog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.prineno.mobcheck.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SyncLogArrayAdapter extends ArrayAdapter<SyncLog> {

    public SyncLogArrayAdapter(@NonNull Context context) {
        // Passing 0 as the layout resource is fine because getView inflates li_sync_log itself and
        // never uses ArrayAdapter's default row creation.
        super(context, 0);
    }

    public static SyncLogArrayAdapter of(Activity activity) {
        return new SyncLogArrayAdapter(activity);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Always built for the requested position so recycled rows never show another entry
        return buildView(parent, position);
    }

    @NonNull
    private View buildView(ViewGroup parent, int position) {
        View viewToReturn;
        viewToReturn = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.li_sync_log, parent, false);
        // The entry must carry a non-null createdAtMillis, because it is unboxed into a Date
        // below.
        SyncLog syncLog = getItem(position);

        // Tags the cell block with its list position, so a handler given that view can read back
        // which entry it belongs to.
        viewToReturn.findViewById(R.id.sync_log_cell_block)
                .setTag(position);
        ((TextView) viewToReturn.findViewById(R.id.sync_log_message))
                .setText(syncLog.getMessage());

        Date date = new Date(syncLog.getCreatedAtMillis());
        // Uses the device's default time zone and locale; for example, 90061000 millis in UTC
        // prints as 02/01/1970 01:01:01.
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String formattedDate = format.format(date);

        ((TextView) viewToReturn.findViewById(R.id.sync_log_date))
                .setText(formattedDate);
        return viewToReturn;

    }
}
