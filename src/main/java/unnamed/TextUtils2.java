package unnamed;

import java.util.Locale;

/**
 * Name helpers of the personal data forms.
 */
public class TextUtils2 {

	/**
	 * A non-empty text made of the characters InputValidator.isValidText accepts. Null gives false.
	 */
	public static boolean isValidName(String name) {
		return name != null && !name.trim().isEmpty() && InputValidator.isValidText(name);
	}

	/**
	 * Upper-cases the first letter of each word (after a space or a hyphen) and lower-cases the
	 * rest: "jean-PIERRE" gives "Jean-Pierre".
	 */
	public static String toTitleCase(String text) {
		StringBuilder result = new StringBuilder(text.toLowerCase(Locale.getDefault()));
		for (int i = 0; i < result.length(); i++) {
			if (i == 0 || result.charAt(i - 1) == ' ' || result.charAt(i - 1) == '-')
				result.setCharAt(i, Character.toUpperCase(result.charAt(i)));
		}
		return result.toString();
	}
}
