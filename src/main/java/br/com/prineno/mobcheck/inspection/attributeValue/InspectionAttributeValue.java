package br.com.prineno.mobcheck.inspection.attributeValue;

import android.text.Editable;
import android.text.TextWatcher;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * The value being typed for one inspection attribute; value stays null until the user types.
 */
@AllArgsConstructor(staticName = "of")
public class InspectionAttributeValue {

    private final Long inspectionAttributeId;

    @Getter private final String attribute;

    @Getter @Setter private String value;

    /**
     * inspectionId is left null here, so whoever stores the value must supply it.
     */
    public InspectionValue toValue() {
        return InspectionValue.of(null, this.inspectionAttributeId, this.value);
    }

    /**
     * Stores the trimmed text after every edit.
     */
    public TextWatcher buildTextWatcher() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                InspectionAttributeValue.this.setValue(editable.toString().trim());
            }

        };
    }

}
