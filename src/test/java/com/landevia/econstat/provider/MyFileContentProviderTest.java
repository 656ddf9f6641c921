/*
 * Checks that the file provider declared in the manifest serves "newImage.jpg" in the app's files
 * directory. What is written through MyFileContentProvider.CONTENT_URI must land in that file,
 * which is how a camera app returns its picture.
 */
package com.landevia.econstat.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.landevia.econstat.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyFileContentProviderTest {

    /** A camera app writes its picture to the URI the screens pass as EXTRA_OUTPUT. */
    @Test
    public void theCameraWritesNewImageJpgThroughTheManifestsProvider() throws Exception {
        Application app = AppStart.host();
        // There from the start, for a picture from the gallery.
        assertTrue(new File(app.getFilesDir(), "newImage.jpg").exists());
        // Any bytes will do; the check compares them byte for byte with the file's content.
        byte[] shot = {(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9};
        // The content resolver finds the provider from the URI's authority, so this write goes
        // through the provider and not straight to the file.
        try (OutputStream out = app.getContentResolver().openOutputStream(MyFileContentProvider.CONTENT_URI)) {
            out.write(shot);
        }
        assertArrayEquals(shot, Files.readAllBytes(new File(app.getFilesDir(), "newImage.jpg").toPath()));
    }
}
