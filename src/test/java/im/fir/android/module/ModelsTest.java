/*
 * Checks the model layer. JSON parsing must run off the main thread, missing keys turn into the
 * "null" string, and App.fromJsonArray drops entries it cannot build. Every model must survive a
 * Parcel round trip. ActiveAndroid saves replace rows that share a unique key, cursors come back
 * in a fixed order, and finders and deletes work. Message bodies are decoded from Base64.
 * inBackground runs work on a one-thread executor and returns its result, roundTrip writes a model
 * to a Parcel and reads it back through a CREATOR, and rows counts the rows in a table.
 */
package im.fir.android.module;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.query.Select;

import im.fir.android.module.sns.GitHub;
import im.fir.android.module.sns.Qq;
import im.fir.android.module.sns.Weibo;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

  private static <T> T inBackground(Callable<T> work) throws Exception {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    try {
      // get() blocks until the work ends and rethrows its exception wrapped in an
      // ExecutionException. Shutting down in finally stops the thread even when the work fails.
      return executor.submit(work).get();
    } finally {
      executor.shutdown();
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> T roundTrip(Parcelable model, Parcelable.Creator creator) {
    Parcel parcel = Parcel.obtain();
    try {
      model.writeToParcel(parcel, 0);
      // The position goes back to 0 before reading; otherwise the creator would start reading at
      // the end of the written data.
      parcel.setDataPosition(0);
      return (T) creator.createFromParcel(parcel);
    } finally {
      // The parcel is recycled even if reading throws.
      parcel.recycle();
    }
  }

  private static long rows(String table) {
    // Counts rows in ActiveAndroid's own database.
    return DatabaseUtils.queryNumEntries(Cache.openDatabase(), table);
  }

  @Test public void jsonParsingOffTheMainThreadWithNullForMissingKeys() throws Exception {
    final JSONObject full = new JSONObject("{\"id\":\"a1\",\"type\":\"android\",\"name\":\"Demo\","
        + "\"short\":\"demo\",\"bundle_id\":\"im.demo\",\"genre_id\":6,\"is_opened\":true,"
        + "\"has_combo\":false,\"created_at\":1420000000,\"icon_url\":\"http://i.example/a.png\"}");
    // On the test thread, which is the main thread, App.fromJson must throw a RuntimeException. If
    // it returns, fail() is reached instead.
    try {
      App.fromJson(full);
      fail("App.fromJson ran on the main thread");
    } catch (RuntimeException expected) {
    }
    App app = inBackground(() -> App.fromJson(full));
    assertEquals("a1", app.id);
    assertEquals("im.demo", app.bundleId);
    assertEquals(6, app.genreId);
    assertTrue(app.isOpened);
    assertFalse(app.hasCombo);
    // created_at is kept as the plain number the JSON held.
    assertEquals(1420000000, app.createdAt);
    assertEquals("http://i.example/a.png", app.iconUrl);

    final JSONArray list = new JSONArray()
        .put(new JSONObject("{\"id\":\"a2\",\"short\":null,\"genre_id\":1,\"is_opened\":false,"
            + "\"has_combo\":true,\"created_at\":5}"))
        .put(new JSONObject("{\"id\":\"broken\"}"));
    ArrayList apps = inBackground(() -> App.fromJsonArray(list));
    // Of the two entries, only the one with the full set of fields is returned; {"id":"broken"} is
    // dropped.
    assertEquals(1, apps.size());
    App sparse = (App) apps.get(0);
    assertEquals("a2", sparse.id);
    // Both a missing name and an explicit null short become App.NULL_STRING.
    assertEquals(App.NULL_STRING, sparse.name);
    assertEquals(App.NULL_STRING, sparse.shortUrl);

    User user = User.fromJson(new JSONObject(
        "{\"gravatar\":\"http://g.example/1\",\"email\":\"demo@example.com\",\"is_confirmed\":true}"));
    assertEquals("http://g.example/1", user.avatar);
    assertEquals("demo@example.com", user.email);
    // A missing name is stored as the string "null", and an empty object gives a token of "null"
    // too.
    assertEquals("null", user.name);
    assertTrue(user.isConfirmed);
    assertEquals("null", AccessToken.fromJson(new JSONObject()).token);
  }

  @Test public void parcelsKeepEveryField() {
    App app = roundTrip(new App("a1", "ios", "Demo", "demo", "im.demo", 6, true, false, 1420000000,
        "http://i.example/a.png"), App.CREATOR);
    // Joining all the fields with pipes checks every field in one assertion, and a mismatch shows
    // which field moved.
    assertEquals("a1|ios|Demo|demo|im.demo|6|true|false|1420000000|http://i.example/a.png",
        app.id + "|" + app.type + "|" + app.name + "|" + app.shortUrl + "|" + app.bundleId + "|"
            + app.genreId + "|" + app.isOpened + "|" + app.hasCombo + "|" + app.createdAt + "|" + app.iconUrl);
    User user = roundTrip(new User("av", "e@x.example", "Eve", true), User.CREATOR);
    assertEquals("av|e@x.example|Eve|true", user.avatar + "|" + user.email + "|" + user.name + "|" + user.isConfirmed);
    assertEquals("tok", ((AccessToken) roundTrip(new AccessToken("tok"), AccessToken.CREATOR)).token);

    GitHub git = roundTrip(new GitHub("u", "g", "t", "n", "a", "e"), GitHub.CREATOR);
    assertEquals("u|g|t|n|a|e", git.userId + "|" + git.gitId + "|" + git.token + "|" + git.name + "|"
        + git.avatar + "|" + git.email);
    Qq qq = roundTrip(new Qq("u", "n", "a", "q", "t", "7200", "r"), Qq.CREATOR);
    assertEquals("u|n|a|q|t|7200|r", qq.userId + "|" + qq.name + "|" + qq.avatar + "|" + qq.qqId + "|"
        + qq.accessToken + "|" + qq.expiresIn + "|" + qq.refreshToken);
    Weibo weibo = roundTrip(new Weibo("u", "w", "t", "n", "a"), Weibo.CREATOR);
    assertEquals("u|w|t|n|a", weibo.userId + "|" + weibo.weiboId + "|" + weibo.token + "|" + weibo.name
        + "|" + weibo.avatar);
  }

  @Test public void savesReplaceOnUniqueColumnsAndQueriesFindOrderAndDelete() {
    // Saving the same token twice leaves one row, because the second save replaces the first.
    new AccessToken("same").save();
    new AccessToken("same").save();
    assertEquals(1, rows("AccessToken"));
    AccessToken.deleteAll();
    assertNull(AccessToken.findFirst());

    new App("late", "android", "Late", "l", "im.late", 1, true, false, 300, "").save();
    new App("early", "android", "Early", "e", "im.early", 1, true, false, 100, "").save();
    new App("middle", "ios", "Middle", "m", "im.middle", 1, false, true, 200, "").save();
    assertEquals("Middle", App.findById("middle").name);
    assertNull(App.findById("missing"));
    // Apps saved in created_at order 300, 100, 200 come back as Early, Middle, Late, so the cursor
    // is sorted by created_at ascending, not by insertion. Each row must also carry a non-null
    // _id, which cursor adapters require.
    Cursor cursor = App.getCursor();
    try {
      int id = cursor.getColumnIndexOrThrow("_id");
      int name = cursor.getColumnIndexOrThrow("Name");
      StringBuilder order = new StringBuilder();
      while (cursor.moveToNext()) {
        order.append(cursor.getString(name)).append(' ');
        assertFalse(cursor.isNull(id));
      }
      assertEquals("Early Middle Late ", order.toString());
    } finally {
      cursor.close();
    }
    App.deleteAll();
    assertEquals(0, rows("App"));

    // Each pair shares its user and service ids but differs in token and name. After the second
    // save, one row with the name "New" must remain.
    Model[][] pairs = {
        {new GitHub("u1", "g1", "t1", "Old", "", ""), new GitHub("u1", "g1", "t2", "New", "", "")},
        {new Qq("u1", "Old", "", "q1", "t1", "1", "r1"), new Qq("u1", "New", "", "q1", "t2", "2", "r2")},
        {new Weibo("u1", "w1", "t1", "Old", ""), new Weibo("u1", "w1", "t2", "New", "")}};
    for (Model[] pair : pairs) {
      pair[0].save();
      pair[1].save();
      String table = Cache.getTableInfo(pair[0].getClass()).getTableName();
      assertEquals(table, 1, rows(table));
      Model stored = new Select().from(pair[0].getClass()).executeSingle();
      String name = stored instanceof GitHub ? ((GitHub) stored).name
          : stored instanceof Qq ? ((Qq) stored).name : ((Weibo) stored).name;
      assertEquals(table, "New", name);
    }
  }

  @Test public void messagesDecodeTheirBodyParcelAndReplaceByMessageId() throws Exception {
    final JSONArray array = new JSONArray()
        .put(new JSONObject().put("order", 2).put("type", "notice").put("icon", "i").put("id", "m2")
            .put("message", Base64.encodeToString("{\"_title\":\"Hi\",\"_body\":\"Text\"}".getBytes(), Base64.DEFAULT))
            .put("create_at", "2015-06-01T10:20:30.123Z"))
        .put(new JSONObject().put("order", 1).put("type", "notice").put("icon", "i").put("id", "m1")
            .put("message", Base64.encodeToString("plain".getBytes(), Base64.DEFAULT))
            .put("create_at", "2015-06-01T10:20:30.123Z"))
        .put(new JSONObject().put("id", "no-order"));
    ArrayList messages = inBackground(() -> Message.fromJsonArray(array));
    // The three entries give a list of two, and its second slot is null.
    assertEquals(2, messages.size());
    assertNull(messages.get(1));
    Message decoded = roundTrip((Message) messages.get(0), Message.CREATOR);
    assertEquals("2|notice|i|m2|Hi|Text", decoded.order + "|" + decoded.type + "|" + decoded.icon + "|"
        + decoded.msgId + "|" + decoded.title + "|" + decoded.body);

    decoded.save();
    // Message id m2 is saved twice, so three saves leave two rows, and m2 now holds the later
    // title.
    new Message(3, "notice", "i", "m2", 300, "Hi again", "More").save();
    new Message(1, "notice", "i", "m1", 100, "Older", "Text").save();
    assertEquals(2, rows("Message"));
    // The first message by order is m1, since its order value 1 is the lowest.
    assertEquals("Older", Message.findFirstOrdered().title);
    Cursor cursor = Message.getCursor();
    try {
      // The cursor is sorted by order: m1 (order 1) comes before the replaced m2 (order 3).
      assertTrue(cursor.moveToFirst());
      assertEquals("m1", cursor.getString(cursor.getColumnIndexOrThrow("MSG_Id")));
      assertTrue(cursor.moveToNext());
      assertEquals("Hi again", cursor.getString(cursor.getColumnIndexOrThrow("Title")));
    } finally {
      cursor.close();
    }
    Message.deleteAll();
    assertNull(Message.findFirst());
  }
}
