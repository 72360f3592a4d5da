package com.dorrazo.name.video;

import static com.dorrazo.name.MainScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrazo.name.R;
import com.dorrazo.name.api.AppDataCallBack;
import com.dorrazo.name.api.HttpApiData;
import com.dorrazo.name.bean.message.MessageEvent;
import com.dorrazo.name.bean.whale.AppUserInfo;
import com.dorrazo.name.service.CallbackListener;
import com.dorrazo.name.service.VideoServiceBean;
import com.dorrazo.name.util.HttpUtil;
import com.dorrazo.name.util.ResponseCallBack;
import com.dorrazo.name.util.SharedPreferencesUtil;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * What the inspection screens' tests share: the logged-in user, waiting for the screens' requests,
 * the camera app's answers, and the server stand-in's store read back through its endpoints. Their
 * records are made in project p-300 (area 511504), which the seed's list tests do not count.
 */
class Inspections {
    static final String SERVER = "https://api.example:99/carp/";

    /** This test's application (each test has its own). */
    static Context context() {
        // Each test has its own application, so saved users and records do not carry over between
        // tests.
        return RuntimeEnvironment.getApplication();
    }

    /** Saves the user as jsCall.videoInspectionList does; the name marks this test's records. */
    static AppUserInfo login(int type, String projectId, String areaCode) {
        AppUserInfo user = new AppUserInfo();
        user.setType(type);
        // The token differs by user type, so every type logs in with its own token.
        user.setWhaleUserId(77);
        user.setWhaleToken("token-" + type);
        // nanoTime makes each name unique. newest() uses that to find this test's record among
        // those other tests stored.
        user.setName("巡检员" + System.nanoTime());
        user.setNickname("审核员" + System.nanoTime());
        user.setProjectId(projectId);
        user.setProjectName("体育中心项目");
        user.setAreaCode(areaCode);
        user.setAdministrativeAreaCode(areaCode);
        SharedPreferencesUtil.saveAppUserInfo(context(), user);
        return user;
    }


    /** Records a video for each item of the capture screen, as the camera app answers. */
    static List<String> recordAll(VideoInspectionActivity activity) throws Exception {
        ListView listView = activity.findViewById(R.id.lv_video_inspection);
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Clicking an item starts the camera app for a result, and the next line picks that
            // request up.
            listView.performItemClick(null, i, i);
            Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
            // Each video holds a distinct text. A test can then compare it with the uploaded
            // file's content through file().
            File video = File.createTempFile("camera", ".mp4");
            contents.add("video " + i + " " + video.getName());
            Files.write(video.toPath(), contents.get(i).getBytes());
            shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
            Thread.sleep(2); // each recording has its own start time, which names its file
        }
        return contents;
    }

    /** The encoded files t0 .. t(count-1)'s thumbnails, as MediaMetadataRetriever reads them under Robolectric. */
    static void encodedFrames(int count) {
        for (int i = 0; i < count; i++) {
            // The shadow is keyed by path, so these must be the exact paths the capture screen
            // encodes to, e.g. ".../name/video/t0video.mp4".
            String encoded = Environment.getExternalStorageDirectory().getAbsolutePath() + "/name/video/t" + i + "video.mp4";
            ShadowMediaMetadataRetriever.addMetadata(encoded, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
            ShadowMediaMetadataRetriever.addMetadata(encoded, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
            // The frame is a landscape 64x48, matching the 640x480 metadata with no rotation.
            ShadowMediaMetadataRetriever.addFrame(encoded, 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
    }

    /** A new inspection in state 5130 of three items, uploaded as the capture screen uploads one. */
    static String createInspection() throws Exception {
        // The unique inspector name is how newest() finds this record, since uploadData answers no
        // id.
        String inspector = "巡检员" + System.nanoTime();
        VideoCheckDto dto = new VideoCheckDto();
        dto.setProjectId("p-300");
        dto.setCheckPeopleName(inspector);
        dto.setDepartmentState("6000");
        dto.setState(5130);
        List<VideoCheckContentDto> contents = new ArrayList<>();
        for (String dictId : Arrays.asList("1001", "1002", "1003")) {
            VideoImageEntity video = new VideoImageEntity();
            video.setVideoUrl("video-" + dictId);
            video.setTypeCode(dictId);
            VideoCheckContentDto content = new VideoCheckContentDto();
            content.setDictId(dictId);
            content.setVideoImage("image-" + dictId);
            content.setVideoImageEntityList(Arrays.asList(video));
            contents.add(content);
        }
        dto.setVideoCheckContentDtoList(contents);
        AtomicReference<String> answer = new AtomicReference<>();
        new VideoServiceBean(context()).uploadData(dto, new CallbackListener<HttpApiData<Void>>() {
            @Override
            public void onSuccess(HttpApiData<Void> data) {
                answer.set("ok");
            }

            @Override
            public void onFailure(String code, String error) {
                answer.set(code + " " + error);
            }
        });
        await(() -> answer.get() != null);
        assertEquals("ok", answer.get());
        // Type 1 lists by project. The record is looked up there by its inspector.
        JsonObject record = newest("projectId=p-300&type=1", inspector);
        assertNotNull(record);
        return record.get("id").getAsString();
    }

    /** An inspection as the list and the details screen get it. */
    static VideoInspectionListBean details(String id) throws InterruptedException {
        AtomicReference<VideoInspectionListBean> answer = new AtomicReference<>();
        new VideoServiceBean(context()).getVideoInspectionDetails(id, new AppDataCallBack<VideoInspectionListBean>() {
            @Override
            public void onSuccess(VideoInspectionListBean data) {
                answer.set(data);
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void reLogin(int code, String msg) {
            }
        });
        await(() -> answer.get() != null);
        return answer.get();
    }

    /** The stored inspection by id, with every field the server keeps. */
    static JsonObject stored(String id) throws InterruptedException {
        // The record is the "data" member of the server's answer.
        return JsonParser.parseString(get(SERVER + "business/a/q/video/check/" + id)).getAsJsonObject()
                .getAsJsonObject("data");
    }

    /** The newest stored inspection that the query finds and that this inspector made, or null. */
    static JsonObject newest(String query, String checkPeopleName) throws InterruptedException {
        // Only the first 50 rows of page 1 are searched, and the first matching row is returned.
        JsonObject page = JsonParser.parseString(get(SERVER + "business/a/q/video/check/page?limit=50&page=1&" + query))
                .getAsJsonObject().getAsJsonObject("data");
        for (com.google.gson.JsonElement row : page.getAsJsonArray("records")) {
            if (checkPeopleName.equals(row.getAsJsonObject().get("checkPeopleName").getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** A stored file's content by its id. */
    static String file(String id) throws InterruptedException {
        return get(SERVER + "file/k/q/hbase/open/video/play/" + id);
    }

    private static String get(String url) throws InterruptedException {
        AtomicReference<String> body = new AtomicReference<>();
        // A failed request becomes a body starting "failure ". The wait then ends, and the
        // caller's parse or comparison shows the failure.
        HttpUtil.getInstance().getHandler(url, new ResponseCallBack() {
            @Override
            public void onResponse(String response) {
                body.set(response);
            }

            @Override
            public void onFailure(String msg) {
                body.set("failure " + msg);
            }
        });
        await(() -> body.get() != null);
        return body.get();
    }

    /** Keeps the messages that the screens post. */
    public static class Events {
        final List<MessageEvent> received = new ArrayList<>();

        @Subscribe
        public void onMessageEvent(MessageEvent event) {
            received.add(event);
        }

        MessageEvent last(MessageEvent.MessageType type) {
            // The search runs from the end, so the latest message of the type is returned. It
            // returns null if there is none.
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).getMessageType() == type) {
                    return received.get(i);
                }
            }
            return null;
        }
    }
}
