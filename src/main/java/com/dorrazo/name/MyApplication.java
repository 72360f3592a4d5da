/*
 * Prepares the process at start. It gives LogUtil the application context and installs a default
 * EventBus built with the generated subscriber index, so later EventBus.getDefault() calls use
 * that index.
 */
package com.dorrazo.name;

import android.app.Application;

import com.dorrazo.bap.MyEventBusIndex;
import com.dorrazo.name.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.context = this;
        try {
            EventBus.builder().addIndex(new MyEventBusIndex()).installDefaultEventBus();
        } catch (EventBusException e) {
            // the process outlived an earlier Application, whose bus stays the default
        }
    }
}
