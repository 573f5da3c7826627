/*
 * The two answer layouts the adapter can draw. Names are stored in SQLite and parsed with valueOf,
 * and any new constant also needs a case in buildView.
 */
package br.com.prineno.mobcheck.maintenance.questionAnswer;

public enum MaintenanceQuestionType {
    YES_NO_NA,
    TEXT
}
