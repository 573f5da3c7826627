/*
 * Re-masks a phone EditText after each change by running its text through PhoneFormatter and
 * writing back the masked result when it differs.
 */
package br.com.prineno.mobcheck.user.fields;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.prineno.mobcheck.utils.PhoneFormatter;

import lombok.Value;

@Value(staticConstructor = "of")
class PhoneTextWatcher implements TextWatcher {

    EditText field;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String textBefore = s.toString();
        String textAfter = PhoneFormatter.of(textBefore).maskPhone();

        // setText fires this watcher again, and this check ends that loop once the text already
        // equals its own mask.
        if (textBefore.equals(textAfter)) {
            return;
        }

        this.field.setText(textAfter);
        // The cursor is always moved to the end after a rewrite, so the caret position of an edit
        // in the middle is lost.
        this.field.setSelection(textAfter.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
