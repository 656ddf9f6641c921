/*
 * True only for a non-empty array whose values are all zero.
 */
package unnamed;

public abstract class IntArrayUtil
{
	public static boolean isAllZero(int[] values)
	{
		if (values.length < 1) return false;

		for (int value : values)
		{
			if (value != 0) return false;
		}

		return true;
	}
}
