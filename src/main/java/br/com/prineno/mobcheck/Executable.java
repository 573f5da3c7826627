/*
 * A no-argument action with no return value, usable as a lambda.
 */
package br.com.prineno.mobcheck;

@FunctionalInterface
public interface Executable {

	void execute();
	
}
