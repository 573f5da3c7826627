/*
 * Kinds of custom answer, stored by constant name in the type column.
 */
package br.com.prineno.mobcheck.inspection.customAnswer;

public enum CustomAnswerType {
    POSITIVE, NEGATIVE, NA
}
