/*
 * Request codes for screens that ActivityStarter opens. ActivityStarter sends each constant's
 * ordinal to startActivityForResult, and byRequestCode turns that int back into the constant.
 */
package br.com.prineno.mobcheck;

public enum ActivityRequestCode {

	APP_IGNORED,

	CATEGORY_LIST,

	INSPECTION_TYPE_LIST,

	PRODUCT_LIST,

	TAG_UPDATE,

	USER_UPDATE,

	SYNC_LOG_LIST,

	SIGNATURE,

	CAPTURE_IMAGE, SIGNATURE_MAINTENANCE,

	CAPTURE_IMAGE_MAINTENANCE,

	ACCESS_COARSE_LOCATION,

	SERVICE_ORDER_REGISTER,

	LIST_PENDING_INSPECTIONS;


	
	/**
	 * Each case number equals the constant's position in the declaration, so 1 gives CATEGORY_LIST
	 * and 13 gives LIST_PENDING_INSPECTIONS. If constants are reordered or added, the cases must
	 * change to match. Any other int, such as 14 or -1, throws CaseException.
	 */
	public static ActivityRequestCode byRequestCode(final int requestCode) {
		
		switch (requestCode) {
		
		case 0: 
			return APP_IGNORED;

		case 1: 
			return CATEGORY_LIST;

		case 2: 
			return INSPECTION_TYPE_LIST;

		case 3: 
			return PRODUCT_LIST;

            case 4:
                return TAG_UPDATE;

            case 5:
                return USER_UPDATE;

            case 6:
                return SYNC_LOG_LIST;

            case 7:
                return SIGNATURE;

            case 8:
                return CAPTURE_IMAGE;

            case 9:
                return SIGNATURE_MAINTENANCE;

            case 10:
                return CAPTURE_IMAGE_MAINTENANCE;

            case 11:
                return ACCESS_COARSE_LOCATION;

            case 12:
                return SERVICE_ORDER_REGISTER;

            case 13:
                return LIST_PENDING_INSPECTIONS;

		default: {
			throw CaseException.unimplemented(String.valueOf(requestCode));
		}
		}
		
	}
}
