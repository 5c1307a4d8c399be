/*
 * Keeps one linked QQ account, with its access token, expiry and refresh token, as an
 * ActiveAndroid row in the "QQ" table and makes it Parcelable. writeToParcel writes seven strings
 * in constructor order: userId, name, avatar, qqId, accessToken, expiresIn, refreshToken. The
 * Parcel constructor reads them back by position.
 */
package im.fir.android.module.sns;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "QQ")
public class Qq extends Model implements Parcelable {
    public static final String NAME = "qq";
    /**
     * A second save with the same userId replaces the old row, so each userId has at most one row.
     */
    @Column(name = "UserId", unique = true,
    onUniqueConflict = Column.ConflictAction.REPLACE)
    public String userId;
    @Column(name = "Name")
    public String name;
    @Column(name = "Avatar")
    public String avatar;
    @Column(name = "QqId")
    public String qqId;
    @Column(name = "Access_Token")
    public String accessToken;
    /**
     * The expiry is stored as text. Nothing here parses it or compares it with a time.
     */
    @Column(name = "Expires_In")
    public String expiresIn;
    @Column(name = "Refresh_Token")
    public String refreshToken;

    public Qq() {
    }

    public Qq(String userId, String name, String avatar, String qqId, String accessToken, String expiresIn, String refreshToken) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
        this.qqId = qqId;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.refreshToken = refreshToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(qqId);
        dest.writeString(accessToken);
        dest.writeString(expiresIn);
        dest.writeString(refreshToken);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Qq createFromParcel(Parcel source) {
            return new Qq(source);
        }

        @Override
        public Qq[] newArray(int size) {
            return new Qq[size];
        }
    };

    public Qq(Parcel source) {
        // The reads run left to right and map onto the constructor parameters in the order they
        // were written. To add a field, change writeToParcel, this call and the constructor
        // together.
        this(source.readString(), source.readString(), source.readString(), source.readString(),
                source.readString(), source.readString(), source.readString());
    }
}
