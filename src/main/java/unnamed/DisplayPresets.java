/*
 * Builds three crouton Style presets once, in the static initializer, so every caller shares the
 * same objects; the red one stays on screen longest.
 */
package unnamed;

import android.graphics.Color;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

public class DisplayPresets
{
	/**
	 * Final, but filled only by the static block below, which runs before any outside code can
	 * read them.
	 */
	public static final Style redOptions, blackOptions;
	private static final Style greenOptions;

	static
	{
		// Each preset copies Style.ALERT and overrides only the background colour and
		// duration, given in milliseconds.
		redOptions = new Style.Builder(Style.ALERT)
			.setBackgroundColorValue(0xFFFF4444)
			.setConfiguration(new Configuration.Builder()
				.setDuration(5 * 1000) // 5 secondes
				.build())
			.build();

		blackOptions = new Style.Builder(Style.ALERT)
			.setBackgroundColorValue(Color.BLACK)
			.setConfiguration(new Configuration.Builder()
				.setDuration(3 * 1000) // 3 secondes
				.build())
			.build();

		greenOptions = new Style.Builder(Style.ALERT)
			.setBackgroundColorValue(0xFF99CC00)
			.setConfiguration(new Configuration.Builder()
				.setDuration(3 * 1000) // 3 secondes
				.build())
			.build();
	}
}
