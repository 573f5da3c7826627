/*
 * Immutable shape of one category in the endpoint's JSON; enabled is a nullable Boolean, so a
 * missing value stays null and Category treats it as disabled.
 */
package br.com.prineno.mobcheck.category;

import java.io.Serializable;

import lombok.Value;

@Value(staticConstructor = "of")
public class EndpointCategory implements Serializable {

	private static final long serialVersionUID = 8136548818910301776L;

	Long id;
	Long updateDateInMillis;
	String label;
	Boolean enabled;

}
