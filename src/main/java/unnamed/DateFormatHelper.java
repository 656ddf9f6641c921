/*
 * Hands out one shared helper, created lazily on the first getInstance call, whose file-name and
 * timestamp SimpleDateFormat objects come back as the same instances on every call.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatHelper
{
	private static DateFormatHelper instance = null;

	/**
	 * Read once when the class loads, so a later change of the default locale does not reach these
	 * formats.
	 */
	private static Locale locale = Locale.getDefault();

	private SimpleDateFormat fileNameFormat = new SimpleDateFormat("dd_MM_yy_HH_mm", locale);
	private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);

	private DateFormatHelper()
	{
	}

	public static DateFormatHelper getInstance()
	{
		if (instance == null) instance = new DateFormatHelper();
		return instance;
	}

	public SimpleDateFormat getFileNameFormat()
	{
		return fileNameFormat;
	}

	public SimpleDateFormat getTimestampFormat()
	{
		return timestampFormat;
	}
}
