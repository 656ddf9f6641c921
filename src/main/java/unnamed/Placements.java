package unnamed;

import android.view.MotionEvent;

/**
 * Touch controller for movable items: one finger drags the item it went down on, two fingers
 * scale and rotate it. The callback finds the item under a point, gives its current placement,
 * takes the new one and is told which item was picked.
 */
public class Placements<T> {

    public interface Callback<T> {
        T findWidgetAt(Pointer pointer);

        void notifyTransform(T obj, Placement placement);

        boolean applyTouchTransform(T obj, Placement placement, Pointer pointer);

        void selectWidget(T obj, Pointer pointer);
    }

    /**
     * The touch point: the finger, or the middle of two fingers.
     */
    public static class Pointer {
        private float x, y;
        private boolean multiTouch;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        /**
         * True while two fingers are down.
         */
        public boolean isMultiTouch() {
            return multiTouch;
        }
    }

    /**
     * Position, scale and rotation (radians) of an item.
     */
    public static class Placement {
        private float posX, posY, scale = 1, scaleX = 1, scaleY = 1, rotation;

        public void apply(float x, float y, boolean updScale, float scale, boolean updScaleXY,
                          float scaleX, float scaleY, boolean updAngle, float angle) {
            this.posX = x;
            this.posY = y;
            if (updScale) {
                this.scale = scale;
            }
            if (updScaleXY) {
                this.scaleX = scaleX;
                this.scaleY = scaleY;
            }
            if (updAngle) {
                this.rotation = angle;
            }
        }

        public float getPosX() {
            return posX;
        }

        public float getPosY() {
            return posY;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getRotation() {
            return rotation;
        }
    }

    private final Callback<T> callback;
    private final Pointer pointer = new Pointer();
    private final Placement start = new Placement();
    private final Placement placement = new Placement();
    private T selected;
    private float downX, downY, span, downSpan, angle, downAngle;

    public Placements(Callback<T> callback) {
        this.callback = callback;
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                read(event, -1);
                selected = callback.findWidgetAt(pointer);
                callback.selectWidget(selected, pointer);
                begin();
                return selected != null;
            case MotionEvent.ACTION_POINTER_DOWN:
                read(event, -1);
                begin();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                read(event, event.getActionIndex());
                begin();
                break;
            case MotionEvent.ACTION_MOVE:
                read(event, -1);
                if (selected != null) {
                    float scale = pointer.multiTouch && downSpan > 0 ? span / downSpan : 1;
                    placement.apply(start.posX + pointer.x - downX, start.posY + pointer.y - downY,
                            true, start.scale * scale, true, start.scaleX * scale, start.scaleY * scale,
                            true, start.rotation + (pointer.multiTouch ? angle - downAngle : 0));
                    callback.applyTouchTransform(selected, placement, pointer);
                }
                break;
            default:
                selected = null;
                break;
        }
        return true;
    }

    /**
     * Starts a gesture from the item's current placement and the current fingers.
     */
    private void begin() {
        if (selected != null) {
            callback.notifyTransform(selected, start);
        }
        downX = pointer.x;
        downY = pointer.y;
        downSpan = span;
        downAngle = angle;
    }

    /**
     * Reads up to two fingers, leaving out the one at index skip (the finger being lifted).
     */
    private void read(MotionEvent event, int skip) {
        float[] xy = new float[4];
        int n = 0;
        for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
            if (i != skip) {
                xy[2 * n] = event.getX(i);
                xy[2 * n + 1] = event.getY(i);
                n++;
            }
        }
        pointer.multiTouch = n > 1;
        pointer.x = n > 1 ? (xy[0] + xy[2]) / 2 : xy[0];
        pointer.y = n > 1 ? (xy[1] + xy[3]) / 2 : xy[1];
        span = (float) Math.hypot(xy[2] - xy[0], xy[3] - xy[1]);
        angle = (float) Math.atan2(xy[3] - xy[1], xy[2] - xy[0]);
    }
}
