/*
 * Shows one row per MaintenancePartReplacement with the part name and an editable quantity, then
 * gathers the results as MaintenanceReplacement objects. buildView inflates a row, fills it from
 * the item and attaches the item's own TextWatcher, so typed quantities land on that item.
 * listReplacements converts every item in adapter order.
 */
package br.com.prineno.mobcheck.maintenance.partReplacement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import br.com.prineno.mobcheck.R;

import java.util.ArrayList;
import java.util.List;

public class MaintenancePartReplacementArrayAdapter extends ArrayAdapter<MaintenancePartReplacement> {

    public MaintenancePartReplacementArrayAdapter(@NonNull final Context context, @LayoutRes final int resource) {

        super(context, resource);
    }

    @NonNull
    public static MaintenancePartReplacementArrayAdapter of(@NonNull final Context context) {

        return new MaintenancePartReplacementArrayAdapter(context, 0);
    }

    @NonNull
    @Override
    public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {

        // A recycled row is kept only when it was built for this same item.
        return convertView == null || convertView.getTag() != this.getItem(position)
                ? this.buildView(parent, position)
                : convertView;
    }

    @NonNull
    private View buildView(@NonNull final ViewGroup parent, final int position) {

        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.li_maintenance_part_replacement, parent, false);

        final MaintenancePartReplacement partReplacement = this.getItem(position);
        // The item itself is the tag, which getView compares by reference.
        view.setTag(partReplacement);

        final String part = partReplacement.getPart();
        final Integer quantity = partReplacement.getQuantity();

        ((TextView) view.findViewById(R.id.maintenance_part)).setText(part);

        EditText editText = view.findViewById(R.id.maintenance_replacement);
        // A null quantity shows as an empty field, matching the watcher, which maps an empty field
        // back to null.
        editText.setText(quantity == null ? "" : String.valueOf(quantity));
        // Listeners accumulate on an EditText, so a row is never rebound to another item; doing so
        // would leave the old item's watcher attached.
        editText.addTextChangedListener(partReplacement.buildTextWatcher());

        // Alternate row shading
        if (position % 2 == 1) {
            view.setBackgroundColor(this.getContext().getResources().getColor(R.color.gray_200));
        }

        return view;
    }

    @NonNull
    public List<MaintenanceReplacement> listReplacements() {

        final List<MaintenanceReplacement> replacements = new ArrayList<>();

        for (int indexReplacement = 0; indexReplacement < this.getCount(); indexReplacement++) {

            final MaintenancePartReplacement partReplacement = this.getItem(indexReplacement);

            replacements.add(partReplacement.toReplacement());
        }

        return replacements;
    }
}
