package unnamed;

public class TextUtil
{
	/**
	 * Cette fonction retourne une nouvelle instance de String dans laquelle on a
	 * enlevé tous les espaces du string original.
	 *
	 * @param text
	 * @return newString
	 */
	public static String removeSpaces(String text)
	{
		if (text != null)
		{
			// trim() strips leading and trailing whitespace, but inside the text only ' ' is
			// removed; tabs and newlines stay.
			return text.trim().replaceAll(" ", "");
		}

		return null;
	}

	public static String truncate(String text, int maxLength)
	{
		if (text == null) return null;

		// A maxLength at or above the length returns text unchanged.
		return (text.length() > maxLength)?(text.substring(0, maxLength)):(text);
	}
}
