/*
 * Lets the user sketch with a finger or draw a signature, into an offscreen bitmap that onDraw
 * shows. The shape field picks the handler for each touch event. Each handler draws onto the
 * bitmap's canvas and also records a Stroke, with its own path and paint, in SketchHistory, so
 * undoLastStroke can repaint the bitmap from the history. Straight lines and circles are previewed
 * on the screen canvas while dragging and committed to the bitmap on release. The bitmap and its
 * canvas exist only after onSizeChanged, so touch handling, clear and undo need the view to have
 * been sized first.
 */
package com.landevia.econstat.activity.accident.sketch.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.SketchHistory;
import unnamed.Stroke;

public class DrawingView extends View implements Cloneable{

    private Paint strokePaint;
    private Paint shapePaint;
    private Paint eraserPaint;
    private Paint gridPaint;

    /**
     * drawingBitmap holds all committed drawing; tmpBitmap is an optional starting image that is
     * copied into it at each size change.
     */
    private Bitmap drawingBitmap;
    private Bitmap tmpBitmap;

    /**
     * Current tool, as in setCurrentShape: -1 eraser, 1 straight line, 2 free line, 5 circle; any
     * other value makes touches do nothing.
     */
    public int shape;
    /**
     * canDraw gates touch input and previews and gives full opacity in onDraw; display only forces
     * full opacity while drawing is off.
     */
    private boolean canDraw = true;
    private boolean display = false;
    /**
     * True between ACTION_DOWN and ACTION_UP; onDraw draws the line or circle preview only while
     * it is set.
     */
    private boolean drawing =  false;

    private boolean showGrid;

    private SketchHistory history;


    private Canvas canvas;
    /**
     * Latest touch point, and the anchor point: the press point for lines and circles, or the last
     * accepted smoothing point for free lines and erasing.
     */
    private float touchX, touchY;
    private float prevX, prevY;
    private Paint bitmapPaint;
    /**
     * path is the smoothed live path drawn to the bitmap; currentStroke keeps a separate path of
     * raw points, which goes into the history for replay.
     */
    private Path path;
    private Stroke currentStroke;

    /**
     * Gesture measures for free-line strokes, reset on each press and read on release to decide
     * whether the signature listener fires.
     */
    private int moveCount = 0;
    private float travelDistance = 0;
    private float gestureX = 0;
    private float gestureY = 0;

    private static final String TAG = "DrawingView";

    private SignatureListener signatureListener;
    /**
     * Called when a free-line stroke ends that passed the move-count and distance test in
     * handleFreeLineEvent.
     */
    public interface SignatureListener {
        void onSignatureComplete();
    }



    public DrawingView(Context context) {
        super(context);
        this.bitmapPaint = new Paint();
        initPaints();
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bitmapPaint = new Paint();
        initPaints();
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.bitmapPaint = new Paint();
        initPaints();
    }
    /**
     * Takes a starting image at construction; it is copied into the drawing bitmap at the next
     * onSizeChanged.
     */
    public DrawingView(Context context, AttributeSet attrs, int defStyle, Bitmap tmpBitmap) {
        super(context, attrs, defStyle);
        this.bitmapPaint = new Paint();
        initPaints();
        this.tmpBitmap = tmpBitmap;
    }



    public boolean getCanDraw() {
        return canDraw;
    }

    public void setCanDraw(boolean canDraw){
        this.canDraw = canDraw;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean canDisplay){
        display = canDisplay;
    }


    public void setOnSignatureListener(SignatureListener listener) {
        this.signatureListener = listener;
    }





    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);


        // Each size change allocates a new bitmap and replaces earlier drawing, unless a bitmap
        // was given through setTmpBitmap; that one is copied mutable, so the canvas can draw on it.
        if (tmpBitmap != null) {
            // With a starting image the new bitmap takes that image's size, not the view's width
            // and height.
            drawingBitmap = this.tmpBitmap.copy(this.tmpBitmap.getConfig(), true);
        }
        else {
            drawingBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        canvas = new Canvas(drawingBitmap);


        canvas.setBitmap(drawingBitmap);


        // ajout de la couleur blanc unique a la premier drawingBitmap , ce bitmap ne sera jamais defaire
        if (tmpBitmap == null) {
            // Only a new blank bitmap is filled white; a starting image keeps its own pixels.
            canvas.drawColor(getContext().getResources().getColor(android.R.color.white));
            canvas.drawBitmap(drawingBitmap,0,0,bitmapPaint);
        }



        // Every size change also resets the tool to free line (2), whatever setCurrentShape chose
        // before.
        this.shape = 2;
    }


    /**
     * Removes the last stroke from the history, fills the bitmap white and replays the remaining
     * strokes with their saved paints.
     */
    public void undoLastStroke(){
        this.history.undo();
        canvas.drawColor(getContext().getResources().getColor(android.R.color.white));
        canvas.drawBitmap(drawingBitmap, 0, 0, bitmapPaint);
        this.history.draw(canvas);
        invalidate();

    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw the canvas
        if(getCanDraw() || isDisplay()) {
            // An alpha of 102 out of 255 is 40% opacity, dimming the sketch when it can neither be
            // drawn on nor displayed; strokePaint is shared with the drawing handlers, so its
            // alpha is set again on every draw.
            this.strokePaint.setAlpha(255);
        } else {
            this.strokePaint.setAlpha(102);
        }
        canvas.drawBitmap(drawingBitmap, 0, 0, strokePaint);
        if(showGrid){
            this.drawGrid(canvas);
        }
        // Previews are skipped when drawing is off, but the bitmap and the grid are still shown.
        if(!getCanDraw()) {
            return;
        }

        if (drawing) {

            switch (shape) {
                case 1:
                    // on désire dessiner une ligne pour le squelette
                    drawStraightPreview(canvas);
                    break;
                // Free lines are already drawn into the bitmap during ACTION_MOVE, so no preview
                // is needed.
                case 2: // ne rien faire on a deja dessin le path
                    break;
                case 5 :
                    drawCirclePreview(canvas);
                    break;
            }
        }
    }

    /**
     * Initializes the paints and the drawing state
     */
    protected void initPaints(){
        this.showGrid = false;
        this.path = new Path();
        this.history = new SketchHistory();

        this.gridPaint = new Paint( Paint.DITHER_FLAG );
        this.gridPaint.setAntiAlias(true);
        this.gridPaint.setDither(true);
        this.gridPaint.setColor( this.getContext().getResources().getColor(android.R.color.black) );
        // 255 * 0.375 = 95.625, cast to 95, which gives the grid about 37% opacity.
        this.gridPaint.setAlpha( (int)(255 * 0.375) );


        //draw properties
        this.strokePaint = new Paint( Paint.DITHER_FLAG );
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setColor( this.getContext().getResources().getColor(android.R.color.black) );
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth( 5 );

        //draw properties
        this.shapePaint = new Paint( Paint.DITHER_FLAG );
        this.shapePaint.setAntiAlias(true);
        this.shapePaint.setDither(true);
        this.shapePaint.setColor( this.getContext().getResources().getColor(android.R.color.black) );
        this.shapePaint.setStyle(Paint.Style.STROKE);
        this.shapePaint.setStrokeJoin(Paint.Join.ROUND);
        this.shapePaint.setStrokeCap(Paint.Cap.ROUND);
        this.shapePaint.setStrokeWidth( 5 );

        this.eraserPaint = new Paint( Paint.DITHER_FLAG );
        this.eraserPaint.setAntiAlias(true);
        this.eraserPaint.setDither(true);
        this.eraserPaint.setColor( this.getContext().getResources().getColor(android.R.color.white));
        this.eraserPaint.setStyle(Paint.Style.STROKE);
        this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        this.eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // The eraser paints white 20 px wide, so erasing means painting the background colour over
        // earlier strokes.
        this.eraserPaint.setStrokeWidth( 20 );

    }


    /**
     *
     * @param shape
     * -1 for erase
     * 1 for draw straight line
     * 2 for draw free line
     * 5 for draw circle
     */
    public void setCurrentShape(int shape){
        // Changing the tool drops any unfinished live path.
        this.shape = shape;
        this.resetPath();
    }

    public int getCurrentShape() {
        return this.shape;
    }

    public void resetPath(){
        path = new Path();
    }

    /**
     * Fills the bitmap white, empties the history and resets the path, so undo has nothing left to
     * restore.
     */
    public void clear(){
        canvas.drawColor(getContext().getResources().getColor(android.R.color.white));
        canvas.drawBitmap(drawingBitmap,0, 0, bitmapPaint);
        this.history.clear();
        this.resetPath();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();

        // Returning false while drawing is off leaves the event unconsumed; the coordinates above
        // are still updated.
        if(!getCanDraw()) {
            return false;
        }
        switch (shape){
            case -1:
                handleEraseEvent(event);
                break;
            case 1:
                handleLineEvent(event);
                break;
            case 2:
                handleFreeLineEvent(event);
                break;
            case 5 :
                handleCircleEvent(event);
                break;
        }

        return true;
    }


    // draw line preview
    private void drawStraightPreview(Canvas canvas) {
        // Movements under 4 px on both axes draw nothing: from (10,10) to (12,13), dx 2 and dy 3
        // give no preview, while (14,10) gives dx 4 and draws it.
        final float dx = Math.abs( touchX - prevX );
        final float dy = Math.abs( touchY - prevY );
        if ( dx >= 4 || dy >= 4 ) {
            canvas.drawLine(prevX, prevY, touchX, touchY, strokePaint);
        }
    }

    public void drawGrid(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Lines are drawn every 60 px starting at 0: a width of 200 gives vertical lines at 0, 60,
        // 120 and 180.
        int gridSpacing = 60;
        for (int i = 0; i <= width; i += gridSpacing) {
            canvas.drawLine(i, 0, i, height, gridPaint);
        }
        for (int i = 0; i <= height; i += gridSpacing) {
            canvas.drawLine(0, i, width, i, gridPaint);
        }


    }


    //start line
    private void handleLineEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                prevX = touchX;
                prevY = touchY;
                invalidate();
                this.currentStroke = new Stroke();
                this.currentStroke.paint = strokePaint;
                this.currentStroke.path = new Path();
                this.currentStroke.path.moveTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // The committed line uses shapePaint, whose alpha onDraw never changes, while the
                // history stroke keeps strokePaint for replay.
                canvas.drawLine(prevX, prevY, touchX, touchY, shapePaint);
                invalidate();
                this.currentStroke.path.lineTo(touchX,touchY);
                this.history.addStroke( this.currentStroke );
                break;
        }
    }

    // eraser
    private void handleEraseEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                prevX = touchX;
                prevY = touchY;
                path.reset();
                path.moveTo(touchX, touchY);
                this.currentStroke = new Stroke();
                this.currentStroke.paint = eraserPaint;
                this.currentStroke.path = new Path();
                this.currentStroke.path.moveTo(touchX, touchY);
                this.currentStroke.path.lineTo(touchX,touchY);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = Math.abs( touchX - prevX );
                final float dy = Math.abs( touchY - prevY );
                if ( dx >= 4 || dy >= 4 ) {
                    // Curves to the midpoint of the previous and current points, using the
                    // previous point as control; jitter under 4 px on both axes is ignored.
                    path.quadTo( prevX, prevY, (touchX + prevX)/2, (touchY + prevY)/2 );
                    prevX = touchX;
                    prevY = touchY;
                }
                // Each move stamps a white circle outline of radius 20 at the finger, so the area
                // under it is erased at once, before the path is drawn on release.
                canvas.drawCircle( touchX, touchY, 20, eraserPaint );
                invalidate();
                this.currentStroke.path.lineTo(touchX,touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // The live path and the raw-point path both end at the last accepted anchor.
                path.lineTo(prevX, prevY);
                canvas.drawPath(path, eraserPaint );
                this.currentStroke.path.lineTo(prevX,prevY);
                this.history.addStroke( this.currentStroke );
                path.reset();
                invalidate();
                break;
        }
    }

    private void handleFreeLineEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                prevX = touchX;
                prevY = touchY;
                this.path.reset();
                this.path.moveTo(touchX, touchY);
                this.currentStroke = new Stroke();
                this.currentStroke.paint = this.strokePaint;
                this.currentStroke.path = new Path();
                this.currentStroke.path.moveTo(touchX, touchY);
                this.currentStroke.path.lineTo(touchX,touchY);
                invalidate();

                // Initialize gesture tracking
                gestureX = event.getX();
                gestureY = event.getY();
                moveCount = 0;
                travelDistance = 0;

                break;
            case MotionEvent.ACTION_MOVE:
                // moveCount counts every move event, including those under the 4 px threshold.
                moveCount++;
                final float dx = Math.abs( touchX - prevX );
                final float dy = Math.abs( touchY - prevY );
                if ( dx >= 4 || dy >= 4 ) {
                    // Quadratic smoothing: from prev (0,0) to touch (10,4), the curve uses (0,0)
                    // as control and ends at the midpoint (5,2), and the anchor then moves to
                    // (10,4).
                    path.quadTo( prevX, prevY, (touchX + prevX)/2, (touchY + prevY)/2 );
                    prevX = touchX;
                    prevY = touchY;
                }
                // The whole live path is redrawn onto the bitmap on each move, so the stroke
                // appears while the finger is still moving.
                canvas.drawPath( path, strokePaint );
                // ajout des nouveaux point

                this.currentStroke.path.lineTo(touchX,touchY);
                // redessine tout meme si le dessin actuel n'a pas encore ete ajoute
                invalidate();
                // accumulate the travelled distance
                float dist_x = event.getX() - gestureX;
                float dist_y = event.getY() - gestureY;
                // Distances between consecutive event points are summed, so this measures path
                // length, not the straight-line distance from the start.
                travelDistance += Math.sqrt( dist_x * dist_x + dist_y * dist_y );

                // Update mouse event coordinates
                gestureX = event.getX();
                gestureY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;

                path.lineTo(prevX, prevY);
                canvas.drawPath(path, shapePaint);
                this.currentStroke.path.lineTo(prevX,prevY);
                this.history.addStroke( this.currentStroke );
                path.reset();
                invalidate();
                // Detect signature based on distance and move count
                if (signatureListener != null && moveCount > 5 && travelDistance > 50) {
                    signatureListener.onSignatureComplete();
                }
                break;
        }
    }

    private void drawCirclePreview(Canvas canvas) {
        // The radius is the distance from the press point to the finger: a press at (0,0) with the
        // finger at (3,4) gives radius 5.
        canvas.drawCircle(prevX, prevY, distance(prevX, prevY, touchX, touchY), strokePaint);
    }

    // circle
    private void handleCircleEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                prevX = touchX;
                prevY = touchY;
                invalidate();
                this.currentStroke = new Stroke();
                this.currentStroke.paint = strokePaint;
                this.currentStroke.path = new Path();
                this.currentStroke.path.moveTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                canvas.drawCircle(prevX, prevY, distance(prevX, prevY, touchX, touchY), shapePaint);
                invalidate();
                // The history stroke stores the circle as a counter-clockwise path with the same
                // centre and radius, so an undo replay redraws it.
                this.currentStroke.path.addCircle(prevX, prevY, distance(prevX, prevY, touchX, touchY), Path.Direction.CCW);
                this.history.addStroke( this.currentStroke );
                break;
        }
    }

    protected float distance(float x1,float y1,float x2, float y2){
        // Euclidean distance between the two points.
        return  (float)Math.sqrt( ( Math.pow((x1-x2),2) + Math.pow((y1-y2),2) ) );
    }


    public void setShowGrid(boolean showGrid){
        this.showGrid = showGrid;
    }

    public void setDrawDefautLines(boolean bool){

    }

    public void setTmpBitmap(Bitmap tmpBitmap) {
        // Takes effect only at the next onSizeChanged, which copies it into the drawing bitmap.
        this.tmpBitmap = tmpBitmap;
    }

    /**
     * Returns the live bitmap field itself, so later drawing changes what callers hold.
     */
    public Bitmap getDrawingBitmap() {
        return drawingBitmap;
    }


    /**
     * The class does not override clone, so Object.clone makes a shallow field copy that shares
     * the bitmap, canvas, paints and history with this view.
     */
    public DrawingView copy() throws CloneNotSupportedException {
        return  (DrawingView) clone();
    }

}
