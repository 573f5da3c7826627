package br.com.prineno.mobcheck.maintenance.attributeValue;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.annotation.NonNull;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * The value being typed for one maintenance attribute; value stays null until the user types.
 */
@AllArgsConstructor(staticName = "of")
public class MaintenanceAttributeValue {

    private final Long maintenanceAttributeId;

    @Getter
    private final String attribute;

    @Getter @Setter
    private String value;

    @NonNull
    public MaintenanceValue toValue() {

        // No maintenance id is set here. Only the attribute id and the value are carried over.
        return MaintenanceValue.of(null, maintenanceAttributeId, value);
    }

    @NonNull
    public TextWatcher buildTextWatcher() {

        return new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {

                MaintenanceAttributeValue.this.setValue(editable.toString().trim());
            }
        };
    }
}
