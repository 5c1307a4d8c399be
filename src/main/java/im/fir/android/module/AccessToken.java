/*
 * Stores one access token string as an ActiveAndroid row that can also travel in a Parcel.
 * fromJson reads it from an "access_token" field, and findFirst and deleteAll read and clear the
 * table.
 */
package im.fir.android.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import org.json.JSONObject;

@Table(name = "AccessToken")
public class AccessToken extends BaseModel implements Parcelable {

    /**
     * Unique with REPLACE, so saving a token that is already stored replaces that row instead of
     * failing.
     */
    @Column(name = "AccessToken", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String token;

    public AccessToken() {}

    public AccessToken(String accessToken) {
        this.token = accessToken;
    }

    public static AccessToken fromJson(JSONObject object) {
        // With no "access_token" key, optValue yields the string "null", so the token becomes
        // "null" rather than null.
        return new AccessToken((String) optValue(object, "access_token"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
    }

    protected AccessToken(Parcel in) {
        this.token = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AccessToken createFromParcel(Parcel source) {
            return new AccessToken(source);
        }

        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };

    public static AccessToken findFirst() {
        // Returns one row with no ordering, or null when the table is empty.
        return new Select().from(AccessToken.class).executeSingle();
    }

    public static void deleteAll() {
        new Delete().from(AccessToken.class).execute();
    }
}
