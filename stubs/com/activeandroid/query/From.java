package com.activeandroid.query;

// Stand-in for ActiveAndroid's From, which is not served: the table part of a Select or Delete, with
// an optional WHERE (values bound as ? parameters) and ORDER BY.

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;

import java.lang.reflect.Constructor;

public final class From {

    private final Class<? extends Model> mType;
    private final String mHead;
    private String mWhere;
    private Object[] mArgs = new Object[0];
    private String mOrderBy;

    From(Class<? extends Model> type, String head) {
        mType = type;
        mHead = head;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = args;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** The statement with its values left as ? parameters. */
    public String toSql() {
        StringBuilder sql = new StringBuilder(mHead).append(" FROM ").append(Cache.getTableInfo(mType).getTableName());
        if (mWhere != null) sql.append(" WHERE ").append(mWhere);
        if (mOrderBy != null) sql.append(" ORDER BY ").append(mOrderBy);
        return sql.toString();
    }

    /** The first matching row as a model, or null when nothing matches. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        Cursor cursor = Cache.openDatabase().rawQuery(toSql() + " LIMIT 1", stringArgs());
        try {
            if (!cursor.moveToFirst()) return null;
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.loadFromCursor(cursor);
            return (T) model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(mType.getName() + " needs a no-argument constructor", e);
        } finally {
            cursor.close();
        }
    }

    /** Runs the statement (a Delete's) and notifies the class's URI. */
    public void execute() {
        Cache.openDatabase().execSQL(toSql(), mArgs);
        ActiveAndroid.getContext().getContentResolver().notifyChange(ContentProvider.createUri(mType, null), null);
    }

    private String[] stringArgs() {
        if (mArgs.length == 0) return null;
        String[] args = new String[mArgs.length];
        for (int i = 0; i < mArgs.length; i++) {
            Object arg = mArgs[i];
            args[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return args;
    }
}
