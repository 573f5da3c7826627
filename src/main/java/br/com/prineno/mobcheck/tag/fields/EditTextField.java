/*
 * Wraps one EditText behind a static factory, reading its text trimmed and passing text, error and
 * a length limit straight to it; equality and toString come from Lombok over the wrapped view.
 */
package br.com.prineno.mobcheck.tag.fields;

import android.text.InputFilter;
import android.widget.EditText;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class EditTextField {
    private final EditText field;

    private EditTextField(final EditText field) {
        this.field = field;
    }

    public static EditTextField of(final EditText text) {
        return new EditTextField(text);
    }

    public EditText getField() {
        return this.field;
    }

    /**
     * Replaces the field's whole filter array with a single length cap, so any filters set on it
     * before are dropped.
     */
    public void setMaxLength(final int length) {
        this.field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public String getText() {
        return this.field.getText().toString().trim();
    }

    public void setText(final String text) {
        this.field.setText(text);
    }

    public void setError(final String message) {
        this.field.setError(message);
    }
}
