/*
 * Answers queries and writes on the ActiveAndroid database. For an item URI it puts a rowid
 * condition ahead of the caller's selection. It notifies the URI after each successful insert and
 * after every update and delete.
 */
package com.activeandroid.content;

// Stand-in for ActiveAndroid's ContentProvider, which is not served: content://<package>/<table>[/<id>]
// URIs for model tables, answered from the ActiveAndroid database.

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentProvider extends android.content.ContentProvider {

    /** Table name -> model class, filled by createUri, so the provider can create a table lazily. */
    private static final Map<String, Class<? extends Model>> sTypes = new ConcurrentHashMap<>();

    /**
     * The table segment keeps the table name's case, while ActiveAndroid's createUri lowercases
     * it.
     */
    public static Uri createUri(Class<? extends Model> type, Long id) {
        String table = Cache.getTableInfo(type).getTableName();
        sTypes.put(table, type);
        Uri.Builder builder = new Uri.Builder().scheme("content")
                .authority(ActiveAndroid.getContext().getPackageName()).appendPath(table);
        if (id != null) builder.appendPath(id.toString());
        return builder.build();
    }

    /**
     * Leaves ActiveAndroid uninitialized, unlike ActiveAndroid's provider, which initializes it in
     * onCreate; database() does it lazily instead.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String kind = isItem(uri) ? "vnd.android.cursor.item" : "vnd.android.cursor.dir";
        return kind + "/vnd." + uri.getAuthority() + "." + uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = database();
        Cursor cursor = db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = database();
        long id = db.insert(table(uri), null, values);
        if (id == -1) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database();
        int count = db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database();
        int count = db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    /** The provider can be created before the app initializes ActiveAndroid. */
    private SQLiteDatabase database() {
        if (ActiveAndroid.getContext() == null) ActiveAndroid.initialize(getContext());
        return Cache.openDatabase();
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        Class<? extends Model> type = sTypes.get(table);
        if (type != null) Cache.getTableInfo(type); // creates the table if needed
        return table;
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    /** A /<id> suffix narrows to that row; rowid is the INTEGER PRIMARY KEY id column. */
    private static String where(Uri uri, String selection) {
        if (!isItem(uri)) return selection;
        return selection == null ? "rowid = ?" : "rowid = ? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) return selectionArgs;
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[extra + 1];
        args[0] = uri.getPathSegments().get(1);
        if (extra > 0) System.arraycopy(selectionArgs, 0, args, 1, extra);
        return args;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
