/*
 * Tests the two Room DAOs for message and logistics rows, and the JavaScript bridge call that
 * hands a page those rows as JSON. Each DAO test stores rows for this test's user, a row for
 * another user and a second row that reuses an id, then reads them back through load, which
 * observes the LiveData query until its first list arrives. Writes and bridge calls go through js
 * so they run off the main thread, and tearDown destroys whatever PageHost built so no page
 * lingers into the next test.
 */
package com.c3.jbz;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.view.View;

import com.c3.jbz.db.AppDatabase;
import com.c3.jbz.db.DateConverter;
import com.c3.jbz.db.dao.LogisticsDao;
import com.c3.jbz.db.dao.MessageInfoDao;
import com.c3.jbz.host.AppHost;
import com.c3.jbz.util.SPUtils;
import com.c3.jbz.vo.Logistics;
import com.c3.jbz.vo.MessageInfo;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDateTime;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import static com.c3.jbz.PageHost.*;
import static org.junit.Assert.*;

/** The message database through the DAOs of the database Room opens; the bridge's getMessageData. */
@RunWith(RobolectricTestRunner.class)
public class MessageDbTest {

    private final String user = "u" + System.nanoTime(); // the database outlives a test in this JVM
    /**
     * t0 carries a 999 ms fraction, so the assertions can show how much of it survives a round
     * trip through the database.
     */
    private final LocalDateTime t0 = LocalDateTime.of(2024, 5, 1, 10, 0, 30, 999000000);
    private final AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        // For the DAO tests PageHost has built nothing, so this only idles the main looper; the
        // bridge test's MainActivity is destroyed here.
        closeAll();
    }

    /** Reads a live query as an observer does (Room refuses queries on the main thread). */
    private static <T> List<T> load(LiveData<List<T>> data) throws Exception {
        AtomicReference<List<T>> rows = new AtomicReference<>();
        Observer<List<T>> observer = rows::set;
        // Any emitted list is non-null, an empty one included, so the wait ends on the first
        // result; removing the observer afterwards keeps it from catching later updates.
        data.observeForever(observer);
        AppHost.waitFor(() -> rows.get() != null);
        data.removeObserver(observer);
        return rows.get();
    }

    private static <T> String titles(List<T> rows, Function<T, String> title) {
        return rows.stream().map(title).collect(Collectors.joining(","));
    }

    private static String fields(MessageInfo m) {
        // The "" + concatenations turn the dates, times and ids into text, so a null among them
        // prints as "null" instead of failing.
        return String.join(" ", m.getTitle(), m.getBody(), m.getHead(), m.getFoot(), "" + m.getDate(), m.getClickLink(),
                "" + m.getNotificationId(), "" + m.getReceiveTime(), m.getUserId());
    }

    private static String fields(Logistics g) {
        return String.join(" ", g.getTitle(), "" + g.getDate(), g.getClickLink(), g.getStatus(), g.getGoodsPic(),
                g.getExpressNo(), "" + g.getNotificationId(), "" + g.getReceiveTime(), g.getUserId());
    }

    @Test
    public void messageInfoRowsOfAUserNewestFirst() throws Exception {
        MessageInfoDao dao = db.messageInfoDao();
        MessageInfo a = new MessageInfo("a" + user, "A", "b", "h", "f", t0, "l", 1, t0, user);
        MessageInfo b = new MessageInfo("b" + user, "B", "b", "h", "f", t0, "l", 2, t0.plusHours(1), user);
        MessageInfo other = new MessageInfo("c" + user, "C", "b", "h", "f", t0, "l", 3, t0.plusDays(1), "x" + user);
        // a2 reuses a's msgId with every other field changed, so the reads below show whether the
        // later insert replaced the earlier row.
        MessageInfo a2 = new MessageInfo(a.getMsgId(), "A2", "b2", "h2", "f2", t0.plusDays(2), "l2", 9, t0.plusHours(2), user);
        js(() -> {
            for (MessageInfo row : Arrays.asList(a, b, other, a2)) {
                dao.insertMessageInfo(row);
            }
        });
        // Expected "A2,B": a2 replaced a, other belongs to another user, and A2 (received two
        // hours after t0) comes before B (one hour after).
        List<MessageInfo> rows = load(dao.loadAllMessageInfo(user));
        assertEquals("A2,B", titles(rows, MessageInfo::getTitle));
        // The times come back in whole seconds: the 999 ms fraction of t0 is dropped, not rounded
        // up to the next second.
        assertEquals("A2 b2 h2 f2 2024-05-03T10:00:30 l2 9 2024-05-01T12:00:30 " + user, fields(rows.get(0)));
        assertTrue(load(dao.loadAllMessageInfo(null)).isEmpty());
        // other was never returned by the user query, and deleting it must leave A2 untouched.
        js(() -> dao.deleteMessageInfo(Arrays.asList(b, other)));
        assertEquals("A2", titles(load(dao.loadAllMessageInfo(user)), MessageInfo::getTitle));
    }

    @Test
    public void logisticsRowsOfAUserNewestFirst() throws Exception {
        LogisticsDao dao = db.logisticsDao();
        Logistics a = new Logistics("a" + user, "A", t0, "l", "s", "g", "e", 1, t0, user);
        Logistics b = new Logistics("b" + user, "B", t0, "l", "s", "g", "e", 2, t0.plusHours(1), user);
        Logistics other = new Logistics("c" + user, "C", t0, "l", "s", "g", "e", 3, t0.plusDays(1), "x" + user);
        // The same scenario as the message rows, over the logistics columns for status, picture
        // and express number.
        Logistics a2 = new Logistics(a.getMsgId(), "A2", t0.plusDays(2), "l2", "s2", "g2", "e2", 9, t0.plusHours(2), user);
        js(() -> {
            for (Logistics row : Arrays.asList(a, b, other, a2)) {
                dao.insertLogistics(row);
            }
        });
        List<Logistics> rows = load(dao.loadAllLogistics(user));
        assertEquals("A2,B", titles(rows, Logistics::getTitle));
        assertEquals("A2 2024-05-03T10:00:30 l2 s2 g2 e2 9 2024-05-01T12:00:30 " + user, fields(rows.get(0)));
        assertTrue(load(dao.loadAllLogistics(null)).isEmpty());
        js(() -> dao.deleteLogistics(Arrays.asList(b, other)));
        assertEquals("A2", titles(load(dao.loadAllLogistics(user)), Logistics::getTitle));
    }

    @Test
    public void getMessageDataGivesThePageTheStoredRowsOfTheUser() throws Exception {
        // One row in each table for this user; the page should receive both through a single
        // callback.
        js(() -> {
            db.messageInfoDao().insertMessageInfo(new MessageInfo("m" + user, "新消息", "b", "h", "f", t0, "l", 1, t0, user));
            db.logisticsDao().insertLogistics(new Logistics("l" + user, "已发货", t0, "l", "s", "g", "SF1", 2, t0, user));
        });
        // openMain(false) stores no user id, so KEY_USERID is set afterwards to the user whose
        // rows getMessageData is expected to read.
        View home = page(openMain(false), "home");
        SPUtils.getInstance().putString("KEY_USERID", user);
        js(() -> invoker(home).getMessageData("onMessages"));
        // Waiting for this callback's own prefix keeps the test from reading an earlier script the
        // page ran.
        AppHost.waitFor(() -> String.valueOf(evaluated(home)).startsWith("javascript:onMessages("));
        JsonObject data = answer(home, "onMessages");
        assertEquals(1, data.getAsJsonArray("messageInfos").size());
        JsonObject message = data.getAsJsonArray("messageInfos").get(0).getAsJsonObject();
        assertEquals("新消息", message.get("title").getAsString());
        // receiveTime reaches the page as the number DateConverter stores for t0, not as date
        // text.
        assertEquals((long) DateConverter.toTimestamp(t0), message.get("receiveTime").getAsLong());
        assertEquals(1, data.getAsJsonArray("logistics").size());
        assertEquals("SF1", data.getAsJsonArray("logistics").get(0).getAsJsonObject().get("expressNo").getAsString());

        // No row in this test belongs to this id, so the answer holds two empty arrays, compared
        // as exact script text.
        SPUtils.getInstance().putString("KEY_USERID", "x" + user);
        js(() -> invoker(home).getMessageData("onNone"));
        AppHost.waitFor(() -> String.valueOf(evaluated(home)).startsWith("javascript:onNone("));
        assertEquals("javascript:onNone({\"messageInfos\":[],\"logistics\":[]})", evaluated(home));
    }
}
