/*
 * Robolectric tests that open VideoInspectionDetailsActivity with a record in the Intent extra
 * "data". They act on its views and then check the stored record through Inspections.stored or
 * Inspections.newest, and the last matching EventBus post. One test covers a reviewer's verdict,
 * one an inspector's rectification that goes through VideoInspectionActivity's result, and one the
 * re-upload of a record saved in SharedPreferences together with a simulated location. Every test
 * shares the events subscriber on the default bus and the controllers list, so tearDown can
 * unregister the one and destroy the other.
 */
package com.dorrazo.name.video;

import static com.dorrazo.name.MainScreen.await;
import static com.dorrazo.name.video.Inspections.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorrazo.name.R;
import com.dorrazo.name.bean.message.MessageEvent;
import com.dorrazo.name.bean.whale.AppUserInfo;
import com.dorrazo.name.dialog.ProgressDialog;
import com.dorrazo.name.util.DateUtils;
import com.dorrazo.name.util.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The details screen from the list's Intent against the server stand-in: the government's review,
 * the inspector's rectification through the capture screen, and a local record's re-upload.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInspectionDetailsActivityTest {
    /**
     * Collects what the activities post on the bus, so a test can read the latest event of a type
     * with last(...).
     */
    private final Inspections.Events events = new Inspections.Events();
    /**
     * Holds every controller a test builds, including the capture screen's, so tearDown can
     * destroy each one.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        // EventBus.getDefault() is a process-wide singleton, so the subscriber is registered per
        // test and removed in tearDown, keeping one test's posts from reaching another test's
        // instance.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        for (ActivityController<?> controller : controllers) {
            // Runs each activity to its destroy step so none of them is left alive after the test.
            controller.destroy();
        }
    }

    /** Opens the record as a row of the list does; waits until a server record is shown. */
    private VideoInspectionDetailsActivity open(VideoInspectionListBean record) throws InterruptedException {
        // The record goes in as a Serializable extra under "data", the same key a list row uses.
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", record);
        Intent intent = new Intent(context(), VideoInspectionDetailsActivity.class).putExtras(bundle);
        // setup() drives the activity through create, start and resume before any view is looked
        // up.
        ActivityController<VideoInspectionDetailsActivity> controller =
                Robolectric.buildActivity(VideoInspectionDetailsActivity.class, intent).setup();
        controllers.add(controller);
        GridView grid = controller.get().findViewById(R.id.gridview);
        // A non-null grid adapter is the sign that the record has loaded, and await polls until it
        // holds.
        await(() -> grid.getAdapter() != null);
        return controller.get();
    }

    /** The government's review: the item at failed (if any) needs rectification, with the remark. */
    private void review(String id, int failed, String remark) throws InterruptedException {
        // Each review opens a new details screen for the id, so one test can review several
        // records in turn.
        VideoInspectionDetailsActivity activity = open(Inspections.details(id));
        // A negative index skips picking an item, so the submit goes out with every item passing.
        if (failed >= 0) {
            ((GridView) activity.findViewById(R.id.gridview)).performItemClick(null, failed, failed);
            ((RadioButton) activity.findViewById(R.id.rb_rectification)).setChecked(true);
            ((EditText) activity.findViewById(R.id.ed_rectification)).setText(remark);
        }
        activity.findViewById(R.id.btn_examine).performClick();
        // Submitting ends with the activity finishing itself, which is the point where the stored
        // record is read.
        await(activity::isFinishing);
    }

    @Test
    public void governmentReviewSendsEachItemsVerdict() throws Exception {
        String rejected = Inspections.createInspection();
        String passed = Inspections.createInspection();
        // The reviewer logs in before any review, and the test later compares the stored examiner
        // name and id with this user.
        AppUserInfo reviewer = Inspections.login(1, null, "511500");

        // Marks item index 1 as failed with the remark, leaving item 0 as passed.
        review(rejected, 1, "覆盖不全");
        JsonObject stored = Inspections.stored(rejected);
        // A review with one failed item is expected to store state "5120".
        assertEquals("5120", stored.get("state").getAsString());
        assertEquals(reviewer.getNickname(), stored.get("examinePeopleName").getAsString());
        // The whale user id is turned into a string because the stored field is read with
        // getAsString.
        assertEquals("" + reviewer.getWhaleUserId(), stored.get("examinePeopleId").getAsString());
        JsonArray contents = stored.getAsJsonArray("contentList");
        // Each item in contentList carries its own verdict, and only the failed one gets the
        // remark.
        assertTrue(contents.get(0).getAsJsonObject().get("checkState").getAsBoolean());
        assertFalse(contents.get(1).getAsJsonObject().get("checkState").getAsBoolean());
        assertEquals("覆盖不全", contents.get(1).getAsJsonObject().get("checkRemark").getAsString());
        // The EXAMINE event's VideoCheckDto must name the same record and carry the same state as
        // the stored record.
        VideoCheckDto posted = (VideoCheckDto) events.last(MessageEvent.MessageType.EXAMINE).getMessageData();
        assertEquals(rejected, posted.getId());
        assertEquals(5120, (int) posted.getState());

        // With no item failed, the expected state is 5140, both stored and posted.
        review(passed, -1, null);
        assertEquals("5140", Inspections.stored(passed).get("state").getAsString());
        assertEquals(5140, (int) ((VideoCheckDto) events.last(MessageEvent.MessageType.EXAMINE).getMessageData()).getState());
    }

    @Test
    public void inspectorRectifiesTheFailedItemWithTheCaptureScreensVideo() throws Exception {
        String id = Inspections.createInspection();
        Inspections.login(1, null, "511500");
        // The record is first rejected on item 1 so that it has a failed item to rectify.
        review(id, 1, "覆盖不全");
        // Logs in as the inspector, with project "p-300", before the details screen is opened
        // again.
        Inspections.login(2, "p-300", "511504");
        // Camera permission is granted in advance so the capture screen can start without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        VideoInspectionDetailsActivity details = open(Inspections.details(id));
        details.findViewById(R.id.btn_rectification).performClick();
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        // The rectification button starts the capture screen for a result with request code 17.
        // Robolectric does not launch it, so the test builds it below from the started intent.
        assertEquals(17, started.requestCode);
        // the capture screen records the one failed item, by name, uploads it and hands back its id
        ActivityController<VideoInspectionActivity> capture =
                Robolectric.buildActivity(VideoInspectionActivity.class, started.intent).setup();
        controllers.add(capture);
        Inspections.encodedFrames(1);
        List<String> videos = Inspections.recordAll(capture.get());
        await(capture.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture.get()).getResultCode());
        Intent result = shadowOf(capture.get()).getResultIntent();
        // Only item 1 failed, so the capture screen returns exactly one id.
        assertEquals(1, result.getStringArrayExtra("result").length);

        // Delivers the capture screen's result to the details screen by hand, which is what
        // triggers the rectification submit.
        shadowOf(details).receiveResult(started.intent, Activity.RESULT_OK, result);
        await(details::isFinishing);
        JsonObject stored = Inspections.stored(id);
        // After rectification the state is expected to be "5130".
        assertEquals("5130", stored.get("state").getAsString());
        JsonArray imgList = stored.getAsJsonArray("imgList");
        // The first entry keeps the video that was already stored, "video-1001", and the second
        // holds the newly recorded clip, compared by its file contents.
        assertEquals("video-1001", imgList.get(0).getAsJsonObject().get("videoUrl").getAsString());
        assertEquals(videos.get(0), Inspections.file(imgList.get(1).getAsJsonObject().get("videoUrl").getAsString()));
        assertEquals(5130, (int) ((VideoCheckDto) events.last(MessageEvent.MessageType.EXAMINE).getMessageData()).getState());
    }

    @Test
    public void localRecordIsEncodedUploadedWithTheLocationAndDeleted() throws Exception {
        AppUserInfo inspector = Inspections.login(2, "p-300", "511504");
        // the local record as the capture screen saves it, with two recorded items
        List<VideoImageEntity> imgList = new ArrayList<>();
        List<VideoInspectionContentBean> contentList = new ArrayList<>();
        // Each item gets a temp file containing "recorded <dictId>", so the uploaded files can
        // later be matched by content and in order.
        for (String dictId : new String[]{"1001", "1002"}) {
            File video = File.createTempFile("camera", ".mp4");
            Files.write(video.toPath(), ("recorded " + dictId).getBytes());
            VideoImageEntity entity = new VideoImageEntity();
            entity.setVideoUrl(video.getPath());
            entity.setTypeCode(dictId);
            entity.setName("item " + dictId);
            entity.setCreateTime(System.currentTimeMillis());
            imgList.add(entity);
            VideoInspectionContentBean content = new VideoInspectionContentBean();
            content.setDictId(dictId);
            contentList.add(content);
        }
        Inspections.encodedFrames(2);
        VideoInspectionListBean record = new VideoInspectionListBean();
        record.setType(-1);
        record.setProjectId("p-300");
        record.setCheckPeopleName(inspector.getName());
        record.setCreateDate(DateUtils.format(System.currentTimeMillis()));
        record.setImgList(imgList);
        record.setContentList(contentList);
        // The record is saved and then read back at open, so the activity receives it as it comes
        // out of SharedPreferences.
        SharedPreferencesUtil.saveLocalVideo(context(), record);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        VideoInspectionDetailsActivity details = open(SharedPreferencesUtil.getLocalVideo(context()));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.77);
        fix.setLongitude(104.63);
        // Simulates a GPS fix after the screen is open. The latitude and longitude the test later
        // expects in the stored record come from this fix.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TextView reUpload = details.findViewById(R.id.tv_title_right);
        // A locally saved record shows the re-upload label in the title bar's right text.
        assertEquals("重新上传", reUpload.getText().toString());
        // a clip that can't be encoded (its file gone) ends the upload's progress; the user tries again
        File second = new File(imgList.get(1).getVideoUrl());
        File away = new File(second.getPath() + ".away");
        // Moving the second clip away makes its encoding fail on the first try.
        assertTrue(second.renameTo(away));
        reUpload.performClick();
        await(() -> "视频出现错误!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The failure must end with a toast and with the ProgressDialog dismissed, not left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Putting the file back lets the second click succeed, which shows that a failed upload
        // can be retried from the same screen.
        assertTrue(away.renameTo(second));
        reUpload.performClick();
        await(details::isFinishing);

        // A successful upload removes the local record and posts DELETE_LOCAL_VIDEO.
        assertNull(SharedPreferencesUtil.getLocalVideo(context()));
        assertTrue(events.last(MessageEvent.MessageType.DELETE_LOCAL_VIDEO) != null);
        // Finds the newest record for project "p-300" with type 1 that is checked by this
        // inspector.
        JsonObject stored = Inspections.newest("projectId=p-300&type=1", inspector.getName());
        assertEquals("5130", stored.get("state").getAsString());
        assertEquals("28.77", stored.get("latitude").getAsString());
        assertEquals("104.63", stored.get("longitude").getAsString());
        JsonArray uploaded = stored.getAsJsonArray("imgList");
        // Each uploaded video's contents match its local clip, in the order of imgList.
        assertEquals("recorded 1001", Inspections.file(uploaded.get(0).getAsJsonObject().get("videoUrl").getAsString()));
        assertEquals("recorded 1002", Inspections.file(uploaded.get(1).getAsJsonObject().get("videoUrl").getAsString()));
    }
}
