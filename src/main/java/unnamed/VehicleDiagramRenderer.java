/*
 * Draws two vehicle bitmaps, A and B, onto one square transparent canvas so that they meet at its
 * centre, each turned and shifted by a slot id and a vehicle type, then crops the canvas to the
 * box both vehicles cover. renderDiagram sizes the canvas. drawVehicle then places each vehicle
 * and stores its bitmap, top-left corner and angle in static fields. renderDiagram reads those
 * fields afterwards to work out the crop, so both drawVehicle calls must come first. Bounding
 * boxes come from getBoundingRect, which rotates a bitmap's four corners about its centre.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.landevia.econstat.R;

public class VehicleDiagramRenderer
{
	/**
	 * Set by drawVehicle and read back by renderDiagram for the crop; they hold the values of the
	 * latest render.
	 */
	private static Bitmap vehicleBitmapA;
	private static Bitmap vehicleBitmapB;
	private static int vehicleAX, vehicleAY, vehicleBX, vehicleBY;
	private static float vehicleAngleA, vehicleAngleB;

	/**
	 * Each slot array is indexed by vehicleType 0 to 2, the same indexes loadVehicleBitmap maps to
	 * its three drawables. Values are fractions of the bitmap width (X) or height (Y).
	 */
	private static final float[] slot1XOffset = {0.01f, 0.12f, 0.01f};
	private static final float[] slot2XOffset = {0.01f, 0.12f, 0.01f};
	private static final float[] slot3XOffset = {0.01f, 0.12f, 0f};
	private static final float[] slot4XOffset = {0.01f, 0.12f, 0f};
	private static final float[] slot5XOffset = {0.01f, 0.12f, 0f};
	private static final float[] slot6XOffset = {0.01f, 0.12f, 0f};
	private static final float[] slot7XOffset = {0.13f, 0f, 0.04f};
	private static final float[] slot8XOffset = {-0.03f, -0.04f, -0.02f};
	private static final float[] slot9XOffset = {0.13f, 0f, 0.04f};
	private static final float[] slot10XOffset = {0.10f, 0f, 0.08f};
	private static final float[] slot11XOffset = {0f, -0.04f, -0.01f};
	private static final float[] slot12XOffset = {0.10f, 0f, 0.08f};

	private static final float[] slot1YOffset = {-0.31f, -0.36f, -0.34f};
	private static final float[] slot2YOffset = {0.31f, 0.36f, 0.34f};
	private static final float[] slot3YOffset = {0.03f, 0.04f, -0.05f};
	private static final float[] slot4YOffset = {-0.03f, -0.04f, 0.05f};
	private static final float[] slot5YOffset = {0.33f, 0.41f, 0.31f};
	private static final float[] slot6YOffset = {-0.33f, -0.41f, -0.31f};
	private static final float[] slot7YOffset = {0.24f, 0f, 0.19f};
	private static final float[] slot8YOffset = {0f, 0f, 0f};
	private static final float[] slot9YOffset = {-0.24f, 0f, -0.19f};
	private static final float[] slot10YOffset = {-0.22f, 0f, -0.21f};
	private static final float[] slot11YOffset = {0f, 0f, 0f};
	private static final float[] slot12YOffset = {0.22f, 0f, 0.21f};

	/**
	 * Overwritten at the start of every renderDiagram call, so 1024 and its half hold only until
	 * the first render.
	 */
	private static int canvasSize = 1024;
	private static int centerX = canvasSize / 2;
	private static int centerY = canvasSize / 2;

	public static Bitmap renderDiagram(Context context, int vehicleTypeA, int slotIdA, int vehicleTypeB, int slotIdB)
	{
		// The camion_bleu drawable sizes the canvas, whichever vehicle types are drawn.
		Bitmap vehicleImage = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.camion_bleu)).getBitmap();

		double vehH = (double)vehicleImage.getHeight();
		double vehW = (double)vehicleImage.getWidth();
		// Twice the bitmap's diagonal plus 10%, so a bitmap of this size fits at any angle on
		// either side of the centre. E.g. a 100 by 200 bitmap has a diagonal of 223.6; times 1.1
		// that is 245.97, cast to 245, giving a 490 canvas centred at 245.
		canvasSize = (int)(Math.sqrt(Math.pow(vehH, 2) + Math.pow(vehW, 2)) * 1.1) * 2;
		centerX = canvasSize / 2;
		centerY = canvasSize / 2;

		Bitmap bitmap = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		canvas.drawColor(Color.TRANSPARENT);

		//draw the A vehicle
		drawVehicle(context, 1, vehicleTypeA, slotIdA, canvas);

		//draw the B vehicle
		drawVehicle(context, 2, vehicleTypeB, slotIdB, canvas);

		//draw the center dot to mark the collision point
		Paint collisionPointPaint = new Paint();
		collisionPointPaint.setColor(0x33000000);
		canvas.drawCircle(centerX, centerY, 20, collisionPointPaint);

		// Uses the same top-left corner and angle that drawVehicle drew with, so the boxes match
		// what is on the canvas.
		final Rect boundingRectA = getBoundingRect(vehicleAX, vehicleAY, vehicleBitmapA.getWidth(), vehicleBitmapA.getHeight(), vehicleAngleA);
		final Rect boundingRectB = getBoundingRect(vehicleBX, vehicleBY, vehicleBitmapB.getWidth(), vehicleBitmapB.getHeight(), vehicleAngleB);

		final int minX, maxX, minY, maxY;

		minX = Math.min(boundingRectA.left, boundingRectB.left);
		maxX = Math.max(boundingRectA.right, boundingRectB.right);
		minY = Math.min(boundingRectA.top, boundingRectB.top);
		maxY = Math.max(boundingRectA.bottom, boundingRectB.bottom);

		// Crops to the union of both boxes; Bitmap.createBitmap throws if that region runs past
		// the canvas edges.
		Bitmap outBitmap = Bitmap.createBitmap(bitmap, minX, minY, Math.abs(maxX - minX), Math.abs(maxY - minY));

		return outBitmap;
	}

	/**
	 * vehicle 1 is A and 2 is B, and any other value draws nothing. vehicleType picks the drawable
	 * and the offset column, and slotId 1 to 12 adds a turn and a shift; any other slotId keeps
	 * the base angle and no shift.
	 */
	private static void drawVehicle(Context context, int vehicle, int vehicleType, int slotId, Canvas canvas)
	{
		Bitmap vehicleBitmap = null;
		float angle = 0;

		switch (vehicle)
		{
		case 1:
			vehicleBitmapA = vehicleBitmap = loadVehicleBitmap(context, 1, vehicleType);
			break;
		case 2:
			vehicleBitmapB = vehicleBitmap = loadVehicleBitmap(context, 2, vehicleType);
			// B starts half a turn from A, so in the same slot the two face opposite ways.
			angle += (float)Math.PI;
			break;
		default:
			return;
		}

		int shiftX = 0, shiftY = 0;

		switch (slotId)
		{
		case 1:
			angle += (float)Math.PI;
			// Shifts are truncated to whole pixels, e.g. a width of 300 times 0.12 gives 36.
			shiftX = (int)(vehicleBitmap.getWidth() * slot1XOffset[vehicleType]);
			shiftY = (int)(vehicleBitmap.getHeight() * slot1YOffset[vehicleType]);
			break;
		case 2:
			angle += 0;
			shiftX = (int)(vehicleBitmap.getWidth() * slot2XOffset[vehicleType]);
			shiftY = (int)(vehicleBitmap.getHeight() * slot2YOffset[vehicleType]);
			break;
		case 3:
			angle += (float)Math.PI;
			shiftX = (int)(vehicleBitmap.getWidth() * slot3XOffset[vehicleType]);
			shiftY = (int)(vehicleBitmap.getHeight() * slot3YOffset[vehicleType]);
			break;
		case 4:
			angle += 0;
			shiftX = (int)(vehicleBitmap.getWidth() * slot4XOffset[vehicleType]);
			shiftY = (int)(vehicleBitmap.getHeight() * slot4YOffset[vehicleType]);
			break;
		case 5:
			angle += (float)Math.PI;
			shiftX = (int)(vehicleBitmap.getWidth() * slot5XOffset[vehicleType]);
			shiftY = (int)(vehicleBitmap.getHeight() * slot5YOffset[vehicleType]);
			break;
		case 6:
			angle += 0;
			shiftX = (int)(vehicleBitmap.getWidth() * slot6XOffset[vehicleType]);
			shiftY = (int)(vehicleBitmap.getHeight() * slot6YOffset[vehicleType]);
			break;
		case 7:
			angle += (float)(-3 * Math.PI / 4);
			shiftX = (int)(vehicleBitmap.getWidth() * slot7XOffset[vehicleType]);
			shiftY = (int)(vehicleBitmap.getHeight() * slot7YOffset[vehicleType]);
			break;
		case 8:
			angle += (float)(-Math.PI / 2);
			shiftX = (int)(vehicleBitmap.getWidth() * slot8XOffset[vehicleType]);
			shiftY = (int)(vehicleBitmap.getHeight() * slot8YOffset[vehicleType]);
			break;
		case 9:
			angle += (float)(-Math.PI / 4);
			shiftX = (int)(vehicleBitmap.getWidth() * slot9XOffset[vehicleType]);
			shiftY = (int)(vehicleBitmap.getHeight() * slot9YOffset[vehicleType]);
			break;
		case 10:
			angle += (float)(3 * Math.PI / 4);
			shiftX = (int)(vehicleBitmap.getWidth() * slot10XOffset[vehicleType]);
			shiftY = (int)(vehicleBitmap.getHeight() * slot10YOffset[vehicleType]);
			break;
		case 11:
			angle += (float)(Math.PI / 2);
			shiftX = (int)(vehicleBitmap.getWidth() * slot11XOffset[vehicleType]);
			shiftY = (int)(vehicleBitmap.getHeight() * slot11YOffset[vehicleType]);
			break;
		case 12:
			angle += (float)(Math.PI / 4);
			shiftX = (int)(vehicleBitmap.getWidth() * slot12XOffset[vehicleType]);
			shiftY = (int)(vehicleBitmap.getHeight() * slot12YOffset[vehicleType]);
			break;
		}

		// The bitmap's box after turning by the final angle around its own centre; only its width
		// is used.
		final Rect rect = getBoundingRect(0, 0, vehicleBitmap.getWidth(), vehicleBitmap.getHeight(), angle);
		final int rectWidth = (rect.right - rect.left);

		final int x, y;

		if (vehicle == 1)
		{
			vehicleAngleA = angle;
			// A goes left of the centre, with its turned box ending at centerX plus shiftX. E.g. a
			// 100 by 200 bitmap turned a quarter turn has a 200-wide box, so x = centerX - 150 +
			// shiftX; its centre is then at centerX - 100 and its box spans up to centerX.
			vehicleAX = Math.round(centerX - vehicleBitmap.getWidth() - (rectWidth - vehicleBitmap.getWidth()) / 2f + shiftX);
			vehicleAY = Math.round(centerY - vehicleBitmap.getHeight() / 2f + shiftY);
			x = vehicleAX;
			y = vehicleAY;
		}
		else
		{
			vehicleAngleB = angle;
			// B mirrors A: its turned box starts at centerX, and both shifts are subtracted
			// instead of added, so a slot's offsets move B the opposite way to A.
			vehicleBX = Math.round(centerX + (rectWidth - vehicleBitmap.getWidth()) / 2f - shiftX);
			vehicleBY = Math.round(centerY - vehicleBitmap.getHeight() / 2f - shiftY);
			x = vehicleBX;
			y = vehicleBY;
		}

		// The pivot is the bitmap's centre after translation, using integer halves, the same
		// origin that getCornerPoints uses.
		int pivotPointX = x + vehicleBitmap.getWidth() / 2;
		int pivotPointY = y + vehicleBitmap.getHeight() / 2;

		final Matrix matrix = new Matrix();
		// Translating first and then rotating about the moved centre turns the bitmap in place;
		// Matrix takes degrees, hence the conversion from radians.
		matrix.postTranslate(x, y);
		matrix.postRotate((float)(angle * 180 / Math.PI), pivotPointX, pivotPointY);

		// Draw bitmap onto the canvas
		canvas.drawBitmap(vehicleBitmap, matrix, null);
	}

	/**
	 * Returns the _bleu drawable for vehicle 1 and the _jaune one for vehicle 2, picked by
	 * vehicleType 0, 1 or 2; any other vehicle or type gives null.
	 */
	private static Bitmap loadVehicleBitmap(Context context, int vehicle, int vehicleType)
	{
		Bitmap resultBitmap = null;

		switch (vehicle)
		{
		case 1:
			switch (vehicleType)
			{
			case 0:
				resultBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.voiture_bleu)).getBitmap();
				break;
			case 1:
				resultBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.moto_bleu)).getBitmap();
				break;
			case 2:
				resultBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.camion_bleu)).getBitmap();
				break;
			}
			break;
		case 2:
			switch (vehicleType)
			{
			case 0:
				resultBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.voiture_jaune)).getBitmap();
				break;
			case 1:
				resultBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.moto_jaune)).getBitmap();
				break;
			case 2:
				resultBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.camion_jaune)).getBitmap();
				break;
			}
			break;
		}

		return resultBitmap;
	}

	/**
	 * Axis-aligned box around the four rotated corners. Since the rectangle turns about its own
	 * centre, the box is the same whichever way the angle runs.
	 */
	private static Rect getBoundingRect(int x, int y, int width, int height, float angle)
	{
		final Point[] points = getCornerPoints(x, y, width, height, angle);

		final int left = Math.min(Math.min(points[0].x, points[1].x), Math.min(points[2].x, points[3].x));
		final int top = Math.min(Math.min(points[0].y, points[1].y), Math.min(points[2].y, points[3].y));
		final int right = Math.max(Math.max(points[0].x, points[1].x), Math.max(points[2].x, points[3].x));
		final int bottom = Math.max(Math.max(points[0].y, points[1].y), Math.max(points[2].y, points[3].y));

		return new Rect(left, top, right, bottom);
	}

	private static Point[] getCornerPoints(int x, int y, int width, int height, float angle)
	{
		final float left = x;
		final float top = y;
		final float right = x + width;
		final float bottom = y + height;
		// Integer halves, so an odd width of 101 puts the origin at x + 50.
		final float xOrigin = x + width / 2;
		final float yOrigin = y + height / 2;

		final Point p1 = rotatePoint(left, top, xOrigin, yOrigin, angle);
		final Point p2 = rotatePoint(left, bottom, xOrigin, yOrigin, angle);
		final Point p3 = rotatePoint(right, top, xOrigin, yOrigin, angle);
		final Point p4 = rotatePoint(right, bottom, xOrigin, yOrigin, angle);


		return new Point[]{p1, p2, p3, p4};
	}

	private static Point rotatePoint(final float x, final float y, final float xOrigin, final float yOrigin, final float angle /* radians */)
	{
		// Rotates about (xOrigin, yOrigin); e.g. an angle of π/2 moves a corner 50 to the right of
		// the origin to 50 above it.
		final double sxRot = xOrigin + (x - xOrigin) * Math.cos(angle) + (y - yOrigin) * Math.sin(angle);
		final int xRot = Math.round((float)sxRot);
		final double syRot = yOrigin - (x - xOrigin) * Math.sin(angle) + (y - yOrigin) * Math.cos(angle);
		final int yRot = Math.round((float)syRot);

		return new Point(xRot, yRot);
	}
}
