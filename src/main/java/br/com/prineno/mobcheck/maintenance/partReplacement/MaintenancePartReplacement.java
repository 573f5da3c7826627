/*
 * Mutable row model for entering how much of one maintenance part was replaced. The part id, unit
 * and label are fixed at creation. The quantity is updated by the TextWatcher from
 * buildTextWatcher and read later by toReplacement.
 */
package br.com.prineno.mobcheck.maintenance.partReplacement;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.annotation.NonNull;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor(staticName = "of")
public class MaintenancePartReplacement {

    @Getter
    private final Long maintenancePartId;

    @Getter
    private final MaintenancePartUnit unit;

    @Getter
    private final String part;

    @Getter @Setter
    private Integer quantity;

    @NonNull
    public MaintenanceReplacement toReplacement() {

        // The first argument is left null, and only the part id and the current quantity are
        // carried over.
        return MaintenanceReplacement.of(null, maintenancePartId, quantity);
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

                // Surrounding spaces are trimmed, so " 12 " sets quantity 12 and a blank field
                // sets null.
                final String stringValue = editable.toString().trim();

                // An empty field clears the quantity
                final Integer quantityInt = stringValue.isEmpty()
                        ? null
                        : Integer.parseInt(stringValue);

                MaintenancePartReplacement.this.setQuantity(quantityInt);
            }
        };
    }
}
