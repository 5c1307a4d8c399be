/*
 * Keeps one linked Weibo account as an ActiveAndroid row in the "Weibo" table and makes it
 * Parcelable. The five strings travel in the fixed order userId, weiboId, token, name, avatar,
 * which the Parcel constructor reads back by position.
 */
package im.fir.android.module.sns;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Weibo")
public class Weibo extends Model implements Parcelable {
    public static final String NAME = "weibo";
    /**
     * If the userId already has a row, the new save replaces it instead of failing.
     */
    @Column(name = "UserId", unique = true,
    onUniqueConflict = Column.ConflictAction.REPLACE)
    public String userId;
    @Column(name = "WeiboId")
    public String weiboId;
    @Column(name = "Token")
    public String token;
    @Column(name = "Name")
    public String name;
    @Column(name = "Avatar")
    public String avatar;

    public Weibo() {
    }

    public Weibo(String userId, String weiboId, String token, String name, String avatar) {
        this.userId = userId;
        this.weiboId = weiboId;
        this.token = token;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(weiboId);
        dest.writeString(token);
        dest.writeString(name);
        dest.writeString(avatar);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Weibo createFromParcel(Parcel source) {
            return new Weibo(source);
        }

        @Override
        public Weibo[] newArray(int size) {
            return new Weibo[size];
        }
    };

    public Weibo(Parcel source) {
        // Left-to-right argument evaluation makes the five reads match the order of writeToParcel.
        // Both places must change together if the fields change.
        this(source.readString(), source.readString(), source.readString(), source.readString(),
                source.readString());
    }
}
