/*
 * Shows the email in a read-only TextView that applies the same 100-character cap and trimming as
 * the editable email field, and uses the same bundle key constant.
 */
package br.com.prineno.mobcheck.user.fields;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.TextView;

import br.com.prineno.mobcheck.R;

import lombok.Value;

@Value(staticConstructor = "of")
public class UserEmailReadOnlyField {

    public static final String EXTRA_SAVED_EMAIL = "EXTRA_SAVED_EMAIL";
    private static final int EMAIL_MAX_LENGTH = 100;

    TextView field;

    public static UserEmailReadOnlyField fromActivity(Activity activity) {
        TextView field = activity.findViewById(R.id.txt_view_email);
        // TextView applies its filters in setText, so an email longer than 100 characters is shown
        // cut to 100.
        field.setFilters(new InputFilter[]{
          new InputFilter.LengthFilter(EMAIL_MAX_LENGTH)
        });
        return UserEmailReadOnlyField.of(field);
    }

    public String getText() {
        return this.field.getText().toString().trim();
    }

    public void setText(String text) {
        this.field.setText(text);
    }

}
