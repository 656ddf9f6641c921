/*
 * Loads a photo into a Bitmap, optionally at reduced size and turned upright from its EXIF
 * orientation, and writes a Bitmap back to a file as JPEG. A read failure gives null, and errors
 * from opening, flushing or closing the output file are printed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static Bitmap loadBitmap(String filePath, boolean resize) {
        if (filePath == null) return null;
        try {
            BitmapFactory.Options options_decoder = new BitmapFactory.Options();
            options_decoder.inJustDecodeBounds = true;
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (resize) {
                // A sample size of 4 decodes every fourth pixel in each direction, so a 4000x3000
                // photo loads at about 1000x750.
                options.inSampleSize = 4;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

            // A missing orientation tag falls back to 1, which matches none of the branches below,
            // so the bitmap is returned unrotated.
            int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            Matrix matrix = new Matrix();

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                AppLog.debugWithTag("in orientation", "" + orientation); // 1=ORIENTATION_NORMAL, 3=ORIENTATION_ROTATE_180, 6=ORIENTATION_ROTATE_90, 8=ORIENTATION_ROTATE_270
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                AppLog.debugWithTag("in orientation", "" + orientation);
                // createBitmap with the rotation matrix returns a new bitmap. For 90 and 270
                // degrees the width and height swap, so 1000x750 becomes 750x1000.
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                AppLog.debugWithTag("in orientation", "" + orientation);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
            }
            return bitmap;
        } catch (Exception e) {
            AppLog.error("Error : " + e.getMessage());
            return null;
        }

    }

    public static void saveBitmap(File output, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            try {
                // Opening the stream replaces any existing file at output.
                fos = new FileOutputStream(output);
                bitmap.compress(Bitmap.CompressFormat.JPEG, InputValidator.jpegQuality, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } finally {
            // flush and close run whether or not compress succeeded. fos stays null if the file
            // could not be opened, and then both are skipped.
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
    }

}
