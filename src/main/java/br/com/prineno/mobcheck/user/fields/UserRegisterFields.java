/*
 * Groups the seven register-screen fields built from one activity. putIntoBundle and restoreState
 * save and restore six text values under each field's key, and the password is neither saved nor
 * restored. isValid checks the fields in a fixed order and stops at the first failure, and
 * calculateUserRegister collects the current values into a UserRegisterVo.
 */
package br.com.prineno.mobcheck.user.fields;

import android.app.Activity;

import br.com.prineno.mobcheck.android.bundles.ReadingBundle;
import br.com.prineno.mobcheck.android.bundles.WritingBundle;
import lombok.Data;

@Data(staticConstructor = "of")
public final class UserRegisterFields {

	private final UserNameField userNameField;
	private final UserCompanyField userCompanyField;
	private final UserCnpjCompanyField userCnpjCompanyField;
	private final UserOccupationField userOccupationField;
	private final UserPhoneField userPhoneField;
	private final UserEmailField userEmailField;
	private final UserPasswordField userPasswordField;
	
	public static UserRegisterFields fromActivity(final Activity activity) {
		// Every field looks up its own view by id, so the activity's layout must already contain
		// all of these views when this runs.
		return UserRegisterFields.of(
				UserNameField.fromActivity(activity), 
				UserCompanyField.fromActivity(activity),
				UserCnpjCompanyField.fromActivity(activity), 
				UserOccupationField.fromActivity(activity), 
				UserPhoneField.fromActivity(activity), 
				UserEmailField.fromActivity(activity),
				UserPasswordField.fromActivity(activity));
	}
	
	public void putIntoBundle(final WritingBundle bundle) {
		bundle.putOrRemoveString(UserNameField.EXTRA_SAVED_NAME, userNameField.getText());
		// These keys must match the ones read in restoreState.
		bundle.putOrRemoveString(UserCompanyField.EXTRA_SAVED_COMPANY, userCompanyField.getText());
		// The phone is saved as displayed (formatted), not as digits only, so restoring it puts
		// back the same text the user saw.
		bundle.putOrRemoveString(UserCnpjCompanyField.EXTRA_SAVED_CNPJ_COMPANY, userCnpjCompanyField.getText());
		bundle.putOrRemoveString(UserOccupationField.EXTRA_SAVED_OCCUPATION, userOccupationField.getText());
		bundle.putOrRemoveString(UserPhoneField.EXTRA_SAVED_PHONE, userPhoneField.getText());
		bundle.putOrRemoveString(UserEmailField.EXTRA_SAVED_EMAIL, userEmailField.getText());
	}
	
	public void restoreState(final ReadingBundle bundle) {
		// A key missing from the bundle restores "", which blanks the field rather than leaving
		// its current text.
		userNameField.setText(bundle.getStringOr(UserNameField.EXTRA_SAVED_NAME, ""));
		userCompanyField.setText(bundle.getStringOr(UserCompanyField.EXTRA_SAVED_COMPANY, ""));
		userCnpjCompanyField.setText(bundle.getStringOr(UserCnpjCompanyField.EXTRA_SAVED_CNPJ_COMPANY, ""));
		userOccupationField.setText(bundle.getStringOr(UserOccupationField.EXTRA_SAVED_OCCUPATION, ""));
		userPhoneField.setText(bundle.getStringOr(UserPhoneField.EXTRA_SAVED_PHONE, ""));
		userEmailField.setText(bundle.getStringOr(UserEmailField.EXTRA_SAVED_EMAIL, ""));
	}
	
	/**
	 * The && chain short-circuits, so only the first invalid field gets an error and focus, e.g. a
	 * bad email stops the check before phone, occupation and password. The order differs from the
	 * constructor order: email is checked before phone and occupation.
	 */
	public boolean isValid() {
		return userNameField.isValid() && userCompanyField.isValid() && userCnpjCompanyField.isValid() && 
				userEmailField.isValid() && userPhoneField.isValid() && userOccupationField.isValid() && 
				userPasswordField.isValid();
	}
	
	/**
	 * Nothing here re-runs validation; values are read as they stand. The phone goes through
	 * extractNumbersOnly while every other value is the trimmed text.
	 */
	public UserRegisterVo calculateUserRegister() {
		return UserRegisterVo.of(userNameField.getText(), userCompanyField.getText(), userCnpjCompanyField.getText(), 
				userOccupationField.getText(), userPhoneField.extractNumbersOnly(), userEmailField.getText(), userPasswordField.getPassword());
	}
}
