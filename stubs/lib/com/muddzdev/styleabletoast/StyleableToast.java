// Stand-in for com.muddzdev.styleabletoast.StyleableToast (library not served on Maven Central):
// a toast whose text colour and background colour come from a style resource
// (android:textColor, android:colorBackground).
package com.muddzdev.styleabletoast;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {

    /** Sorted by attribute id, as obtainStyledAttributes requires. */
    private static final int[] STYLE_ATTRS = {android.R.attr.colorBackground, android.R.attr.textColor};

    private final Context context;
    private final String text;
    private final int length;
    private final int style;

    private StyleableToast(Context context, String text, int length, int style) {
        this.context = context;
        this.text = text;
        this.length = length;
        this.style = style;
    }

    public static StyleableToast makeText(Context context, String text, int length, int style) {
        return new StyleableToast(context, text, length, style);
    }

    public void show() {
        TypedArray attributes = context.obtainStyledAttributes(style, STYLE_ATTRS);
        int backgroundColor = attributes.getColor(0, Color.DKGRAY);
        int textColor = attributes.getColor(1, Color.WHITE);
        attributes.recycle();

        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(textColor);
        view.setBackgroundColor(backgroundColor);
        view.setPadding(padding, padding, padding, padding);

        Toast toast = Toast.makeText(context, text, length);
        toast.setView(view);
        toast.show();
    }
}
