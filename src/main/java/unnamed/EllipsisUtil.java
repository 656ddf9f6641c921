/*
 * Shortens text to exactly maxCharacters by keeping the head and endCharacters of the tail around
 * "..."; with max 8 and end 2, "abcdefghij" becomes "abc...ij".
 */
package unnamed;

public class EllipsisUtil
{
	public static String ellipsizeMiddle(String text, int maxCharacters, int endCharacters)
	{
		if (maxCharacters < 3) throw new IllegalArgumentException("maxCharacters must be at least 3 because the ellipsis already take up 3 characters");

		// Only bother if at least maxCharacters long
		if (text != null && text.length() >= maxCharacters)
		{
			String start = text.substring(0, maxCharacters - 3 - endCharacters);
			String end = text.substring(text.length() - endCharacters);
			return start + "..." + end;
		}
		else
		{
			return text;
		}
	}
}
