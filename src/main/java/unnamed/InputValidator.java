/*
 * Checks user-entered strings against fixed formats. Each method compiles its regular expression
 * on every call and returns whether the whole input matches, except isEmailAddress, which uses the
 * platform's email pattern.
 */
package unnamed;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

	
	public static String appVersion;

	public static int jpegQuality = 80;



	public static void setAppVersion(String value) {
		appVersion = value;
	}

	/**
	 * Three whole-string forms pass. The first is 1 to 4 digits not starting with 0, then 1 to 3
	 * letters (bare, between dashes or between spaces), then 2 or 3 digits or a 2 followed by a
	 * letter such as "2A", e.g. "123-AB-75". The second is 1 or 2 letters, 2 or 3 digits, then 1
	 * or 2 letters, e.g. "AB-123-CD". The third is exactly 4 letters or digits.
	 */
	public static boolean isLicensePlate(String licensePlate) {
		boolean isValid = false;
		String expression = "^([1-9][0-9]{0,3})((-[a-zA-Z]{1,3}-)|([a-zA-Z]){1,3}|(\\s[a-zA-Z]{1,3}\\s))(([0-9]{2,3})|(2[a|A|b|B]))$|^([a-zA-Z]{1,2})((-[0-9]{2,3}-)|([0-9]){2,3}|(\\s[0-9]{2,3}\\s))([a-zA-Z]{1,2})$|^([a-zA-Z0-9]{4})$";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(licensePlate);
		isValid = matcher.find();
		return isValid;
	}

	public static boolean isValidText(String text) {
		boolean isValid = false;
		// The * lets the empty string pass. Letters, digits, underscore, hyphen, space and the
		// listed accented letters are allowed, and any other character rejects the whole text.
		String expression = "^[\\w\\dàéèùÁÈÉÙâêîôûÂÊÎÔÛäëïöüÄËÏÖÜ§ç\\-_ ]*$";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(text);
		isValid = matcher.find();
		return isValid;
	}
	
	public static boolean isValidFreeText(CharSequence text) {
		boolean isValid = false;
		// Allows a wider set than isValidText, adding punctuation and symbols; empty text passes.
		String expression = "^[\\w\\dàéèùÁÈÉÙâêîôûÂÊÎÔÛäëïöüÄËÏÖÜ§!ç&\\-'_ $*£%=+:/;»#(){}°øØµ^|]*$";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(text);
		isValid = matcher.find();
		return isValid;
	}

    public static boolean isValidDescription(String text) {
        boolean isValid = false;
        // Uses the same character set as isValidFreeText but takes a String.
        String expression = "^[\\w\\dàéèùÁÈÉÙâêîôûÂÊÎÔÛäëïöüÄËÏÖÜ§!ç&\\-'_ $*£%=+:/;»#(){}°øØµ^|]*$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(text);
        isValid = matcher.find();
        return isValid;
    }
	
	public static boolean isPostalCode(String postalCode) {
		boolean isValid = false;
		// Only exactly five digits pass: "75001" is valid, while "7500" and "75001 " are not.
		String expression = "^[0-9]{5}$";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(postalCode);
		isValid = matcher.find();
		return isValid;
	}
	

	public static boolean isEmailAddress(CharSequence target) {
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public static boolean isPhoneNumber(String phone) {
		boolean isValid = false;
		// Requires a leading 0 followed either by one digit and four space-separated pairs, "01 23
		// 45 67 89", or by nine digits, "0123456789". Mixed spacing such as "0123 45 67 89" fails.
		String expression = "^0(([0-9]{1}([\\s][0-9]{2}){4})|([0-9]{9}))$";
		CharSequence inputStr = phone;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		isValid = matcher.find();
		return isValid;
	}

}
