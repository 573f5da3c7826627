/*
 * Three tag states, each with a fixed integer index that converts both ways: ENABLE 0, DISABLE 1,
 * NOT_EXIST 2. byIndex rejects any other index through CaseException.
 */
package br.com.prineno.mobcheck.tag;

import br.com.prineno.mobcheck.CaseException;

public enum TagStatus {

	ENABLE,
	DISABLE,
	NOT_EXIST;

	public static TagStatus byIndex(final int index) {
		switch (index) {
			case 0:
				return ENABLE;

			case 1:
				return DISABLE;

			case 2:
				return NOT_EXIST;

			default:
				throw CaseException.unimplemented(String.valueOf(index));
		}
	}

	public int itemIndex() {
		switch (this) {
			case ENABLE:
				return 0;

			case DISABLE:
				return 1;

			case NOT_EXIST:
				return 2;

			default:
				throw CaseException.unimplemented(name());
		}
	}
}
