package com.activeandroid;

// Stand-in for ActiveAndroid, which is not served: only the members this project calls, over real SQLite.

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {

    private static final String DATABASE_NAME = "fir.db";

    private static volatile Context sContext;
    private static volatile SQLiteDatabase sDatabase;

    private ActiveAndroid() {}

    /**
     * Opens (creating it if needed) fir.db in the app's database directory. Calling it again with the
     * same application does nothing; another application reopens the database.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == sContext && sDatabase != null && sDatabase.isOpen()) return;
        if (sDatabase != null) sDatabase.close();
        sDatabase = app.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        sContext = app;
        Cache.clear();
    }

    /** The application context given to initialize, or null before it. */
    public static Context getContext() {
        return sContext;
    }

    static SQLiteDatabase getDatabase() {
        SQLiteDatabase db = sDatabase;
        if (db == null) throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        return db;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
