/*
 * Unchecked exception for switch values that have no case. The message is "Unimplemented case: "
 * followed by the given slug.
 */
package br.com.prineno.mobcheck;

public class CaseException extends RuntimeException {

	private static final long serialVersionUID = -5253239852954022421L;

	private CaseException(final String message) {
		super(message);
	}

	public static CaseException unimplemented(final String slug) {
		return new CaseException("Unimplemented case: " + slug);
	}
	
}
