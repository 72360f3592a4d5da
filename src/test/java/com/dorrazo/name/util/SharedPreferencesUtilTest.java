/*
 * Tests the local inspection record kept by SharedPreferencesUtil. saveLocalVideo stores it and
 * posts an ADD_LOCAL_VIDEO event on the default EventBus that carries the very same object.
 * getLocalVideo returns the record only while the saved user's project matches its project and its
 * listed video file exists. Otherwise it returns null, including when there is no current project
 * or the image list is null.
 */
package com.dorrazo.name.util;

import android.content.Context;

import com.dorrazo.name.bean.message.MessageEvent;
import com.dorrazo.name.bean.whale.AppUserInfo;
import com.dorrazo.name.video.VideoImageEntity;
import com.dorrazo.name.video.VideoInspectionListBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void localRecordIsKeptWhileItsVideosExistAndForItsProjectOnly() throws Exception {
        setProject("p-100");
        File video = new File(context.getCacheDir(), "local.mp4");
        // One byte is enough to make the listed video an existing file.
        Files.write(video.toPath(), new byte[]{1});
        VideoImageEntity image = new VideoImageEntity();
        image.setVideoUrl(video.getPath());
        VideoInspectionListBean record = new VideoInspectionListBean();
        record.setType(-1);
        record.setProjectId("p-100");
        record.setImgList(Collections.singletonList(image));

        Events events = new Events();
        // The collector is registered only around the save, so it holds that save's events and
        // nothing from other tests.
        EventBus.getDefault().register(events);
        SharedPreferencesUtil.saveLocalVideo(context, record);
        EventBus.getDefault().unregister(events);
        assertEquals(MessageEvent.MessageType.ADD_LOCAL_VIDEO, events.received.get(0).getMessageType());
        // The event carries the saved instance itself, while getLocalVideo returns a record read
        // back from storage that is compared by its video path.
        assertSame(record, events.received.get(0).getMessageData());
        assertEquals(video.getPath(), SharedPreferencesUtil.getLocalVideo(context).getImgList().get(0).getVideoUrl());

        setProject("p-200");
        assertNull(SharedPreferencesUtil.getLocalVideo(context));
        // nor when it can't be checked: no current project, or no videos listed
        setProject(null);
        assertNull(SharedPreferencesUtil.getLocalVideo(context));
        setProject("p-100");
        video.delete();
        assertNull(SharedPreferencesUtil.getLocalVideo(context));
        // Saving again replaces the stored record, now with no image list.
        record.setImgList(null);
        SharedPreferencesUtil.saveLocalVideo(context, record);
        assertNull(SharedPreferencesUtil.getLocalVideo(context));
    }

    /**
     * Replaces the saved user with one that has only a project id, which is all getLocalVideo
     * compares.
     */
    private void setProject(String projectId) {
        AppUserInfo user = new AppUserInfo();
        user.setProjectId(projectId);
        SharedPreferencesUtil.saveAppUserInfo(context, user);
    }

    public static class Events {
        final List<MessageEvent> received = new ArrayList<>();

        @Subscribe
        public void onMessageEvent(MessageEvent event) {
            received.add(event);
        }
    }
}
