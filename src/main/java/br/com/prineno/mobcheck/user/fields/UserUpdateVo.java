/*
 * Immutable value carrying a user's profile update, which calculateJson turns into a JSON object
 * string with the keys name, phone, occupation and password.
 */
package br.com.prineno.mobcheck.user.fields;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

import org.json.JSONObject;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class UserUpdateVo {

	@Getter
	private final String name;
	@Getter
	private final String phone;
	@Getter
	private final String occupation;
	@Getter
	private final String password;

	private UserUpdateVo(String name, String phone, String occupation, String password) {
		this.name = name;
		this.phone = phone;
		this.occupation = occupation;
		this.password = password;
	}

	public static UserUpdateVo of(String name, String phone, String occupation, String password) {
		return new UserUpdateVo(name, phone, occupation, password);
	}
	
	public String calculateJson() {
		// Guava's ImmutableMap.of throws a NullPointerException on any null value, so all four
		// fields must be non-null before this call.
		Map<String, String> data = ImmutableMap.of(
				"name", name,
				"phone", phone,
				"occupation", occupation,
				"password", password
				);
		JSONObject json = new JSONObject(data);
		return json.toString();
	}
}
