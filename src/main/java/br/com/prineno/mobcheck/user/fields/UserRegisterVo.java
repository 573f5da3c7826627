/*
 * Immutable value holding a user's registration data: the static factory of fills it, and
 * calculateJson turns it into a JSON object string with one key per field.
 */
package br.com.prineno.mobcheck.user.fields;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class UserRegisterVo {

	@Getter
	private final String name;
	@Getter
	private final String company;
	@Getter
	private final String cnpjCompany;
	@Getter
	private final String occupation;
	@Getter
	private final String phone;
	@Getter
	private final String email;
	@Getter
	private final String password;

	private UserRegisterVo(String name, String company, String cnpjCompany, String occupation, String phone,
			String email, String password) {
		this.name = name;
		this.company = company;
		this.cnpjCompany = cnpjCompany;
		this.occupation = occupation;
		this.phone = phone;
		this.email = email;
		this.password = password;
	}

	/**
	 * Static factory that passes the seven values to the private constructor in the same order.
	 * Nothing is checked, so null or empty values are kept exactly as given.
	 */
	public static UserRegisterVo of(String name, String company, String cnpjCompany, String occupation, String phone,
			String email, String password) {
		return new UserRegisterVo(name, company, cnpjCompany, occupation, phone, email, password);
	}

	public String calculateJson() {
		// A HashMap is used here because it accepts null values, so a field left null still
		// reaches the JSONObject constructor.
		Map<String, Object> data = new HashMap<>();
		data.put("name", name);
		data.put("company", company);
		data.put("cnpjCompany", cnpjCompany);
		data.put("email", email);
		data.put("phone", phone);
		data.put("occupation", occupation);
		data.put("password", password);
		JSONObject json = new JSONObject(data);
		return json.toString();
	}
}
