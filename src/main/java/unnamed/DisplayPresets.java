package unnamed;

import android.graphics.Color;

public class DisplayPresets
{
	public static final DisplayOptions redOptions, blackOptions;
	private static final DisplayOptions greenOptions;

	static
	{
		// Each preset copies DisplayOptions.defaults and overrides only the background colour and
		// duration, given in milliseconds.
		redOptions = new DisplayOptions.Builder(DisplayOptions.defaults)
			.setBackgroundColor(0xFFFF4444)
			.setConfig(new DisplayConfig.Builder()
				.setDuration(5 * 1000) // 5 secondes
				.build())
			.build();

		blackOptions = new DisplayOptions.Builder(DisplayOptions.defaults)
			.setBackgroundColor(Color.BLACK)
			.setConfig(new DisplayConfig.Builder()
				.setDuration(3 * 1000) // 3 secondes
				.build())
			.build();

		greenOptions = new DisplayOptions.Builder(DisplayOptions.defaults)
			.setBackgroundColor(0xFF99CC00)
			.setConfig(new DisplayConfig.Builder()
				.setDuration(3 * 1000) // 3 secondes
				.build())
			.build();
	}
}
