package com.activeandroid;

// Stand-in for ActiveAndroid's Model, which is not served: row id, save, delete and loading from a
// cursor, over the table described by the class's annotations.

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.content.ContentProvider;

import java.lang.reflect.Field;
import java.util.Map;

public class Model {

    private Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row, or updates it when this model has an id. Unique conflicts follow the column's
     * own ON CONFLICT clause, so a REPLACE column replaces the row that held the value.
     */
    public final void save() {
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues values = new ContentValues();
        for (Map.Entry<Field, String> column : info.getColumns().entrySet()) {
            put(values, column.getValue(), get(column.getKey()));
        }
        if (mId == null) {
            mId = db.insertWithOnConflict(info.getTableName(), null, values, SQLiteDatabase.CONFLICT_NONE);
        } else {
            db.update(info.getTableName(), values, info.getIdName() + " = ?", new String[]{mId.toString()});
        }
        notifyChange();
    }

    /** Deletes this model's row; the model forgets its id, so a later save inserts it again. */
    public final void delete() {
        TableInfo info = Cache.getTableInfo(getClass());
        if (mId != null) {
            Cache.openDatabase().delete(info.getTableName(), info.getIdName() + " = ?", new String[]{mId.toString()});
            mId = null;
        }
        notifyChange();
    }

    /** Fills the id and the annotated fields from the cursor's current row, by column name. */
    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = Cache.getTableInfo(getClass());
        String[] names = cursor.getColumnNames();
        int idIndex = indexOf(names, info.getIdName());
        if (idIndex >= 0) mId = cursor.isNull(idIndex) ? null : cursor.getLong(idIndex);
        for (Map.Entry<Field, String> column : info.getColumns().entrySet()) {
            int i = indexOf(names, column.getValue());
            if (i < 0) continue;
            Field field = column.getKey();
            Class<?> type = field.getType();
            Object value;
            if (cursor.isNull(i)) {
                if (type.isPrimitive()) continue;
                value = null;
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(i);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(i);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getInt(i) != 0;
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(i);
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(i);
            } else {
                value = cursor.getString(i);
            }
            try {
                field.set(this, value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * First column of that name. "App.*, App.ID as _id" yields two _id columns; the table's own row id
     * comes first.
     */
    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    private Object get(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) values.putNull(column);
        else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
        else if (value instanceof Integer || value instanceof Long) values.put(column, ((Number) value).longValue());
        else if (value instanceof Float || value instanceof Double) values.put(column, ((Number) value).doubleValue());
        else values.put(column, value.toString());
    }

    private void notifyChange() {
        ActiveAndroid.getContext().getContentResolver().notifyChange(ContentProvider.createUri(getClass(), null), null);
    }
}
