package com.dorrazo.name;

import android.app.Application;

import com.dorrazo.bap.MyEventBusIndex;
import com.dorrazo.name.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.context = this;
        EventBus.builder().addIndex(new MyEventBusIndex()).installDefaultEventBus();
    }
}
