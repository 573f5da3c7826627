/*
 * Turns a list of PendingInspection items into list rows: each getView call inflates
 * li_pending_inspection and fills its text fields from the item at that position. Type and
 * priority codes are mapped to localized strings, and date text is reordered to day/month/year.
 * The row's cell_block view is tagged with its position, so a click handler can pass that view
 * back to getPendingInspectionIdByView to get the item's id.
 */
package br.com.prineno.mobcheck.listPendingInspections;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.prineno.mobcheck.R;

public class PendingInspectionArrayAdapter extends ArrayAdapter<PendingInspection> {

	public PendingInspectionArrayAdapter(Context context) {
		// Resource id 0 is passed because buildView inflates each row itself and never uses the
		// ArrayAdapter default layout.
		super(context, 0);
	}

	public static PendingInspectionArrayAdapter of(Activity activity) {
		return new PendingInspectionArrayAdapter(activity);
	}

	@Override
	public View getView(int position, View inflatedView, ViewGroup viewGroup) {
		// A new row is inflated on every call, and the recycled view passed in is not reused.
		return buildView(viewGroup, position);
	}

	private View buildView(ViewGroup viewGroup, int position) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_pending_inspection, viewGroup, false);
		PendingInspection item = getItem(position);

		// getPendingInspectionIdByView reads this position tag back, so the two must stay in step.
		view.findViewById(R.id.cell_block).setTag(position);
		((TextView) view.findViewById(R.id.os_number)).setText(item.getServiceOrderId().toString());
		((TextView) view.findViewById(R.id.inspection_type)).setText(formatTypeOS(item.getType()));
		((TextView) view.findViewById(R.id.equipment_serial_number)).setText(item.getEquipmentSerialNumber().toString());
		((TextView) view.findViewById(R.id.service_order_priority)).setText(formatPriority(item.getServiceOrderPriority()));
		((TextView) view.findViewById(R.id.service_order_start_date)).setText(convertStringDate(item.getServiceOrderStartDate()));
		((TextView) view.findViewById(R.id.service_order_end_date)).setText(convertStringDate(item.getServiceOrderEndDate()));
		((TextView) view.findViewById(R.id.product_name)).setText(item.getProductName());
		((TextView) view.findViewById(R.id.extra_code)).setText(item.getExtraCode());
		((TextView) view.findViewById(R.id.extra_label)).setText(item.getExtraLabel());
		return view;
	}

	public Long getPendingInspectionIdByView(View view) {
		// The view must be the tagged cell_block view, since any other view has no Integer tag and
		// unboxing fails. The position indexes the adapter's current items, so the list must not
		// have changed since the row was built.
		return this.getItem((Integer) view.getTag()).getId();
	}

	private String convertStringDate(String strDateVal) {
		// Expects at least ten characters laid out year-month-day, with separators at index 4 and
		// 7. The parts are cut by position, not parsed, so shorter input throws
		// StringIndexOutOfBoundsException.
		String year = strDateVal.substring(0, 4);
		String month = strDateVal.substring(5, 7);
		String day = strDateVal.substring(8, 10);
		return day + "/" + month + "/" + year;
	}

	private String formatTypeOS(String typeOS) {
		switch (typeOS) {
			case "INSPECTION":
				return getContext().getResources().getString(R.string.INSPECTION);
			case "MAINTENANCE":
				return getContext().getResources().getString(R.string.MAINTENANCE);
			default:
				// Unknown codes fall back to fixed Portuguese text rather than a resource, and a
				// null code throws in the switch.
				return "SEM TIPO";
		}
	}

	private String formatPriority(String priority) {
		switch (priority) {
			case "LOWEST":
				return getContext().getResources().getString(R.string.LOWEST);
			case "LOW":
				return getContext().getResources().getString(R.string.LOW);
			case "AVERAGE":
				return getContext().getResources().getString(R.string.AVERAGE);
			case "HIGH":
				return getContext().getResources().getString(R.string.HIGH);
			case "HIGHEST":
				return getContext().getResources().getString(R.string.HIGHEST);
			default:
				// Same fallback rule as formatTypeOS: unknown priorities get fixed text, and null
				// throws.
				return "NÃO ENCONTRADO";
		}
	}
}
