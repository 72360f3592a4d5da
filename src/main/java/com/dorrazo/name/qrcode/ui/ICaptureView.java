package com.dorrazo.name.qrcode.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

/**
 * Implemented by the screen that hosts scanning. The decode side reaches the activity, handler and
 * viewfinder through it.
 */
public interface ICaptureView {

    /**
     * 获取实际的核心活动（用于在ui线程中进行操作。）
     *
     * @return the actual core activity
     */
    Activity getActivity();

    /**
     * 获取扫码处理Handler
     *
     * @return
     */
    Handler getCaptureHandler();

    /**
     * 二维码处理
     *
     * @param result
     * @param barcode
     */
    void handleDecode(Result result, Bitmap barcode);


    /**
     * 扫码线轮询渲染
     */
    void drawViewfinder();





}
