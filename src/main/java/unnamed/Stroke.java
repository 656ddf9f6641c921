/*
 * Pairs a path with its paint and draws that path onto a given canvas.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Stroke {

	public Path path;
	public Paint paint;
	
	public void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}
	
	public void deactivate() {
	}
}
