/*
 * Tests the video inspection screens reached from the page. openList calls videoInspectionList
 * with a user JSON and starts the list activity from the intent the main screen fired, after start
 * has checked that it targets the expected class. Rows are read through row(), which scrolls a
 * position into view and returns the item's second child, the content; the third child holds the
 * swipe menu. Activities built by start are collected and destroyed in tearDown before the main
 * screen. The tests rely on the server's twelve records for project p-100 and on one local record
 * saved before the list opens.
 */
package com.dorrazo.name;

import static com.dorrazo.name.MainScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrazo.name.util.HttpUtil;
import com.dorrazo.name.util.SharedPreferencesUtil;
import com.dorrazo.name.video.VideoImageEntity;
import com.dorrazo.name.video.VideoInspectionActivity;
import com.dorrazo.name.video.VideoInspectionDetailsActivity;
import com.dorrazo.name.video.VideoInspectionListActivity;
import com.dorrazo.name.video.VideoInspectionListBean;
import com.dorrazo.name.video.VideoInspectionRecyclerViewAdapter;
import com.dorrazo.name.video.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Jobs 6, 7 and 10: the page's videoInspectionList opens the inspection list for the user it
 * names (against the server stand-in's project p-100: twelve inspections), and a government
 * user's add button opens the workplace page, whose setGovernmentInspectionId opens the capture
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebMainInspectionTest {
    /**
     * Type 40 is the page value that the mapping test turns into stored type 0.
     */
    private static final String COMPANY_USER = user(40, "511502", "p-100");
    private final MainScreen screen = new MainScreen();
    /**
     * Holds every controller start builds, so tearDown can destroy them all.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private VideoInspectionListActivity list;
    private RecyclerView recycler;

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
        screen.destroy();
    }

    /** The user as the page hands it over. */
    private static String user(int type, String areaCode, String projectId) {
        // type is written unquoted as a JSON number; every other field is a string.
        return "{\"userId\":\"31\",\"userName\":\"wangjian\",\"password\":\"pw\",\"name\":\"王建\",\"type\":" + type
                + ",\"areaCode\":\"" + areaCode + "\",\"projectId\":\"" + projectId
                + "\",\"projectName\":\"临港商务中心项目\",\"token\":\"t-31\",\"cookie\":\"c-31\"}";
    }

    /** A record kept on the device, as the capture screen saves one for project p-100. */
    private static void saveLocalRecord() throws Exception {
        VideoImageEntity video = new VideoImageEntity();
        // The video path is a real temp file; type -1 and project p-100 give the record the list
        // then shows first as 本地.
        video.setVideoUrl(File.createTempFile("wash", ".mp4").getPath());
        VideoInspectionListBean record = new VideoInspectionListBean();
        record.setType(-1);
        record.setProjectId("p-100");
        record.setImgList(new ArrayList<>(Arrays.asList(video)));
        // Saved before openList, so the list finds it on its first load.
        SharedPreferencesUtil.saveLocalVideo(RuntimeEnvironment.getApplication(), record);
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its views exist before the
        // caller looks them up.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The page's videoInspectionList, then the list screen it starts. */
    private void openList(String json) {
        screen.jsCall.videoInspectionList(json);
        // The list activity is built from the very intent videoInspectionList started.
        list = start(VideoInspectionListActivity.class, shadowOf(screen.activity).getNextStartedActivity());
        recycler = list.findViewById(R.id.rlv_video_inspection);
    }

    private int rows() {
        // The adapter can still be unset before the first answer arrives; that counts as zero
        // rows.
        return recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
    }

    /** Row i's own view (inside the swipe menus), laid out as on the screen. */
    private View row(int i) {
        // Scrolling and idling lay the row out first; findViewHolderForAdapterPosition returns
        // null for a position that isn't laid out.
        recycler.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewGroup) recycler.findViewHolderForAdapterPosition(i).itemView).getChildAt(1);
    }

    private String text(int row, int id) {
        return ((TextView) row(row).findViewById(id)).getText().toString();
    }

    private RadioButton tab(int i) {
        // Tabs are the RadioGroup's children in order; for a company user, all, local and
        // uploaded.
        return (RadioButton) ((RadioGroup) list.findViewById(R.id.rdg_video_inspection)).getChildAt(i);
    }

    @Test
    public void opensTheUsersListWithTheLocalRecordFirstAndPagesOnByTabs() throws Exception {
        saveLocalRecord();
        openList(COMPANY_USER);
        assertEquals("  全部  ", tab(0).getText().toString());
        assertEquals("  本地视频  ", tab(1).getText().toString());
        assertEquals("  已上传  ", tab(2).getText().toString());
        // 11 rows: the local record, then the first page of 10 server records starting at vc-1012.
        await(() -> rows() == 11);
        assertEquals("本地", text(0, R.id.tv_type));
        assertEquals("vc-1012", text(1, R.id.tv_title));

        // Scrolling far down loads the next page: 13 rows, the local one plus all twelve, ending
        // with vc-1001.
        recycler.scrollBy(0, 100000);
        await(() -> rows() == 13);
        assertEquals("vc-1001", text(12, R.id.tv_title));

        // The local tab lists only the device record without waiting; the uploaded tab refetches
        // and shows the 10 server rows without the local one.
        tab(1).performClick();
        assertEquals(1, rows());
        assertEquals("本地", text(0, R.id.tv_type));
        tab(2).performClick();
        await(() -> rows() == 10);
        assertEquals("vc-1012", text(0, R.id.tv_title));

        // the answer for a tab left before it came is dropped
        tab(0).performClick();
        tab(1).performClick();
        // Reads HttpUtil's private client field to reach its dispatcher.
        OkHttpClient client = ReflectionHelpers.getField(HttpUtil.getInstance(), "client");
        await(() -> client.dispatcher().runningCallsCount() == 0);
        assertEquals(1, rows());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Test
    public void aReusedRowShowsItsOwnStateOrNone() {
        openList(COMPANY_USER);
        ArrayList<VideoInspectionListBean> records = new ArrayList<>();
        // Two records differing only in state: 5120 shows 整改, and binding 5110 to the same holder
        // must leave the state view INVISIBLE, not keep 整改.
        for (String state : new String[]{"5120", "5110"}) {
            VideoInspectionListBean record = new VideoInspectionListBean();
            record.setState(state);
            records.add(record);
        }
        RecyclerView.Adapter adapter = new VideoInspectionRecyclerViewAdapter(list, records);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recycler, 0);
        TextView state = holder.itemView.findViewById(R.id.tv_state);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("整改", state.getText().toString());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.INVISIBLE, state.getVisibility());
    }

    @Test
    public void deletesTheLocalRecordAndOpensARowOrTheCaptureScreen() throws Exception {
        saveLocalRecord();
        openList(COMPANY_USER);
        await(() -> rows() == 11);
        // scrolled down, the rows reuse views, none with the local row's menu
        for (int step = 0; step < 8; step++) {
            recycler.scrollBy(0, 120);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < recycler.getChildCount(); i++) {
            assertEquals(0, ((ViewGroup) ((ViewGroup) recycler.getChildAt(i)).getChildAt(2)).getChildCount());
        }
        // row(0) scrolls back to the top; only position 0 gets the 删除 button, while row 1's menu
        // is still empty.
        row(0);
        View delete = ((ViewGroup) ((ViewGroup) recycler.findViewHolderForAdapterPosition(0).itemView).getChildAt(2)).getChildAt(0);
        assertEquals("删除", ((TextView) delete).getText().toString());
        assertEquals(0, ((ViewGroup) ((ViewGroup) recycler.findViewHolderForAdapterPosition(1).itemView).getChildAt(2)).getChildCount());

        // Deleting leaves the 10 server rows and removes the saved record from preferences.
        delete.performClick();
        assertEquals(10, rows());
        assertEquals("vc-1012", text(0, R.id.tv_title));
        assertNull(SharedPreferencesUtil.getLocalVideo(list));

        // A server row opens the details screen with the row's bean as the serializable data
        // extra.
        row(0).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoInspectionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("vc-1012", ((VideoInspectionListBean) details.getSerializableExtra("data")).getId());

        // For a company user the add button opens capture with isGovernment false.
        list.findViewById(R.id.iv_video_inspection_add).performClick();
        Intent capture = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoInspectionActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals(Boolean.FALSE, capture.getExtras().get("isGovernment"));
    }

    @Test
    public void mapsThePagesUserTypesAndToastsOnBadJson() {
        // Pairs of page type and stored type: 30 to 4, 50 to 1, 60 to 5, 40 to 0.
        int[][] types = {{30, 4}, {50, 1}, {60, 5}, {40, 0}};
        for (int[] type : types) {
            screen.jsCall.videoInspectionList(user(type[0], "511502", "p-100"));
            assertEquals(type[1], SharedPreferencesUtil.getAppUserInfo(screen.activity).getType());
            assertEquals("王建", SharedPreferencesUtil.getAppUserInfo(screen.activity).getName());
            // Drains the started list intent, so the check after the bad JSON finds none left.
            shadowOf(screen.activity).getNextStartedActivity();
        }
        // JSON holding only userId ends in the 网络异常！ toast and starts no activity.
        screen.jsCall.videoInspectionList("{\"userId\":\"31\"}");
        assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
    }

    @Test
    public void theGovernmentsWorkplacePageOpensTheCaptureScreenForTheInspectionItNames() throws Exception {
        // Type 50 with area 511500 and no project; its tabs are loaded later, five in all with 翠屏区
        // second.
        openList(user(50, "511500", ""));
        await(() -> ((RadioGroup) list.findViewById(R.id.rdg_video_inspection)).getChildCount() == 5);
        assertEquals("  全部  ", tab(0).getText().toString());
        assertEquals("  翠屏区  ", tab(1).getText().toString());

        list.findViewById(R.id.iv_video_inspection_add).performClick();
        // Here add opens the WebViewActivity page rather than capture.
        WebViewActivity page = start(WebViewActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("选择项目/消纳站", page.getTitle().toString());
        WebView webView = page.findViewById(R.id.webview);
        assertEquals("https://service.example:92/work/government/chooseWorkplace?areaCode=511500&token=t-31",
                shadowOf(webView).getLastLoadedUrl());

        // The page's jsCall object is registered on the WebView; setGovernmentInspectionId opens
        // capture with isGovernment true and the id and area code copied from its JSON, then
        // finishes the page.
        JsCall jsCall = (JsCall) shadowOf(webView).getJavascriptInterface("jsCall");
        jsCall.setGovernmentInspectionId("{\"inspectionId\":\"vc-3003\",\"areacode\":\"511503\"}");
        Intent capture = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoInspectionActivity.class.getName(), capture.getComponent().getClassName());
        assertTrue(capture.getBooleanExtra("isGovernment", false));
        assertEquals("vc-3003", capture.getStringExtra("inspectionId"));
        assertEquals("511503", capture.getStringExtra("areacode"));
        assertTrue(page.isFinishing());
    }
}
