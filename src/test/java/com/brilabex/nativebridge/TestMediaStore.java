/*
 * Holds inserted rows in an insertion-ordered map keyed by row URI and backs each row with a cache
 * file named after its ID. Tests can then read back both the columns and the bytes written through
 * openFile.
 */
package com.brilabex.nativebridge;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Test double of the shared media store: its rows in memory, each row's file in the cache folder. */
public class TestMediaStore extends ContentProvider {
    final Map<Uri, ContentValues> rows = new LinkedHashMap<>();

    File file(Uri uri) {
        return new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // IDs count from the map size: the first insert gives .../1 and the second gives .../2.
        Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
        // Stores a copy, so later changes to the caller's values do not show up here.
        rows.put(row, new ContentValues(values));
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Merges the given columns into the stored row; columns not mentioned keep their values.
        rows.get(uri).putAll(values);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A "w" mode creates and truncates the file, so the first write to a row creates its file.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return rows.remove(uri) == null ? 0 : 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
