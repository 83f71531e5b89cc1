/*
 * Robolectric tests that sign in as admin or staff, open the query and feedback screens from the
 * main menu, and check what the list shows and what the BACKEND server keeps. The query test first
 * makes 21 check-ins by scanning one badge code 21 times, which is one more than the page size of
 * 20, so a name search fills page one and leaves exactly one row for page two. Paging goes through
 * loadMoreAfterAFailure, which points the static API.QUERY_CHECK_URL at a dead port for one load
 * and then restores it. The feedback test runs the same steps once from each main screen.
 */
package com.zalvevia.qrcodecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.AbsListView;

import com.zalvevia.qrcodecheck.http.API;
import com.zalvevia.qrcodecheck.main.AdminMainActivity;
import com.zalvevia.qrcodecheck.main.AdminQueryActivity;
import com.zalvevia.qrcodecheck.main.FeedBackActivity;
import com.zalvevia.qrcodecheck.main.StaffData;
import com.zalvevia.qrcodecheck.main.StaffQueryActivity;
import com.zalvevia.qrcodecheck.view.LoadMoreListView;

import java.net.ServerSocket;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class QueryFeedbackJobsTest extends JobTestBase {

    /**
     * getCount also counts footer views, so they are subtracted to leave data rows only; once no
     * page is left, the test expects no footer at all.
     */
    private static int rows(LoadMoreListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    /** The user's scroll comes to rest on the list's last row. */
    private static void scrollToEnd(LoadMoreListView list) {
        // The last position can be the footer row, which is the end of the list as the user sees
        // it.
        list.setSelection(list.getCount() - 1);
        idle(1);
        // setSelection alone reports no scroll-state change, so the idle state is reported by hand
        // after one idle step lets the selection settle.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A load-more that fails shows the tip; the next one at the list's end still brings the next page. */
    private static void loadMoreAfterAFailure(LoadMoreListView list) throws Exception {
        String queryUrl = API.QUERY_CHECK_URL;
        // Binding port 0 takes a free port, and closing it at once leaves a port that refuses
        // connections, so the next load fails quickly instead of waiting for a timeout.
        try (ServerSocket closed = new ServerSocket(0)) {
            API.QUERY_CHECK_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        scrollToEnd(list);
        waitFor("the tip", () -> dialog() != null && dialog().isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        // The URL has to be restored before the second scroll, or the retry would fail the same
        // way.
        API.QUERY_CHECK_URL = queryUrl;
        scrollToEnd(list);
        // The check is "> 20" and not "== 21" so that the helper also fits the staff list, whose
        // total this test does not fix.
        waitFor("the next page", () -> rows(list) > 20);
    }

    /** Query: a day's records by name, 20 a page, the next page at the list's end, then no more. */
    @Test
    public void queryPagesThroughADaysRecordsByName() throws Exception {
        addBackCamera();
        AdminMainActivity main = adminSignedIn();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        for (int i = 0; i < 21; i++) {
            // Counting the replies before each scan makes the wait look for this scan's reply
            // only, not an earlier one.
            int replies = speech.getSpokenTextList().size();
            scan(main, "https://check.example/c?t=1&v=BADGE-0002");
            waitFor("the reply", () -> speech.getSpokenTextList().size() == replies + 1);
            idle(2);
        }
        menu(main, R.id.more_menu_query_data);
        AdminQueryActivity query = next(AdminQueryActivity.class);
        LoadMoreListView list = (LoadMoreListView) query.findViewById(R.id.lv_query_list);
        waitFor("today's records", () -> rows(list) > 0);
        // The first item is kept so the name query's result shows up as a different object in row
        // 0, since the row count may be 20 both before and after.
        Object shown = list.getItemAtPosition(0);
        type(query, R.id.et_staff_name, "张华");
        click(query, R.id.btn_query);
        waitFor("the first page", () -> list.getItemAtPosition(0) != shown);
        assertEquals(20, rows(list));
        loadMoreAfterAFailure(list);
        assertEquals(21, rows(list));
        for (int i = 0; i < 21; i++) {
            assertEquals("张华", ((StaffData) list.getItemAtPosition(i)).user_name);
        }
        // A further scroll at the end must load nothing: the footer is gone and the count stays
        // 21.
        scrollToEnd(list);
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(21, rows(list));

        click(query, R.id.tv_time);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePickerDialog months are zero-based, so month 0 is January and the field reads
        // 2020-01-05.
        picker.updateDate(2020, 0, 5);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2020-01-05", text(query, R.id.tv_time));
        click(query, R.id.btn_query);
        // Every check-in above was made today, so a past day's query must empty the list of its 21
        // rows.
        waitFor("the empty day to clear the list", () -> rows(list) == 0);

        Activity staffMain = staffSignedIn("示例科技", "13800000002");
        menu(staffMain, R.id.more_menu_query_data);
        StaffQueryActivity staffQuery = next(StaffQueryActivity.class);
        LoadMoreListView staffList = (LoadMoreListView) staffQuery.findViewById(R.id.lv_query_list);
        // The staff screen opens on today's records and must show a full page of 20, so the
        // load-more check can be repeated on it.
        waitFor("the staff screen's first page of today", () -> rows(staffList) == 20);
        loadMoreAfterAFailure(staffList);
    }

    /** Feedback: empty feedback is refused; sent feedback is kept by the backend and the screen closes. */
    @Test
    public void feedbackIsSentFromBothMainScreens() throws Exception {
        // Index 0 is the admin sign-in and index 1 the staff sign-in; each name is the user_name
        // the backend is expected to store for that sender.
        String[] senders = {"王主管", "李明"};
        for (int i = 0; i < senders.length; i++) {
            Activity main = i == 0 ? adminSignedIn() : staffSignedIn("示例科技", "13800000001");
            menu(main, R.id.more_menu_feedback);
            FeedBackActivity feedback = next(FeedBackActivity.class);
            // Committing with no text must be refused with this toast before anything is sent.
            click(feedback, R.id.btn_feedback_commit);
            assertEquals("请先输入反馈内容再提交", ShadowToast.getTextOfLatestToast());
            // Adding the round number makes each text unique, so the last stored idea can be
            // matched to this round.
            type(feedback, R.id.et_feedback_content, "打卡很方便 " + i);
            click(feedback, R.id.btn_feedback_commit);
            waitForToast("成功");
            assertTrue(feedback.isFinishing());
            // ideas() keeps the order of receipt, so the last entry is the one just sent.
            List<JSONObject> ideas = BACKEND.ideas();
            assertEquals(senders[i], ideas.get(ideas.size() - 1).getString("user_name"));
            assertEquals("打卡很方便 " + i, ideas.get(ideas.size() - 1).getString("ideas"));
        }
    }
}
