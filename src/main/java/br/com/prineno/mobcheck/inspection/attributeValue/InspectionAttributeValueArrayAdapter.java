/*
 * List adapter that shows each InspectionAttributeValue as a label plus an editable field, and
 * gathers the edits back as InspectionValue objects. Typing reaches each item through its own text
 * watcher, so listValues reads whatever the user has entered.
 */
package br.com.prineno.mobcheck.inspection.attributeValue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.prineno.mobcheck.R;

import java.util.ArrayList;
import java.util.List;

public class InspectionAttributeValueArrayAdapter extends ArrayAdapter<InspectionAttributeValue> {

    public InspectionAttributeValueArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    @NonNull
    public static InspectionAttributeValueArrayAdapter of(Context context) {
        // getView here ignores this resource id and inflates its own layout.
        return new InspectionAttributeValueArrayAdapter(context, 0);
    }

    /**
     * The tag is compared by identity, so an equal but distinct item object still gets a freshly
     * built row.
     */
    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        // A recycled row is kept only when it was built for this same item.
        return convertView == null || convertView.getTag() != getItem(position) ? buildView(parent, position) : convertView;
    }

    private View buildView(ViewGroup parent, int position) {
        View res = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_inspection_attribute_value, parent, false);

        InspectionAttributeValue value = getItem(position);
        res.setTag(value);
        ((TextView) res.findViewById(R.id.inspection_attribute)).setText(value.getAttribute());
        EditText editText = res.findViewById(R.id.inspection_value);
        editText.setText(value.getValue());
        // The watcher stays bound to this value for the row's whole life, which is why getView
        // never hands a recycled row to a different item.
        editText.addTextChangedListener(value.buildTextWatcher());
        return res;
    }

    public List<InspectionValue> listValues() {
        List<InspectionValue> result = new ArrayList<>();
        for (int index = 0; index < this.getCount(); index++) {
            InspectionAttributeValue value = this.getItem(index);
            result.add(value.toValue());
        }
        return result;
    }
}
