/*
 * Tests VideoServiceBean end to end over HTTPS. Each test first saves a user through
 * SharedPreferencesUtil, and that saved user changes what a call returns, as the two list calls
 * with different users show. It then calls the service asynchronously and waits on an Answer,
 * which records either the data or a "code message" failure text and idles the main looper while
 * polling. The tests cover list filtering by user type, check items with details and areas,
 * storing a review, uploading a video and then the record of its files, and the timeout text.
 */
package com.dorrazo.name.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.dorrazo.name.api.AppDataCallBack;
import com.dorrazo.name.api.HttpApiData;
import com.dorrazo.name.bean.whale.AppUserInfo;
import com.dorrazo.name.util.SharedPreferencesUtil;
import com.dorrazo.name.video.AreaBean;
import com.dorrazo.name.video.VideoCheckContentDto;
import com.dorrazo.name.video.VideoCheckDto;
import com.dorrazo.name.video.VideoImageEntity;
import com.dorrazo.name.video.VideoInspectionBean;
import com.dorrazo.name.video.VideoInspectionContentBean;
import com.dorrazo.name.video.VideoInspectionListBean;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * VideoServiceBean as the inspection screens and the main screen call it, against the server
 * stand-in (stubs/server, seeded from its data.json) that the build starts.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoServiceBeanTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The service shares the application context that login() writes the user into, so each saved
     * user is in place for the calls that follow.
     */
    private final VideoServiceBean service = new VideoServiceBean(context);

    @Test
    public void listFollowsEachUserTypesFilter() throws Exception {
        // A type 4 user with project p-100 and no area filter gets that project's records, newest
        // id first.
        login(4, "p-100", null);
        assertEquals(Arrays.asList("vc-1011", "vc-1008", "vc-1004"), list(null, 1));
        login(1, null, "511500");
        // A type 1 user with area 511500 gets only the records of area 511503 when passing that
        // code.
        assertEquals(Arrays.asList("vc-3003", "vc-3002"), list("511503", 1));
    }

    @Test
    public void checkItemsDetailsAndAreas() throws Exception {
        Answer<List<VideoInspectionBean>> items = new Answer<>();
        service.getVideoInspection(items);
        // await() has already asserted that there was no failure, so items.data can be read
        // directly on the next line.
        assertEquals("1002", items.await().get(1).getId());
        assertEquals("裸土覆盖", items.data.get(1).getName());

        VideoInspectionListBean record = details("vc-3002");
        assertEquals("5120", record.getState());
        assertEquals("滨江花园项目", record.getName());
        assertFalse(record.getContentList().get(1).isCheckState());
        assertEquals("vc-3002-1002-v", record.getImgList().get(1).getVideoUrl());

        Answer<List<AreaBean>> areas = new Answer<>();
        service.getAreaList(areas);
        List<String> names = new ArrayList<>();
        for (AreaBean area : areas.await()) {
            names.add(area.getName());
        }
        assertEquals(Arrays.asList("翠屏区", "南溪区", "叙州区", "江安县"), names);
    }

    @Test
    public void reviewStoresTheNewStateAndItems() throws Exception {
        // as the details screen's review: the first item fails, so the record goes back for rectification
        VideoInspectionListBean record = details("vc-3003");
        VideoCheckDto review = new VideoCheckDto();
        review.setId(record.getId());
        review.setState(5120);
        List<VideoCheckContentDto> contents = new ArrayList<>();
        for (VideoInspectionContentBean content : record.getContentList()) {
            VideoCheckContentDto checked = new VideoCheckContentDto();
            checked.setId(content.getId());
            checked.setDictId(content.getDictId());
            // contents.size() is 0 only for the first item, so two items become [false, "冲洗设施未运行"]
            // and [true, null].
            checked.setCheckState(contents.size() > 0);
            checked.setCheckRemark(contents.size() > 0 ? null : "冲洗设施未运行");
            contents.add(checked);
        }
        review.setVideoCheckContentDtoList(contents);
        Answer<HttpApiData<Void>> answer = new Answer<>();
        service.examine(review, answer);
        answer.await();

        // Reading the record back proves that the review was stored and not just accepted.
        VideoInspectionListBean stored = details("vc-3003");
        assertEquals("5120", stored.getState());
        assertFalse(stored.getContentList().get(0).isCheckState());
        assertEquals("冲洗设施未运行", stored.getContentList().get(0).getCheckRemark());
        assertTrue(stored.getContentList().get(1).isCheckState());

        // a refusal in the answer's body is a failure
        review.setId("vc-0");
        Answer<HttpApiData<Void>> refused = new Answer<>();
        service.examine(review, refused);
        assertEquals("404 inspection vc-0 not found", refused.awaitFailure());
    }

    @Test
    public void uploadThenData() throws Exception {
        login(0, "p-300", null);
        File video = new File(context.getCacheDir(), "wash.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // shot upright: the stream is landscape, turned by its rotation tag
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        // Width 640, height 480 and rotation 90 describe a landscape stream that plays upright.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        // the frame that getFrameAtTime() reads under Robolectric (turned, as the retriever gives it): the upload's thumbnail
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        VideoInspectionBean item = new VideoInspectionBean();
        item.setId("1001");
        item.setPath(video.getPath());
        item.setComplete(true);
        Answer<HttpApiData<Void>> files = new Answer<>();
        service.uploadVideo(Collections.singletonList(item), 0, files);
        String[] ids = files.await().getData();
        assertEquals(2, ids.length); // the video, then its thumbnail
        Bitmap thumbnail = BitmapFactory.decodeFile(video.getAbsolutePath() + video.getName() + ".jpg");
        // 225x300 keeps the 3:4 shape of the 48x64 frame (48/64 = 225/300 = 0.75). The thumbnail
        // path is the absolute path followed directly by "wash.mp4.jpg".
        assertEquals(225, thumbnail.getWidth());
        assertEquals(300, thumbnail.getHeight());

        // as the details screen sends the record of the uploaded files
        VideoImageEntity uploaded = new VideoImageEntity();
        uploaded.setVideoUrl(ids[0]);
        uploaded.setTypeCode("1001");
        VideoCheckContentDto content = new VideoCheckContentDto();
        content.setDictId("1001");
        content.setVideoImage(ids[1]);
        content.setVideoImageEntityList(Collections.singletonList(uploaded));
        VideoCheckDto data = new VideoCheckDto();
        data.setProjectId("p-300");
        data.setDepartmentState("6000");
        data.setState(5130);
        data.setVideoCheckContentDtoList(Collections.singletonList(content));
        Answer<HttpApiData<Void>> created = new Answer<>();
        service.uploadData(data, created);
        created.await();

        String id = null;
        Answer<List<VideoInspectionListBean>> page = new Answer<>();
        service.getVideoInspectionList(null, 1, page);
        // The answer to uploadData carries no record id, so the new record is found on page 1 of
        // the list by its thumbnail id; if several match, the last one wins.
        for (VideoInspectionListBean record : page.await()) {
            if (ids[1].equals(record.getVideoImage())) {
                id = record.getId();
            }
        }
        VideoInspectionListBean record = details(id);
        assertEquals("5130", record.getState());
        assertEquals("体育中心项目", record.getName());
        assertEquals(ids[0], record.getImgList().get(0).getVideoUrl());
    }

    @Test
    public void serverThatDoesNotAnswerGivesTheTimeoutText() throws Exception {
        // every request goes through a proxy on a port that nothing listens on
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + socket.getLocalPort());
        try {
            Answer<List<VideoInspectionBean>> answer = new Answer<>();
            service.getVideoInspection(answer);
            assertEquals("401 网络连接超时，请检查网络环境", answer.awaitFailure());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /**
     * Saves a user with only type, project and area set, replacing the user saved before.
     */
    private void login(int type, String projectId, String areaCode) {
        AppUserInfo user = new AppUserInfo();
        user.setType(type);
        user.setProjectId(projectId);
        user.setAreaCode(areaCode);
        SharedPreferencesUtil.saveAppUserInfo(context, user);
    }

    private List<String> list(String areaCode, int page) throws InterruptedException {
        Answer<List<VideoInspectionListBean>> answer = new Answer<>();
        service.getVideoInspectionList(areaCode, page, answer);
        List<String> ids = new ArrayList<>();
        for (VideoInspectionListBean record : answer.await()) {
            ids.add(record.getId());
        }
        return ids;
    }

    private VideoInspectionListBean details(String id) throws InterruptedException {
        Answer<VideoInspectionListBean> answer = new Answer<>();
        service.getVideoInspectionDetails(id, answer);
        return answer.await();
    }

    /** What a call answered: its data, or its failure as "code message". */
    static class Answer<T> implements AppDataCallBack<T>, CallbackListener<T> {
        /**
         * Volatile because callbacks may set done on another thread while the test thread polls.
         * data and failure are written before it, so they are visible once done reads true.
         */
        private volatile boolean done;
        T data;
        String failure;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(int code, String description) {
            failure = code + " " + description;
            done = true;
        }

        @Override
        public void onFailure(String code, String error) {
            failure = code + " " + error;
            done = true;
        }

        @Override
        public void reLogin(int code, String description) {
            // A re-login request counts as a failure, so await() fails on it.
            failure = "reLogin " + code;
            done = true;
        }

        /** Waits for a successful answer and returns its data. */
        T await() throws InterruptedException {
            assertNull(awaitFailure());
            return data;
        }

        /** Waits for the answer, running the main looper for the calls that answer on it; returns the failure. */
        String awaitFailure() throws InterruptedException {
            // At most 1000 rounds of 10 ms sleep, so about 10 s plus the looper work, before "no
            // answer" fails.
            for (int i = 0; i < 1000 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return failure;
        }
    }
}
