/*
 * Dialog fragment that shows a date picker in a light Material dialog and reports the chosen date
 * to the listener given to of. The picker's minimum date is set to the current moment.
 */
package br.com.prineno.mobcheck.tag;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.prineno.mobcheck.R;

import java.util.Calendar;

import lombok.AllArgsConstructor;

@AllArgsConstructor(staticName = "of")
public class DatePickerFragment extends DialogFragment {

    /**
     * Passed straight to DatePickerDialog, so it receives the year, zero-based month and day the
     * user picks.
     */
    private final DatePickerDialog.OnDateSetListener listener;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar yesterday = Calendar.getInstance();
        // The initial selection is one day before today, which is earlier than the minimum set
        // below.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        Calendar now = Calendar.getInstance();

        DatePickerDialog dialog =
                new DatePickerDialog(getActivity(),
                                     R.style.Theme_MaterialComponents_Light_Dialog,
                                     listener,
                                     yesterday.get(Calendar.YEAR),
                                     yesterday.get(Calendar.MONTH),
                                     yesterday.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = dialog.getDatePicker();
        // Dates before now cannot be chosen, so today is the earliest selectable day.
        datePicker.setMinDate(now.getTimeInMillis());

        return dialog;
    }
}
