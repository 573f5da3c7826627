/*
 * Callback contract that receives a list of InspectionItem values to apply.
 */
package br.com.prineno.mobcheck.tag.fragments;

import br.com.prineno.mobcheck.inspection.InspectionItem;

import java.util.List;

public interface InspectionUpdater {
    void update(List<InspectionItem> inspectionValidations);
}
