/*
 * Same wrapper shape as EditTextField but for a plain TextView: a static factory, trimmed text
 * reads, and text and error writes passed straight to the view.
 */
package br.com.prineno.mobcheck.tag.fields;

import android.widget.TextView;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class TextViewField {
    private final TextView field;

    private TextViewField(final TextView field) {
        this.field = field;
    }

    public static TextViewField of(final TextView field) {
        return new TextViewField(field);
    }

    public TextView getField() {
        return this.field;
    }

    /**
     * Surrounding whitespace is trimmed, so a view showing "  12 " yields "12".
     */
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
