/*
 * Groups the five edit-profile form fields of an Activity and moves their text between the screen,
 * a saved-state bundle, the logged-in user and an outgoing update value. fromActivity binds each
 * field to the given Activity. putIntoBundle and restoreState save and refill the name,
 * occupation, phone and email text, and loadLoggedUser fills those same four fields from the
 * current user. calculateUserUpdate reads the fields into a UserUpdateVo but does not call isValid
 * itself.
 */
package br.com.prineno.mobcheck.user.fields;

import android.app.Activity;

import br.com.prineno.mobcheck.android.bundles.ReadingBundle;
import br.com.prineno.mobcheck.android.bundles.WritingBundle;
import br.com.prineno.mobcheck.loggedUser.LoggedUser;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class UserUpdateFields {

	@Getter
	private final UserNameField userNameField;
	@Getter
	private final UserOccupationField userOccupationField;
	@Getter
	private final UserPhoneField userPhoneField;
	@Getter
	private final UserEmailReadOnlyField userEmailReadOnlyField;
	@Getter
	private final UserPasswordOptionalField userPasswordField;

	private UserUpdateFields(UserNameField userNameField, UserOccupationField userOccupationField,
			UserPhoneField userPhoneField, UserEmailReadOnlyField userEmailReadOnlyField,
			UserPasswordOptionalField userPasswordField) {
		this.userNameField = userNameField;
		this.userOccupationField = userOccupationField;
		this.userPhoneField = userPhoneField;
		this.userEmailReadOnlyField = userEmailReadOnlyField;
		this.userPasswordField = userPasswordField;
	}

	public static UserUpdateFields of(UserNameField userNameField, UserOccupationField userOccupationField,
			UserPhoneField userPhoneField, UserEmailReadOnlyField userEmailReadOnlyField,
			UserPasswordOptionalField userPasswordField) {
		return new UserUpdateFields(userNameField, userOccupationField, userPhoneField, userEmailReadOnlyField,
				userPasswordField);
	}

	public static UserUpdateFields fromActivity(Activity activity) {
		return of(
				UserNameField.fromActivity(activity), 
				UserOccupationField.fromActivity(activity),
				UserPhoneField.fromActivity(activity), 
				UserEmailReadOnlyField.fromActivity(activity),
				UserPasswordOptionalField.fromActivity(activity));
	}

	/**
	 * Only four of the five fields are saved. The password text is never written to the bundle, so
	 * restoreState cannot bring it back either.
	 */
	public void putIntoBundle(WritingBundle bundle) {
		bundle.putOrRemoveString(UserNameField.EXTRA_SAVED_NAME, userNameField.getText());
		bundle.putOrRemoveString(UserOccupationField.EXTRA_SAVED_OCCUPATION, userOccupationField.getText());
		bundle.putOrRemoveString(UserPhoneField.EXTRA_SAVED_PHONE, userPhoneField.getText());
		bundle.putOrRemoveString(UserEmailReadOnlyField.EXTRA_SAVED_EMAIL, userEmailReadOnlyField.getText());
	}

	public void restoreState(ReadingBundle bundle) {
		// A key missing from the bundle gives an empty string, so the field is set to empty text
		// rather than keeping its previous value.
		userNameField.setText(bundle.getStringOr(UserNameField.EXTRA_SAVED_NAME, ""));
		userOccupationField.setText(bundle.getStringOr(UserOccupationField.EXTRA_SAVED_OCCUPATION, ""));
		userPhoneField.setText(bundle.getStringOr(UserPhoneField.EXTRA_SAVED_PHONE, ""));
		userEmailReadOnlyField.setText(bundle.getStringOr(UserEmailReadOnlyField.EXTRA_SAVED_EMAIL, ""));
	}

	public void loadLoggedUser(LoggedUser loggedUser) {
		userNameField.setText(loggedUser.getName());
		userOccupationField.setText(loggedUser.getOccupation());
		userPhoneField.setText(loggedUser.getPhone());
		userEmailReadOnlyField.setText(loggedUser.getEmail());
	}

	/**
	 * The read-only email field is not checked. Because && stops at the first false result, the
	 * isValid calls on later fields are skipped once one field fails.
	 */
	public boolean isValid() {
		return
				userNameField.isValid() && 
				userPhoneField.isValid() && 
				userOccupationField.isValid() &&
				userPasswordField.isValid();
	}

	public UserUpdateVo calculateUserUpdate() {
		// The phone is read through extractNumbersOnly rather than getText. The email is not
		// passed, so the update carries only the name, phone, occupation and password.
		return UserUpdateVo.of(
				userNameField.getText(), 
				userPhoneField.extractNumbersOnly(), 
				userOccupationField.getText(), 
				userPasswordField.getPassword()
		);
	}

}
