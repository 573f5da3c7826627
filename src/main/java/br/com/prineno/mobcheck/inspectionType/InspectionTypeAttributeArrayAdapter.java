/*
 * Array adapter that shows each inspection-type attribute as a row built from the
 * li_inspection_type_answer layout. The attribute text becomes the hint of that row's text field.
 * Each row is tagged with the item it was built for, and getView reuses a recycled row only when
 * that tag is the very item at the position.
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

public class InspectionTypeAttributeArrayAdapter extends ArrayAdapter<InspectionTypeAttribute> {

    /**
     * Resource id 0 is passed because getView inflates its own layout and never relies on the
     * ArrayAdapter default row.
     */
    public InspectionTypeAttributeArrayAdapter(final Context context) {
        super(context, 0);
    }

    public static InspectionTypeAttributeArrayAdapter of(final Activity activity) {
        return new InspectionTypeAttributeArrayAdapter(activity);
    }

    /**
     * The tag check compares references, so a recycled row from another item, or an equal but
     * distinct copy, is rebuilt rather than rebound.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A new row is inflated unless the view to reuse was built for this same item.
        if (convertView == null || convertView.getTag() != getItem(position))
            return buildView(parent, position);
        // The reused row is returned untouched, so text already entered in its field stays with
        // the same item.
        return convertView;
    }

    private View buildView(final ViewGroup parent, final int position) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.li_inspection_type_answer, parent, false);
        final InspectionTypeAttribute item = getItem(position);
        // The tag set here is what getView compares against on later calls.
        view.setTag(item);
        TextView inspectionTypeAnswerText = view.findViewById(R.id.inspection_type_answer_text);
        // Only the hint is set, so the field starts empty and shows the attribute name as a
        // prompt.
        inspectionTypeAnswerText.setHint(item.getAttribute());
        return view;
    }

}
