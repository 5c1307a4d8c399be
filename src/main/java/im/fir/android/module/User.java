/*
 * Holds a user profile as an ActiveAndroid "User" row that is also Parcelable. fromJson maps the
 * "gravatar", "email", "name" and "is_confirmed" fields through BaseModel.optValue, and findFirst
 * and deleteAll read and clear the table.
 */
package im.fir.android.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import org.json.JSONObject;

@Table(name = "User")
public class User extends BaseModel implements Parcelable {

    @Column(name = "Avatar")
    public String avatar;

    /**
     * Unique with REPLACE, so saving a user whose email is already stored replaces that row.
     */
    @Column(name = "Email", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String email;

    @Column(name = "Name")
    public String name;

    @Column(name = "is_confirmed")
    public boolean isConfirmed;


    public User() {}

    public User(String avatar, String email, String name, boolean isConfirmed) {
        this.avatar = avatar;
        this.email = email;
        this.name = name;
        this.isConfirmed = isConfirmed;
    }

    public static User fromJson(JSONObject object) {
        // A missing key yields "null", but a JSON null yields JSONObject.NULL, which this String
        // cast rejects with ClassCastException.
        String avatar = (String) optValue(object, "gravatar");
        String email = (String) optValue(object, "email");
        String name = (String) optValue(object, "name");
        // Unboxing cast: "is_confirmed" must be a JSON boolean, and a missing key, whose fallback
        // is the String "null", throws ClassCastException.
        boolean isConfirmed = (boolean) optValue(object, "is_confirmed");
        return new User(avatar, email, name, isConfirmed);
    }

    /**
     * Returns one row with no ordering, or null if no user is saved.
     */
    public static User findFirst() {
        return new Select()
                .from(User.class)
                .executeSingle();
    }

    public static void deleteAll() {
        new Delete().from(User.class).execute();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(avatar);
        out.writeString(email);
        out.writeString(name);
        // Written as a single byte; the Parcel constructor reads avatar, email, name and then this
        // byte, in the same order.
        out.writeByte(isConfirmed ? (byte) 1 : 0);
    }

    protected User(Parcel in) {
        avatar = in.readString();
        email = in.readString();
        name = in.readString();
        isConfirmed = in.readByte() != 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

}
