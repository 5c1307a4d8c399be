package com.activeandroid;

// Stand-in for ActiveAndroid's Cache, which is not served: table metadata per model class and the
// shared database opened by ActiveAndroid.initialize.

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Cache {

    private static final Map<Class<? extends Model>, TableInfo> sTableInfos = new ConcurrentHashMap<>();

    private Cache() {}

    /**
     * Reads the class's annotations and creates its table (if missing) the first time it is asked for.
     * No lock is held around the CREATE, so a thread inside a transaction cannot deadlock here.
     */
    public static TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTableInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            openDatabase().execSQL(info.createTableSql());
            sTableInfos.put(type, info);
        }
        return info;
    }

    /** The database opened by ActiveAndroid.initialize; throws IllegalStateException before it. */
    public static SQLiteDatabase openDatabase() {
        return ActiveAndroid.getDatabase();
    }

    /** Forgets which tables exist, for a newly opened database. */
    static void clear() {
        sTableInfos.clear();
    }
}
