/*
 * Shows one editable row per MaintenanceAttributeValue and collects them as MaintenanceValue
 * objects. buildView inflates a row, fills the attribute label and value field, and attaches the
 * watcher the item builds. listValues converts every item with toValue in adapter order.
 */
package br.com.prineno.mobcheck.maintenance.attributeValue;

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

public class MaintenanceAttributeValueArrayAdapter extends ArrayAdapter<MaintenanceAttributeValue> {

    public MaintenanceAttributeValueArrayAdapter(@NonNull final Context context, @LayoutRes final int resource) {

        super(context, resource);
    }

    @NonNull
    public static MaintenanceAttributeValueArrayAdapter of(@NonNull final Context context) {

        // Resource 0 is passed because buildView inflates its own layout and never uses the
        // superclass resource.
        return new MaintenanceAttributeValueArrayAdapter(context, 0);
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
                .inflate(R.layout.li_maintenance_attribute_value, parent, false);

        final MaintenanceAttributeValue attributeValue = this.getItem(position);
        // The tag stores the item itself, so getView can compare by reference and discard a row
        // built for a different item.
        view.setTag(attributeValue);

        ((TextView) view.findViewById(R.id.maintenance_attribute)).setText(attributeValue.getAttribute());

        EditText editText = view.findViewById(R.id.maintenance_value);
        editText.setText(attributeValue.getValue());
        // Listeners accumulate on an EditText, so rebinding this row to a different item would
        // keep the old item's watcher attached; getView therefore builds a new row instead.
        editText.addTextChangedListener(attributeValue.buildTextWatcher());
        
        return view;
    }

    @NonNull
    public List<MaintenanceValue> listValues() {

        final List<MaintenanceValue> maintenanceValues = new ArrayList<>();

        // Items are read from the adapter's data rather than from visible rows, so rows scrolled
        // off screen are still included.
        for (int indexValue = 0; indexValue < this.getCount(); indexValue++) {

            final MaintenanceAttributeValue attributeValue = this.getItem(indexValue);

            maintenanceValues.add(attributeValue.toValue());
        }

        return maintenanceValues;
    }
}
