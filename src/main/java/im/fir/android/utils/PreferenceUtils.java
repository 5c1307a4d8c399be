/*
 * Reads and writes values in SharedPreferences, mostly the default file of FirApplication's
 * context. Each write opens its own editor and calls commit, which writes synchronously on the
 * calling thread. The increment helpers read the stored number, using 0 when the key is absent,
 * add to it and write it back. Overloads that take a SharedPreferences work on that file instead
 * of the default.
 */
package im.fir.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import im.fir.android.app.FirApplication;

/**
 * 本地数据存储
 */
public class PreferenceUtils {

    /**
     * Every method without a SharedPreferences argument uses the app's default preferences file
     * from FirApplication's context.
     */
    public static String getString(String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(FirApplication.getContext()).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit returns whether the write succeeded; the result is ignored here.
        PreferenceManager.getDefaultSharedPreferences(FirApplication.getContext()).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(FirApplication.getContext()).getBoolean(key, defValue);
    }

    public static boolean contains(String key) {
        return PreferenceManager.getDefaultSharedPreferences(FirApplication.getContext()).contains(key);
    }

    public static void putBoolean(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(FirApplication.getContext()).edit().putBoolean(key, value).commit();
    }

    public static void putInt(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(FirApplication.getContext()).edit().putInt(key, value).commit();
    }

    /**
     * Sends the default preferences to the overload below.
     */
    public static void incrementCount(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FirApplication.getContext());
        incrementCount(prefs, key);
    }

    public static void incrementCount(SharedPreferences prefs, String key) {
        // An absent key counts as 0, so the first call stores 1.
        int count = prefs.getInt(key, 0);
        count += 1;
        prefs.edit().putInt(key, count).commit();
    }

    /**
     * amount may be negative. A stored 5 with amount -2 becomes 3, and int addition wraps on
     * overflow.
     */
    public static void incrementBy(SharedPreferences prefs, String key, int amount) {
        int count = prefs.getInt(key, 0);
        count += amount;
        prefs.edit().putInt(key, count).commit();
    }

    /**
     * def is returned only when the key is absent.
     */
    public static int getInt(String key, int def) {
        return PreferenceManager.getDefaultSharedPreferences(FirApplication.getContext()).getInt(key, def);
    }

    public static void putFloat(String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(FirApplication.getContext()).edit().putFloat(key, value).commit();
    }

    /**
     * defValue is the default returned when the key is absent. Reading a key stored as another type
     * throws ClassCastException.
     */
    public static float getFloat(String key, float defValue) {
        return PreferenceManager.getDefaultSharedPreferences(FirApplication.getContext()).getFloat(key, defValue);
    }

    public static void putLong(String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(FirApplication.getContext()).edit().putLong(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return PreferenceManager.getDefaultSharedPreferences(FirApplication.getContext()).getLong(key, defValue);
    }

    public static void incrementLong(SharedPreferences prefs, String key, long amount) {
        // Long version of incrementBy, starting from 0 when the key is absent.
        long count = prefs.getLong(key, 0);
        count += amount;
        prefs.edit().putLong(key, count).commit();
    }

    public static void removeKey(String key) {
        // Removes the key from the default file only.
        PreferenceManager.getDefaultSharedPreferences(FirApplication.getContext()).edit().remove(key).commit();
    }
    
    /**
     * Erases every key in the file passed in, which need not be the default file.
     */
    public static void clear(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
    
}
