/*
 * Keeps the strokes of a sketch in drawing order with undo: undo moves the latest stroke to a
 * separate list and deactivates it, and draw paints the remaining strokes in order onto a canvas.
 */
package unnamed;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SketchHistory {

    private List<Stroke> strokes = Collections.synchronizedList(new ArrayList<Stroke>());
    private List<Stroke> undoneStrokes = Collections.synchronizedList(new ArrayList<Stroke>());

    public void addStroke(Stroke stroke) {
        // Adding a new stroke discards every undone stroke.
        this.undoneStrokes.clear();
        this.strokes.add(stroke);
    }

    public void clear() {
        this.undoneStrokes.clear();
        this.strokes.clear();
    }

    public void undo() {
        int max = this.strokeCount();
        if (max > 0) {
            // With three strokes, max is 3 and index 2 holds the latest stroke.
            Stroke stroke = this.strokes.get(max - 1);
            this.strokes.remove(max - 1);
            stroke.deactivate();
            this.undoneStrokes.add(stroke);
        }
    }

    public int strokeCount() {
        // Counts the strokes through an array snapshot.
        return this.strokes.toArray().length;
    }

    public void draw(Canvas canvas) {
        if (this.strokes != null) {
            // Iterating a synchronized list needs its own lock, or a concurrent add or undo could
            // throw ConcurrentModificationException.
            synchronized (this.strokes) {
                for (Stroke stroke : strokes)
                    stroke.draw(canvas);
            }
        }

    }

}
