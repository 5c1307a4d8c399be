/*
 * Lists five fixed categories, each paired with a Chinese display label that getDisplayName
 * returns.
 */
package im.fir.android.utils;

public enum Category {

    app("应用"), feed("动态"), setting("设置"), feedBack("意见反馈"), logout("退出登录");

    Category(String displayName) {
        this.displayName = displayName;
    }

    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

}
