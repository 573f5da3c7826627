/*
 * List adapter that shows inspection types, greying out and disabling the disabled ones. Every
 * getView call inflates a fresh li_inspection_type row and tags its cell block with the item
 * position. getInspectionTypeIdByView later reads that tag back to find the InspectionType behind
 * a tapped cell.
 */
package br.com.prineno.mobcheck.inspectionType;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.prineno.mobcheck.R;

public class InspectionTypeArrayAdapter extends ArrayAdapter<InspectionType> {

    private InspectionTypeArrayAdapter(final Context context) {
        // Resource 0 is never inflated, since getView is overridden and inflates its own layout.
        super(context, 0);
    }

    public static InspectionTypeArrayAdapter of(final Activity activity) {
        return new InspectionTypeArrayAdapter(activity);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // convertView is ignored, so rows are not recycled and each call builds a new view.
        return buildView(parent, position);
    }

    private View buildView(final ViewGroup parent, final int position) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_inspection_type, parent, false);
        final InspectionType inspectionType = getItem(position);

        view.findViewById(R.id.inspection_type_cell_block).setTag(position);
        ((TextView) view.findViewById(R.id.inspection_type_name_text)).setText(inspectionType.getName());

        // getEnabled returns a Boolean that is unboxed here, so it must not be null.
        if (inspectionType.getEnabled()) {
            view.findViewById(R.id.inspection_type_cell_block).setClickable(true);
            ((TextView) view.findViewById(R.id.inspection_type_name_text)).setAlpha(1.0f);
            view.findViewById(R.id.inspection_type_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.inspection_type_disabled_text).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.inspection_type_cell_block).setClickable(false);
            ((TextView) view.findViewById(R.id.inspection_type_name_text)).setAlpha(0.5f);
            view.findViewById(R.id.inspection_type_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.inspection_type_disabled_text).setVisibility(View.VISIBLE);
        }
        return view;
    }

    public Long getInspectionTypeIdByView(final View view) {
        // The cell's tag holds the item position set in buildView
        final int position = (int) view.getTag();
        // The view passed in must be the tagged cell block; buildView sets no position tag on the
        // other views in the row.
        return this.getItem(position).getId();
    }
}
