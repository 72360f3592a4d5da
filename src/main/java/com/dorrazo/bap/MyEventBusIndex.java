/*
 * Maps each subscriber class to a prebuilt EventBus subscriber description, so EventBus can find
 * handler methods without scanning classes by reflection. The static block fills one shared map
 * once, when the class loads. After that, getSubscriberInfo only reads from the map. Every entry
 * delivers its events on ThreadMode.MAIN, the Android main thread.
 */
package com.dorrazo.bap;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MyEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by subscriber class. putIndex replaces any earlier entry for the same class, so each
     * class must be listed in a single call that includes all of its methods.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true argument lets EventBus also look at the superclass of the activity for
        // subscriber info.
        putIndex(new SimpleSubscriberInfo(com.dorrazo.name.video.VideoInspectionActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", com.dorrazo.name.bean.message.MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dorrazo.name.video.VideoInspectionDetailsActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", com.dorrazo.name.bean.message.MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dorrazo.name.video.WebViewActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", com.dorrazo.name.bean.message.MessageEvent.class, ThreadMode.MAIN),
        }));

        // WebMainActivity has three overloads named onEvent, told apart only by event type, plus
        // onMessageEvent, so this one entry carries four method descriptions.
        putIndex(new SimpleSubscriberInfo(com.dorrazo.name.WebMainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.dorrazo.name.ReportReadIDCardEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.dorrazo.name.ReportReadACardEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.dorrazo.name.EventMsg.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", com.dorrazo.name.bean.message.MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dorrazo.name.video.VideoInspectionListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", com.dorrazo.name.bean.message.MessageEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class not registered in the static block.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
