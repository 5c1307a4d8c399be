/*
 * Turns server message records into ActiveAndroid "Message" rows. Each record's "message" field is
 * Base64 text that decodes to a JSON object holding "_title" and "_body". fromJson decodes that
 * text and builds the row, and fromJsonArray does this for a whole array. Stored rows can be
 * fetched one at a time, cleared, or read as a Cursor sorted by creation time, and any Message can
 * be sent through a Parcel.
 */
package im.fir.android.module;

import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import im.fir.android.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Message", id = "_id")
public class Message extends Model implements Parcelable {

    public static final String NULL_STRING = "null";
    private static final String NOT_EXIST_TEXT = "NOT EXSIST";

    @Column(name = "OrderId")
    public int order;

    @Column(name = "Type")
    public String type;

    @Column(name = "Icon")
    public String icon;

    /**
     * Unique with REPLACE, so a message received again overwrites its stored row instead of adding
     * a second one.
     */
    @Column(name = "MSG_Id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String msgId;

    @Column(name = "Create_At")
    public long createAt;

    @Column(name = "Title")
    public String title;

    @Column(name = "Body")
    public String body;

    public Message() {}

    public Message(int order, String type, String icon, String msgId, long createAt, String title, String body) {
        this.order = order;
        this.type = type;
        this.icon = icon;
        this.msgId = msgId;
        this.createAt = createAt;
        this.title = title;
        this.body = body;
    }

    /**
     * Returns an unordered single row, or null when the table is empty; findFirstOrdered instead
     * picks the lowest OrderId.
     */
    public static Message findFirst() {
        return new Select()
                .from(Message.class)
                .executeSingle();
    }

    public static Message findFirstOrdered() {
        return new Select()
                .from(Message.class)
                .orderBy("OrderId Asc")
                .executeSingle();
    }

    private static Object optValue(JSONObject object, String key) {
        try {
            // Unlike the App version, this checks only has, so a key present with a JSON null
            // returns JSONObject.NULL rather than "null".
            if (object.has(key))
                return object.get(key);
            else
                return NULL_STRING;
        } catch (JSONException e) {
            e.printStackTrace();
            return NULL_STRING;
        }
    }

    public static void deleteAll() {
        new Delete().from(Message.class).execute();
    }

    public static ArrayList fromJsonArray(JSONArray array) {
        ArrayList models = new ArrayList();
        // A failing element is logged and skipped, but a null returned by fromJson is still added,
        // so the list can hold nulls.
        for (int i = 0; i < array.length(); i++) {
            try {
                models.add(fromJson(array.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return models;
    }

    public static Message fromJson(JSONObject object) {
        // Throws on the UI thread before any parsing starts.
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new RuntimeException(new Throwable("Please do not execute Animation.build(JSONObject object) \" +\n" +
                    "                    \"in Main thread, it's bad performance and may block the ui thread"));

        int order = (int) optValue(object, "order");
        String type = (String) optValue(object, "type");
        // toString accepts any value type, and both a JSON null and a missing key give the text
        // "null".
        String icon = optValue(object, "icon").toString();
        // Decodes the Base64 text into bytes, then into a String with the platform default
        // charset; malformed Base64 throws IllegalArgumentException, which fromJsonArray catches.
        String message = new String(Base64.decode(optValue(object, "message").toString(), Base64.DEFAULT));
        long createAt = TimeUtil.parseIsoTimestamp(optValue(object, "create_at").toString());
        String msgId = (String) optValue(object, "id");
        Message retMessage;

        try {
            // The decoded text must itself be a JSON object; if it is not, the JSONException is
            // logged and null is returned instead of a Message.
            JSONObject msgObj = new JSONObject(message);
            // Title and body come from the inner decoded object, not from the outer record.
            String title = (String) optValue(msgObj, "_title");
            String body = (String) optValue(msgObj, "_body");
            retMessage = new Message(order, type, icon, msgId, createAt, title, body);
        } catch (JSONException e) {
            e.printStackTrace();
            retMessage = null;
        }
        return retMessage;
    }

    public static Cursor getCursor() {
        String tableName = Cache.getTableInfo(Message.class).getTableName();
        // Adds MSG_Id under the alias _id for CursorAdapter; rows come oldest Create_At first.
        String sql = new Select(tableName + ".*, " + tableName + ".MSG_Id as _id")
                .from(Message.class)
                .orderBy("Create_At ASC")
                .toSql();
        return Cache.openDatabase().rawQuery(sql, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Message(Parcel) constructor field for field.
        dest.writeInt(this.order);
        dest.writeString(this.type);
        dest.writeString(this.icon);
        dest.writeString(this.msgId);
        dest.writeLong(this.createAt);
        dest.writeString(this.title);
        dest.writeString(this.body);
    }

    Message(Parcel in) {
        this.order = in.readInt();
        this.type = in.readString();
        this.icon = in.readString();
        this.msgId = in.readString();
        this.createAt = in.readLong();
        this.title = in.readString();
        this.body = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
