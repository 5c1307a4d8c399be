/*
 * Maps app records from JSON onto ActiveAndroid "App" rows that can be found by ID, cleared, or
 * read back as a raw Cursor sorted by creation time, and passes them through a Parcel. fromJson
 * refuses to run on the main thread and reads each field with a local optValue. fromJsonArray
 * keeps only the records that parse. A static map keyed by id can hold App instances through
 * cacheApp and getCached.
 */
package im.fir.android.module;

import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "App", id = "_id")
public class App extends Model implements Parcelable {

    public static final String NULL_STRING = "null";
    private static final String NOT_EXIST_TEXT = "NOT EXSIST";

    /**
     * Lives for the whole process; nothing in this class removes entries, and it has no locking.
     */
    private static final HashMap cache = new HashMap();

    /**
     * Unique with REPLACE: saving an App whose ID is already stored replaces that row.
     */
    @Column(name = "ID", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String id;

    @Column(name = "Type")
    public String type;

    @Column(name = "Name")
    public String name;

    @Column(name = "Short")
    public String shortUrl;

    @Column(name = "BundleId")
    public String bundleId;

    @Column(name = "GenreId")
    public int genreId;

    @Column(name = "IsOpened")
    public boolean isOpened;

    @Column(name = "HasCombo")
    public boolean hasCombo;

    @Column(name = "CreatedAt")
    public int createdAt;

    @Column(name = "IconUrl")
    public String iconUrl;

    public App() {}

    public App(String id, String type, String name, String shortUrl, String bundleId,
               int genreId, boolean isOpened, boolean hasCombo, int createdAt, String iconUrl) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.shortUrl = shortUrl;
        this.bundleId = bundleId;
        this.genreId = genreId;
        this.isOpened = isOpened;
        this.hasCombo = hasCombo;
        this.createdAt = createdAt;
        this.iconUrl = iconUrl;
    }
    /**
     * Returns the first row whose ID column equals id, or null if there is none.
     */
    public static App findById(String id) {
        return new Select()
                .from(App.class)
                .where("ID = ?", id)
                .executeSingle();
    }
    public static void deleteAll() {
        new Delete().from(App.class).execute();
    }

    public static App fromJson(JSONObject object) {
        // Compares the current thread's Looper with the main one, so a call on the UI thread
        // throws before any parsing.
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new RuntimeException(new Throwable("Please do not execute Animation.build(JSONObject object) \" +\n" +
                    "                    \"in Main thread, it's bad performance and may block the ui thread"));
        // A missing or JSON-null key comes back as the string "null", and String fields keep it as
        // is; for example, no "icon_url" gives iconUrl "null".
        String id = (String) optValue(object, "id");
        String type = (String) optValue(object, "type");
        String name = (String) optValue(object, "name");
        String shortUrl = (String) optValue(object, "short");
        String bundleId = (String) optValue(object, "bundle_id");
        // These casts unbox, so each value must be an Integer or a Boolean; a missing key yields
        // the String "null", and the cast throws ClassCastException, which fromJsonArray catches.
        int genreId = (int) optValue(object, "genre_id");
        boolean isOpened = (boolean) optValue(object, "is_opened");
        boolean hasCombo = (boolean) optValue(object, "has_combo");
        int createdAt = (int) optValue(object, "created_at");
        String icon = (String) optValue(object, "icon_url");
        return new App(id, type, name, shortUrl, bundleId, genreId, isOpened, hasCombo, createdAt, icon);
    }

    public static ArrayList fromJsonArray(JSONArray array) {
        ArrayList models = new ArrayList();
        // A bad element is logged and skipped, so the list can be shorter than the array: 3
        // elements, one lacking "genre_id", give 2 Apps.
        for (int i = 0; i < array.length(); i++) {
            try {
                models.add(fromJson(array.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return models;
    }

    private static Object optValue(JSONObject object, String key) {
        try {
            // isNull is true both for an absent key and for a JSON null, so either case returns
            // "null".
            if (object.isNull(key) || !object.has(key))
                return NULL_STRING;
            else
                return object.get(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return NULL_STRING;
        }
    }

    public static Cursor getCursor() {
        String tableName = Cache.getTableInfo(App.class).getTableName();
        // Selects every column plus ID again under the alias _id, the column name CursorAdapter
        // requires; rows come oldest CreatedAt first.
        String sql = new Select(tableName + ".*, " + tableName + ".ID as _id")
                .from(App.class)
                .orderBy("CreatedAt ASC")
                .toSql();
        // The caller owns the returned Cursor and must close it.
        return Cache.openDatabase().rawQuery(sql, null);
    }

    /** cache */
    private static void cacheApp(App app) {
        // Replaces any earlier entry with the same id; a null id is accepted as a HashMap key.
        cache.put(app.id, app);
    }
    private static im.fir.android.module.App getCached(String id) {
        return (im.fir.android.module.App) cache.get(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields must be written in the same order that the App(Parcel) constructor reads
        // them, because a Parcel returns values by position, not by name.
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.shortUrl);
        dest.writeString(this.bundleId);
        dest.writeInt(this.genreId);
        // Booleans travel as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(isOpened ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasCombo ? (byte) 1 : (byte) 0);
        dest.writeInt(this.createdAt);
        dest.writeString(this.iconUrl);
    }

    protected App(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.name = in.readString();
        this.shortUrl = in.readString();
        this.bundleId = in.readString();
        this.genreId = in.readInt();
        this.isOpened = in.readByte() != 0;
        this.hasCombo = in.readByte() != 0;
        this.createdAt = in.readInt();
        this.iconUrl = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public App createFromParcel(Parcel source) {
            return new App(source);
        }

        public App[] newArray(int size) {
            return new App[size];
        }
    };
}
