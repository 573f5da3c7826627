/*
 * Fills the last-inspection block from a timestamp and an optional pass/fail result. A null
 * timestamp hides the whole block. Otherwise the block shows the day, the month with the year, and
 * the time. A null result hides the status and its title, while true or false shows a green valid
 * status or a red improper one.
 */
package br.com.prineno.mobcheck.tag.blocks;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.utils.DateFormatter;

public class InspectionBlock {

    private final View blockView;
    private final Activity activity;

    private InspectionBlock(View blockView, Activity activity) {
        this.blockView = blockView;
        this.activity = activity;
    }

    public static InspectionBlock of(View blockView, Activity activity) {
        return new InspectionBlock(blockView, activity);
    }

    /**
     * The userName parameter is accepted but not read by this method.
     */
    public void showInspectionDate(
            Long dateTimeInMillis,
            Boolean lastInspectionResult,
            String userName) {

        // Every date field depends on the timestamp, so without one nothing inside the block is
        // set.
        boolean shouldShowInspection = dateTimeInMillis != null;
        blockView.setVisibility(shouldShowInspection ? View.VISIBLE : View.GONE);

        if (shouldShowInspection) {
            DateFormatter dateFormatter = DateFormatter.of(dateTimeInMillis);

            ((TextView) blockView.findViewById(R.id.tag_lastinspection_day))
                    .setText(dateFormatter.formatDay());
            ((TextView) blockView.findViewById(R.id.tag_lastinspection_month_year))
                    .setText(activity.getString(
                            R.string.tag_last_inspection_month_and_year,
                            dateFormatter.formatMonthName(), dateFormatter.formatYear()));
            ((TextView) blockView.findViewById(R.id.tag_lastinspection_user_time))
                    .setText(activity.getString(
                            R.string.tag_last_inspection_time, dateFormatter.formatTime()));

            // The boxed result has three states; checking for null first keeps the unboxing in the
            // ternaries below from throwing.
            if (lastInspectionResult == null) {
                ((TextView) blockView.findViewById(R.id.tag_lastinspection_status))
                        .setVisibility(View.GONE);
                ((TextView) blockView.findViewById(R.id.tag_lastinspection_title))
                        .setVisibility(View.GONE);
            } else {
                ((TextView) blockView.findViewById(R.id.tag_lastinspection_status))
                        .setVisibility(View.VISIBLE);
                ((TextView) blockView.findViewById(R.id.tag_lastinspection_title))
                        .setVisibility(View.VISIBLE);

                ((TextView) blockView.findViewById(R.id.tag_lastinspection_status))
                        .setText(lastInspectionResult
                                ? R.string.inspection_status_valid
                                : R.string.inspection_status_improper);
                ((TextView) blockView.findViewById(R.id.tag_lastinspection_status))
                        .setTextColor(blockView.getResources().getColor(lastInspectionResult
                                ? R.color.status_green
                                : R.color.status_red));
            }
        }
    }
}
