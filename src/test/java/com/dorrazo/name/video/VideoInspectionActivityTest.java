/*
 * Tests the capture screen through a Robolectric ActivityController. setUp grants the camera and
 * registers an event collector, and start() waits until the screen has loaded its three check
 * items. Inspections.recordAll then answers each item's camera request, and the latest dialog's
 * save or upload button ends the screen. The save test checks the local record and its
 * ADD_LOCAL_VIDEO event. The upload test finds the stored record through the list endpoint and
 * compares each stored file with the text that was recorded for it. tearDown unregisters the
 * collector and destroys the controller that start() set.
 */
package com.dorrazo.name.video;

import static com.dorrazo.name.MainScreen.await;
import static com.dorrazo.name.video.Inspections.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorrazo.name.R;
import com.dorrazo.name.bean.message.MessageEvent;
import com.dorrazo.name.bean.whale.AppUserInfo;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The capture screen from its starts (the list's add button, jsCall.setGovernmentInspectionId)
 * against the server stand-in: its save and its upload. Its rectification result is in the
 * details screen's test, which starts it for that.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInspectionActivityTest {
    private final Inspections.Events events = new Inspections.Events();
    private ActivityController<VideoInspectionActivity> controller;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        // controller is set only in start(), so every test must call start() or this line throws.
        controller.destroy();
    }

    private VideoInspectionActivity start(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(VideoInspectionActivity.class, intent).setup();
        ListView items = controller.get().findViewById(R.id.lv_video_inspection);
        // The adapter is set only once the items arrive asynchronously, so the test waits for it
        // before counting.
        await(() -> items.getAdapter() != null);
        assertEquals(3, items.getAdapter().getCount()); // the server's check items
        return controller.get();
    }

    @Test
    public void saveKeepsTheLocalRecordAndTellsTheList() throws Exception {
        AppUserInfo user = Inspections.login(2, "p-300", "511504");
        // With isGovernment false, the screen works for the project of the logged-in type 2 user,
        // p-300.
        VideoInspectionActivity activity = start(new Intent(context(), VideoInspectionActivity.class).putExtra("isGovernment", false));
        Inspections.recordAll(activity);

        // After every item is recorded, the latest dialog is the one holding the save and upload
        // buttons.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_save).performClick();
        assertTrue(activity.isFinishing());
        VideoInspectionListBean local = SharedPreferencesUtil.getLocalVideo(context());
        assertEquals(-1, local.getType());
        // Inspections.login gives each user a name unique by nanoTime, so the check-people name
        // shows that this record was built from this user.
        assertEquals(user.getName(), local.getCheckPeopleName());
        assertEquals(3, local.getContentList().size());
        assertEquals("1002", local.getImgList().get(1).getTypeCode());
        assertEquals("裸土覆盖", local.getImgList().get(1).getName());
        // The local record points at a real file on disk.
        assertTrue(new File(local.getImgList().get(2).getVideoUrl()).isFile());
        assertEquals(local.getImgList().get(2).getVideoUrl(),
                ((VideoInspectionListBean) events.last(MessageEvent.MessageType.ADD_LOCAL_VIDEO).getMessageData())
                        .getImgList().get(2).getVideoUrl());
    }

    @Test
    public void uploadSendsTheGovernmentsInspectionOfTheChosenWorkplace() throws Exception {
        // This type 1 user has no project; the workplace comes from the intent's inspectionId and
        // areacode.
        AppUserInfo user = Inspections.login(1, null, "511500");
        Intent intent = new Intent(context(), VideoInspectionActivity.class)
                .putExtra("isGovernment", true).putExtra("inspectionId", "p-300").putExtra("areacode", "511504");
        VideoInspectionActivity activity = start(intent);
        List<String> videos = Inspections.recordAll(activity);
        // Registers metadata and frames for the encoded files t0 to t2, so the upload can read
        // their thumbnails under Robolectric.
        Inspections.encodedFrames(3);

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_upload).performClick();
        await(activity::isFinishing);
        // the government's list of the workplace's area shows it (type 2)
        JsonObject stored = Inspections.newest("areaCode=511504&type=2", user.getName());
        assertEquals("p-300", stored.get("projectId").getAsString());
        assertEquals("511504", stored.get("areaCode").getAsString());
        assertEquals("5130", stored.get("state").getAsString());
        JsonArray imgList = stored.getAsJsonArray("imgList");
        for (int i = 0; i < 3; i++) {
            JsonObject video = imgList.get(i).getAsJsonObject();
            assertEquals(Arrays.asList("1001", "1002", "1003").get(i), video.get("typeCode").getAsString());
            // Each stored file must hold the text that recordAll wrote for the item at the same
            // index, so the videos went up in item order.
            assertEquals(videos.get(i), Inspections.file(video.get("videoUrl").getAsString()));
        }
    }
}
