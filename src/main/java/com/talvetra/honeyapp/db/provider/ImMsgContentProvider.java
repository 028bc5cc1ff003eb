/*
 * Passes each insert to HoneyImMsgDAO's shared instance and answers all other operations with
 * empty results.
 */
package com.talvetra.honeyapp.db.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.honeyapp.db.HoneyImMsgDAO;

/**
 * Receives the messages that the IM service process writes to PbHaniSessionService.CONTENT_URI_IM
 * and hands them to HoneyImMsgDAO in the app's process.
 */
public class ImMsgContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing is set up here, so creation always reports success.
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The uri goes in as both the first and the third argument, and the DAO's result is
        // returned as the new row's uri.
        return HoneyImMsgDAO.getmInstance().insert(uri, values, uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Callers get null here, not an empty cursor.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Zero reports that no rows were deleted; update likewise reports none changed.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
