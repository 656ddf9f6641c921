/*
 * Models one movable bitmap on a drawing canvas, with a centre, per-axis scale, rotation in
 * radians and an optional caption. tryPlace is the single step that commits a placement: rescale,
 * centerBitmap and placeFrom each work out a centre and scale and pass them to it, and it accepts
 * only rectangles inside the screen size last read. draw then renders from the stored edges,
 * optionally inside a framed copy of the bitmap, and records the drawn rectangle in bounds for
 * containsPoint.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.landevia.econstat.R;

public class SketchItem {
	
	public enum ItemType {
		VEHICLE_A,
		VEHICLE_B,
		VEHICLE_ACCIDENT,
		ARROW_A,
		ARROW_B,
		PANEL,
		NAME
	}
	
	/**
	 * Static, so all items share it: each rescale advances it by 0.1 and wraps it to 0.15 once it
	 * passes 0.7, spreading default x positions across the screen.
	 */
	private static float scaleStep = 0.1f;
	//source bitmap
	private Bitmap sourceBitmap;
	//générated bitmap
	private Bitmap renderedBitmap = null;
	/**
	 * Rectangle last drawn; null until the first draw, so containsPoint needs a prior draw.
	 */
	private RectF bounds = null;
	
	// position relative au top left de canvas (center du bitmap)
	private float posX = 0.f;
	private float posY = 0.f;

	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private float rotation = 0.0f; // in radians
	
	/**
	 * Edges of the accepted rectangle, set only by tryPlace; draw derives its centre and caption
	 * positions from them.
	 */
	private float left = 0, top = 0 , right = 0 , bottom = 0;

	private String text;
	//position 1,2 is slant sens montre/inverse
	private int textPosition = -1;
		
	private int layer = 0;
	
	/**
	 * When true, draw wraps the source in a framed, enlarged copy.
	 */
	private Boolean sketched = false;
	
	/**
	 * When false, tryPlace checks bounds with the given scale but leaves the stored scale
	 * unchanged.
	 */
	private Boolean keepScale = true;
	
	private Boolean rotationEnabled = true;
	
	/**
	 * Compared with the session's sketch step in draw to choose full or reduced opacity.
	 */
	private int mode = -1;
	
	private ItemType type = null;
	
	private int order = 0;

	private SketchItem () {
		

		
	}
	
	/**
	 * Filled by readScreenSize, which rescale and centerBitmap call; placeFrom does not, so it
	 * checks against the size last read.
	 */
	private int screenWidth  = 0;
	private int screenHeight = 0;
	
	public SketchItem (Context context, Bitmap bitmap){
		this();
		setSourceBitmap(bitmap);
		this.context  = context;
	}
	
	public SketchItem (Context context, Bitmap bitmap, String text, int textPosition, int layer) {
		this(); 
		setSourceBitmap(bitmap);
		setText(text);
		setLayer(layer);
		this.context  = context;
		
		// only 1 to 4 are accepted, anything else keeps the default (below the bitmap)
		if(textPosition == 1) {
			this.textPosition = 1;
		}
		
		if(textPosition == 2) {
			this.textPosition = 2;
		}
		
		if(textPosition == 4) {
			this.textPosition = 4;
		}
		
		if(textPosition == 3) {
			this.textPosition = 3;
		}
	
	}
	

	/**
	 * Re-runs placement at the current scale and rotation from the stored centre; an axis at 0
	 * falls back to screenWidth times the advanced scaleStep for x and mid-height for y. Example:
	 * screen 1080x1920, both 0, scaleStep 0.1 becoming 0.2 gives x 216 and y 960.
	 */
	public void rescale(Resources resources) {
		
		readScreenSize(resources);
		
		scaleStep += 0.1f;
		
		float scaleX = this.scaleX;
		float scaleY = this.scaleY;
		float rotation = this.rotation;
		
		// Until the next draw, the unframed source is the rendered bitmap. tryPlace sizes from the
		// source either way.
		renderedBitmap = sourceBitmap;
		
		if(scaleStep > 0.7f) {
			scaleStep = 0.15f;
		}
		
		float px = this.posX;
		float py = this.posY;
		if(px == 0) px = screenWidth * scaleStep;
		if(py == 0) py = screenHeight * 0.5f;
		
		tryPlace(px, py, scaleX, scaleY, rotation);
	}
	
	/**
	 * Sizes from the bitmap argument, not the source, and assigns posX and posY before tryPlace,
	 * so they keep the new values even when tryPlace rejects them. Example: screen 1080x1920,
	 * bitmap 200x100, bitmapTop 0 gives posX 490 and posY 935; a non-zero bitmapTop scales the
	 * screen width first.
	 */
	public void centerBitmap(Resources resources, Bitmap bitmap, float bitmapTop) {
		
		readScreenSize(resources);
		
		// Nothing happens without a source bitmap, since tryPlace sizes from it.
		if(sourceBitmap != null) {
		
			float halfWidth = bitmap.getWidth() / 2.0f;
			float halfHeight = bitmap.getHeight() / 2.0f;
			
			if(bitmapTop == 0){
				this.posX = (screenWidth - halfWidth) / 2;
				this.posY = (screenHeight - halfHeight) / 2;
			} else {
				this.posX = ((screenWidth*bitmapTop) - halfWidth)/2;
				this.posY = (screenHeight - halfHeight) / 2;
			}
			
			float px = this.posX;
			float py = this.posY;
			// Same zero fallback as rescale, taken when a computed centre is exactly 0.
			if(px == 0) px = screenWidth * scaleStep;
			if(py == 0) py = screenHeight * 0.5f;
			tryPlace(px, py, scaleX, scaleY, rotation);
		}
	}
	
	private void readScreenSize (Resources resources) {
		
		DisplayMetrics metrics = resources.getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
	
	/**
	 * Applies a stored placement and returns tryPlace's result. replace keeps this item's current
	 * centre and takes only scale and rotation from p. If mode and view share any bit, separate x
	 * and y scales are used; otherwise p's single scale applies to both axes.
	 */
	public boolean placeFrom(Placements.Placement p, int mode, int view, boolean replace) {
		
		float px = p.getPosX();
		float py = p.getPosY();
		if(replace){
			px = this.posX;
			py = this.posY;
		}
		float scaleX = (mode&view)!=0?p.getScaleX():p.getScale();
		float scaleY = (mode&view)!=0?p.getScaleY():p.getScale();
		return this.tryPlace(px, py, scaleX, scaleY, p.getRotation());
	}
	
	private Context context;
	
	/**
	 * Accepts only if the scaled rectangle of the unframed source stays inside the screen size last
	 * read. Example: screen 1080 wide, source 200 wide, scale 1, centre 540 gives left 440 and right
	 * 640, which is accepted.
	 */
	private boolean tryPlace(float centerX, float centerY, float scaleX, float scaleY, float rotation) {
				
		float halfWidth = sourceBitmap.getWidth() / 2.0f;
		float halfHeight = sourceBitmap.getHeight() / 2.0f;
		halfWidth *= scaleX;
		halfHeight *= scaleY;
		
		float left = centerX - halfWidth;
		float top = centerY - halfHeight;
		float right = centerX + halfWidth;
		float bottom = centerY + halfHeight;
		
		// Strictly inside: an edge at -1 or lower, or reaching the screen width or height, fails
		// and leaves all state untouched.
		if (left <= -1 || top <= -1 || right >= screenWidth || bottom >= screenHeight) {
			return false;
		}
		
		this.posX = centerX;
		this.posY = centerY;
		
		// Rotation and the four edges below are stored whether or not the scale is kept.
		if(keepScale) {
			this.scaleX = scaleX;
			this.scaleY = scaleY;
		}
				
		this.rotation = rotation;
		
		this.left = left;
		this.top = top;
		
		this.right = right;
		this.bottom = bottom;
		
		return true;
	}

	public boolean containsPoint(float x, float y) {
		// Coordinates are truncated to int before the test.
		return bounds.contains((int)x, (int)y);
	}

	
	/**
	 * Returns a new bitmap a third larger on each axis by integer division, filled with the
	 * selection colour, with bmp centred and a border line on each edge. Example: 200x120 gives
	 * 266x160 with bmp at (33, 20).
	 */
	Bitmap createSketchedBitmap(Bitmap bmp){
		Bitmap result = null;
		
		int borderWidth = context.getResources().getInteger(R.integer.thickness_line_sketch);
		
		 int width = bmp.getWidth()+(bmp.getWidth()/3);
		 int height = bmp.getHeight()+(bmp.getHeight()/3);
		 
		 result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
		 
		 int left = (width/2) - (bmp.getWidth()/2);
		 int top = (height/2) - (bmp.getHeight()/2);
		 
		 //draw on result
		 Canvas canvas = new Canvas(result);
		 
		 //paints
		 Paint borderPaint = new Paint();
		 borderPaint.setColor(context.getResources().getColor(R.color.color_selector_line_item_sketch));
		 borderPaint.setStrokeWidth(borderWidth);
		 
		 canvas.drawColor(context.getResources().getColor(R.color.color_selector_item_sketch));
		 
		 canvas.drawBitmap(bmp, left, top, null);
		 
		 //top
		 canvas.drawLine(0, 0, result.getWidth(), 0, borderPaint);

		 //bottom
		 canvas.drawLine(0, result.getHeight()-1, result.getWidth(), result.getHeight()-1, borderPaint);
		 
		 //left
		 canvas.drawLine(0, 0, 0 , result.getHeight(), borderPaint);
		 //right
		 canvas.drawLine(result.getWidth()-1, 0, result.getWidth()-1 , result.getHeight(), borderPaint);
			
		return result;
	}
	
	public void draw(Canvas canvas) {
		if (sourceBitmap == null) return;

		// A new Paint per draw, so the alpha and text size set below affect only this item.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setTextAlign(Paint.Align.CENTER);
		
		float centerX = (this.right + this.left)/2;
		float centerY = (this.bottom + this.top)/2;
		
		canvas.save();
		
		// Rotates the canvas about the centre of the stored edges; canvas.restore at the end
		// undoes it before the next item draws.
		if(rotationEnabled) {
			canvas.translate(centerX, centerY);
			canvas.rotate(getRotationDegrees());
			canvas.translate(-centerX, -centerY);
		}
		
		float left = this.left;
		float top = this.top;
		float right = this.right;
		float bottom = this.bottom;
		
		// The framed bitmap is rebuilt on every draw. The edges are shifted back by the scaled
		// margin so the source part stays over the placed rectangle. Widths use scaleX, heights scaleY.
		if(sketched) {
			renderedBitmap = createSketchedBitmap(sourceBitmap);
			
			// Example: a 200-wide source framed to 266 gives dLeft 33, so at scaleX 1.5 the drawn
			// left edge moves 49.5 px left.
			float dLeft = (renderedBitmap.getWidth() / 2.0f) - (sourceBitmap.getWidth() / 2.0f);
	        float dTop = (renderedBitmap.getHeight() / 2.0f) - (sourceBitmap.getHeight() / 2.0f);
	        	left = this.left - (dLeft*this.scaleX);
	        	top  = this.top  - (dTop*this.scaleY);
	        	right = this.right - (dLeft*this.scaleX);
	        	bottom = this.bottom - (dTop*this.scaleY);
		} else {
			renderedBitmap = this.sourceBitmap;
		}
		
		// Read on every draw, so a change of the session's step changes opacity on the next
		// redraw.
		int m = ReportSession.getInstance().getSketchStep();
		
		// items whose mode differs from the session's sketch step are drawn translucent, unless the step is 5
		if(this.getMode() != m && m != 5) {
			// 102 of 255 is 40% opacity.
			paint.setAlpha(102);
		} else {
			paint.setAlpha(255);
		}
		
		//bitmap 
		this.bounds = new RectF(
				left, top,
				(left + (renderedBitmap.getWidth() * this.scaleX)), 
				(top + (renderedBitmap.getHeight() * this.scaleY))
		);
		
		// Scales the whole rendered bitmap into bounds, whose width is the rendered width times
		// scaleX, so a framed bitmap covers more than the placed rectangle.
		canvas.drawBitmap(renderedBitmap, null, this.bounds, paint);
		
		if(this.text != null) {
			int length = this.text.length();
			
			// Text size follows the horizontal scale: 30 px at scale 1.
			paint.setTextSize(30 * this.scaleX);
			
			int x = 10;
			int y = 10;
			
			// textPosition
			
			// -1 below bitmap
			//  1 left slanted
			//  2 right slanted
			//  3 above bitmap
			//  4 below bitmap
			
			if (this.textPosition < 0) {
				// With centre alignment x is the text's centre; length counts characters, not
				// pixels. Example: left 440, right 640, 6 characters gives x 537, and y is bottom
				// plus 20 times scaleX plus 7.
				x = (int) (right - ((right - left) / 2) - (length / 2.0f));
				y = (int) bottom + (int) (20 * this.scaleX);
				y = y + 7;
			} else {
				// textPosition is only -1 or 1 to 4, so x and y never keep their initial 10.
				switch(this.textPosition){
					case 1:
						x = (int) (left - length);
						y = (int) bottom;
						break;
						
					case 2:
						// Case 2 anchors at the scaled bottom-right corner of the rendered bitmap,
						// shifted left by the character count.
						x = (int) left + (int)(renderedBitmap.getWidth() * this.scaleX) - length;
						y = (int) top + (int)(renderedBitmap.getHeight() * this.scaleY);
						break;
						
					case 3:
						x = (int) (right - ((right - left) / 2) - (length / 2.0f));
						y = (int) top - (int) (20 * this.scaleX);
						break;
						
					case 4:
						x = (int) (right - ((right - left) / 2) - (length / 2.0f));
						y = (int) bottom + (int) ((20 * this.scaleX));
						break;
				}
			}
			
			canvas.drawText(this.text, x, y, paint);
		}
		
		canvas.restore();
	}

	private float getRotationDegrees() {
		// Radians to degrees: π/2 gives 90.
		return (rotation*180.f) / ((float)Math.PI);
	}
	
	//getters - setters

	public float getPosX() {
		return posX;
	}
	
	public float getPosY() {
		return posY;
	}
	

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}
	
	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public void setSourceBitmap(Bitmap sourceBitmap) {
		this.sourceBitmap = sourceBitmap;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public Boolean getSketched() {
		return sketched;
	}

	public void setSketched(Boolean sketched) {
		this.sketched = sketched;
	}

	public void setKeepScale(Boolean keepScale) {
		this.keepScale = keepScale;
	}

	public void setRotationEnabled(Boolean rotationEnabled) {
		this.rotationEnabled = rotationEnabled;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public ItemType getType() {
		return type;
	}

	public void setType(ItemType type) {
		this.type = type;
	}

	public void setOrder(int order) {
		this.order = order;
	}

}
