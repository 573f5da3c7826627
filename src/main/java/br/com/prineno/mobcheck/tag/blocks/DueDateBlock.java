/*
 * Fills a due-date block: the block is hidden when there is no date; otherwise it shows the day,
 * the month name with the year, and a status line. The text and colour of that status line both
 * come from the signed dueDateStatus count. For example, -3 gives the expired text with 3 in red,
 * 0 and 1 give orange "today" and "tomorrow" texts, and 5 gives the valid text with 5 in green.
 */
package br.com.prineno.mobcheck.tag.blocks;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.utils.DateFormatter;

public class DueDateBlock {

    private final View blockView;
    private final Activity activity;

    private DueDateBlock(View blockView, Activity activity) {
        this.blockView = blockView;
        this.activity = activity;
    }

    public static DueDateBlock of(View blockView, Activity activity) {
        return new DueDateBlock(blockView, activity);
    }

    public void showEquipmentDueDate(Long dueDateInMillis, long dueDateStatus) {
        // A null date hides the whole block, and none of the text views are touched.
        blockView.setVisibility(dueDateInMillis != null ? View.VISIBLE : View.GONE);
        if (dueDateInMillis != null) {
            DateFormatter dueDate = DateFormatter.of(dueDateInMillis);

            ((TextView) blockView.findViewById(R.id.tag_duedate_day))
                    .setText(dueDate.formatDay());
            ((TextView) blockView.findViewById(R.id.tag_duedate_month_year))
                    .setText(activity.getString(
                            R.string.tag_last_inspection_month_and_year,
                            dueDate.formatMonthName(), dueDate.formatYear()));

            ((TextView) blockView.findViewById(R.id.tag_duedate_status_value))
                    .setText(calculateDueDateStatusText(dueDateStatus));
            ((TextView) blockView.findViewById(R.id.tag_duedate_status_value))
                    .setTextColor(calculateDueDateStatusColor(dueDateStatus));
        }
    }

    /**
     * Negative is red; 0 and 1 are orange; 2 and above are green.
     */
    private int calculateDueDateStatusColor(long dueDateStatus) {
        if (dueDateStatus < 0) {
            return activity.getResources().getColor(R.color.status_red);
        } else if (dueDateStatus == 0) {
            return activity.getResources().getColor(R.color.status_orange);
        } else if (dueDateStatus == 1) {
            return activity.getResources().getColor(R.color.status_orange);
        }

        return activity.getResources().getColor(R.color.status_green);
    }

    private String calculateDueDateStatusText(long dueDateStatus) {
        if (dueDateStatus < 0) {
            // The expired text gets the absolute value, so -3 is shown as 3.
            return activity.getString(R.string.due_date_status_expired,
                    Math.abs(dueDateStatus));
        } else if (dueDateStatus == 0) {
            return activity.getString(R.string.due_date_status_valid_until_today);
        } else if (dueDateStatus == 1) {
            return activity.getString(R.string.due_date_status_valid_until_tomorrow);
        }

        return activity.getString(R.string.due_date_status_valid, dueDateStatus);
    }
}
