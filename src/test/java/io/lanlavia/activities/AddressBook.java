package io.lanlavia.activities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The device's address book, which Robolectric lacks: each row a name and a number, answered to
 * a query for phone numbers.
 */
public class AddressBook extends ContentProvider {
    /**
     * Each row is name then number. Static, so rows set by one test stay for later tests in the
     * same process.
     */
    static String[][] rows = {};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri and selection are ignored and columns are filled by position, so the projection
        // must have exactly three: id, name, number.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < rows.length; i++) {
            // Ids count from 1.
            cursor.addRow(new Object[]{i + 1, rows[i][0], rows[i][1]});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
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
