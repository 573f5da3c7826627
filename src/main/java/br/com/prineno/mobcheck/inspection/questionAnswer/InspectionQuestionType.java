/*
 * Question kinds; the adapter picks a row's answer block by this value.
 */
package br.com.prineno.mobcheck.inspection.questionAnswer;

public enum InspectionQuestionType {

    YES_NO_NA,
    TEXT,
    CUSTOM

}
