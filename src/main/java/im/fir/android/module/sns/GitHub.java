/*
 * Keeps one linked GitHub account as an ActiveAndroid row in the "GitHub" table and lets it pass
 * between Android components as a Parcelable. A Parcel holds the six strings without labels, so
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package im.fir.android.module.sns;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "GitHub")
public class GitHub extends Model implements Parcelable {

    public static final String NAME = "github";
    /**
     * Saving a row whose userId already exists replaces that row instead of failing, so each
     * userId keeps at most one row.
     */
    @Column(name = "UserId", unique = true,
    onUniqueConflict = Column.ConflictAction.REPLACE)
    public String userId;
    @Column(name = "GitId")
    public String gitId;
    @Column(name = "Token")
    public String token;
    @Column(name = "Name")
    public String name;
    @Column(name = "Avatar")
    public String avatar;
    @Column(name = "Email")
    public String email;

    /**
     * Leaves every field null.
     */
    public GitHub() {
    }

    public GitHub(String userId, String gitId, String token, String name, String avatar, String email) {
        this.userId = userId;
        this.gitId = gitId;
        this.token = token;
        this.name = name;
        this.avatar = avatar;
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(gitId);
        dest.writeString(token);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(email);
    }

    /**
     * Android finds this static CREATOR field by name when it rebuilds GitHub objects from a
     * Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public GitHub createFromParcel(Parcel source) {
            return new GitHub(source);
        }

        @Override
        public GitHub[] newArray(int size) {
            return new GitHub[size];
        }
    };

    public GitHub(Parcel source) {
        // Java evaluates arguments left to right, so the six reads fill userId, gitId, token,
        // name, avatar and email in the order writeToParcel wrote them.
        this(source.readString(), source.readString(), source.readString(), source.readString(),
                source.readString(), source.readString());
    }
}
