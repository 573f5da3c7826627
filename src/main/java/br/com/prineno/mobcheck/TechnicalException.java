/*
 * Unchecked wrapper that keeps any throwable as its cause. Instances are created only through
 * of().
 */
package br.com.prineno.mobcheck;

public class TechnicalException extends RuntimeException {

	private static final long serialVersionUID = 8956581374807572778L;

	private TechnicalException(final Throwable t) {
		super(t);
	}

	public static TechnicalException of(final Throwable t) {
		return new TechnicalException(t);
	}
	
}
