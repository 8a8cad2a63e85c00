package com.soldevex.newdodol.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class SearchContentProvider extends ContentProvider {


    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            DbManager db = x.getDb(SQLiteHelper.getConfig());
            // Escape quotes so the keyword stays inside the string literal
            String keyword = String.valueOf(selectionArgs[0]).replace("'", "''");
            Log.d("COOL", "select * from todo where text like '%" + keyword + "%'");
            // The keyword sits between two % signs, so it matches anywhere in the text; for
            // example "milk" matches "buy milk today".
            cursor = db.execQuery("select * from todo where text like '%" + keyword + "%' order by state");
            Log.d("COOL", "size" + cursor.getCount());
        } catch (DbException e) {
            e.printStackTrace();
        }
        // When the query throws DbException the cursor is still null, and null is what the caller
        // gets.
        return cursor;

    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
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
