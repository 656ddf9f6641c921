/*
 * Content provider exposing a single file, newImage.jpg in the app's files directory, as a stream
 * that can be read or written. onCreate makes sure the file exists. openFile opens it in the mode
 * the caller asks for, whatever uri was used. Every table-style operation does nothing and returns
 * null or 0.
 */
package com.landevia.econstat.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lets the camera app write its picture to the app's private newImage.jpg (files dir), passed as
 * MediaStore.EXTRA_OUTPUT.
 */
public class MyFileContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.landevia.econstat.provider.MyFileContentProvider/newImage.jpg");

    @Override
    public boolean onCreate() {
        // The screens take a picture only where newImage.jpg exists, the gallery's first one too.
        try {
            // createNewFile does nothing when the file already exists, so an earlier picture stays
            // in place until it is overwritten.
            new File(getContext().getFilesDir(), "newImage.jpg").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getFilesDir(), "newImage.jpg");
        // parseMode turns strings such as "w" or "rw" into flags and throws
        // IllegalArgumentException for a mode it does not know.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
