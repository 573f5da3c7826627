/*
 * List adapter for categories that inflates one row per item, greys out disabled categories and
 * tags each row with its position so a click can be mapped back to a category id.
 */
package br.com.prineno.mobcheck.category;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.prineno.mobcheck.R;

public class CategoryArrayAdapter extends ArrayAdapter<Category> {

	public CategoryArrayAdapter(Context context) {
		// Resource 0 is passed because getView inflates its own layout instead of using
		// ArrayAdapter's.
		super(context, 0);
	}

	public static CategoryArrayAdapter of(Activity activity) {
		return new CategoryArrayAdapter(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh row rather than recycling one.
		return buildView(parent, position);
	}

	private View buildView(ViewGroup parent, int position) {
		final View convertView = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.li_category, parent, false);
		Category currentItem = getItem(position);

		// getCategoryIdByView reads this position tag back to find the clicked category.
		convertView.findViewById(R.id.category_cell_block).setTag(position);
		((TextView) convertView.findViewById(R.id.category_name_text)).setText(currentItem.getName());

		if (currentItem.isEnabled()) {
			convertView.findViewById(R.id.category_cell_block).setClickable(true);
			convertView.findViewById(R.id.category_name_text).setAlpha(1.0F);
			convertView.findViewById(R.id.category_arrow).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.category_disabled_text).setVisibility(View.GONE);
		} else {
			// Disabled rows cannot be clicked, show their name at half opacity, hide the arrow and
			// show the disabled label.
			convertView.findViewById(R.id.category_cell_block).setClickable(false);
			convertView.findViewById(R.id.category_name_text).setAlpha(0.5F);
			convertView.findViewById(R.id.category_arrow).setVisibility(View.GONE);
			convertView.findViewById(R.id.category_disabled_text).setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public Long getCategoryIdByView(View view) {
		// The view passed in must be the tagged cell block; the tag is unboxed to an int position.
		return getItem((int) view.getTag()).getId();
	}

}
