/*
 * Normalizes a plate by stripping dashes and whitespace. When the stripped text is not four
 * characters long, it puts separators around the run from the first to the last matching digit or
 * letter, then upper-cases the result. A plate left unchanged is returned as given, still with its
 * dashes and spaces, only upper-cased.
 */
package unnamed;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class PlateFormatter
{
	public static String formatPlate(String plate)
	{
		if (plate == null) throw new NullPointerException();

		String plateNumberWithoutWhiteSpace = StringUtils.deleteWhitespace(plate.replaceAll("-", ""));

		// An empty stripped string skips every check, which matters because startsWithDigit reads
		// charAt(0).
		if (plateNumberWithoutWhiteSpace.length() > 0)
		{
			int firstPosToAdd = 0;

			int secondPosToAdd = 0;

			boolean weDoNotNeedToMutateTheString = false, doNotAddDash = false;

			/**
			 * On modifie le string avec des tirets s'il n'y a pas d'espaces.
			 */
			final boolean startsWithNumber = startsWithDigit(plateNumberWithoutWhiteSpace);

			if (startsWithNumber)
			{
				// Four characters are kept as they are; any other length is reformatted, since no
				// whitespace is left at this point.
				if (plateNumberWithoutWhiteSpace.length() == 4) weDoNotNeedToMutateTheString = true;
				else weDoNotNeedToMutateTheString = StringUtils.containsWhitespace(plateNumberWithoutWhiteSpace);
			}
			else
			{
				if (plateNumberWithoutWhiteSpace.length() == 4 && !(StringUtils.containsWhitespace(plateNumberWithoutWhiteSpace)))
				{
					weDoNotNeedToMutateTheString = true;
				}
				else
				{
					// A plate that ends in two letters gets dashes, e.g. AB123CD becomes
					// AB-123-CD; otherwise it gets spaces, e.g. AB123C becomes AB 123 C.
					if (plateNumberWithoutWhiteSpace.length() > 1 && Character.isLetter(plateNumberWithoutWhiteSpace.charAt(plateNumberWithoutWhiteSpace.length() - 1)) && Character.isLetter(plateNumberWithoutWhiteSpace.charAt(plateNumberWithoutWhiteSpace.length() - 2)))
					{
						weDoNotNeedToMutateTheString = StringUtils.contains(plateNumberWithoutWhiteSpace, "-");
					}
					else
					{
						doNotAddDash = true;
						weDoNotNeedToMutateTheString = !(StringUtils.containsWhitespace(plateNumberWithoutWhiteSpace)) && StringUtils.contains(plateNumberWithoutWhiteSpace, " ");
					}
				}
			}

			if (!weDoNotNeedToMutateTheString)
			{
				{
					boolean isFirst = true;

					for (int i = 0; i < plateNumberWithoutWhiteSpace.length(); i++)
					{
						if (startsWithNumber)
						{
							// When the plate starts with a digit, separators go before the first
							// and after the last letter that is not the final character, e.g.
							// 1234AB56 becomes 1234 AB 56.
							if (Character.isLetter(plateNumberWithoutWhiteSpace.charAt(i)) && (i < plateNumberWithoutWhiteSpace.length() - 1))
							{
								if (isFirst)
								{
									firstPosToAdd = i;
									isFirst = false;
								}
								else secondPosToAdd = i;
							}
						}
						else
						{
							if (Character.isDigit(plateNumberWithoutWhiteSpace.charAt(i)))
							{
								if (isFirst)
								{
									firstPosToAdd = i;
									isFirst = false;
								}
								else secondPosToAdd = i;
							}
						}
					}
				}
				// With a single match the separators bracket that one character. When nothing
				// matched, both positions stay 0 and the plate is returned as given, upper-cased.
				if (secondPosToAdd == 0) secondPosToAdd = firstPosToAdd;
				if (firstPosToAdd > 0 && secondPosToAdd > 0)
				{
					String stringToAdd = !startsWithNumber ? "-" : " ";
					if (doNotAddDash) stringToAdd = " ";
					plate =
						plateNumberWithoutWhiteSpace.substring(0, firstPosToAdd) +
							stringToAdd +
							plateNumberWithoutWhiteSpace.substring(firstPosToAdd, secondPosToAdd + 1) +
							stringToAdd +
							plateNumberWithoutWhiteSpace.substring(secondPosToAdd + 1, plateNumberWithoutWhiteSpace.length());
				}
			}
		}

		return plate.toUpperCase(Locale.getDefault());
	}

	private static boolean startsWithDigit(String plate)
	{
		return (Character.isDigit(plate.charAt(0)));
	}
}
