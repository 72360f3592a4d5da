/*
 * Shows a non-cancellable progress dialog with a label, a bar and a percent text. setProgressBar
 * sets the value directly, while setAutoProgress starts a background thread that advances a
 * simulated percentage once per second and posts each step to the UI thread. dismiss sets
 * needInterrupt so that thread stops at its next loop check.
 */
package com.dorrazo.name.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.util.Log;
import com.dorrazo.name.R;

public class ProgressDialog extends AlertDialog {
    private String TAG = getClass().getSimpleName();

    private ProgressBar progressBar; //进度条
    private TextView tvProgress;//正在更新
    private TextView tvProgressNum;//显示加载进度

    private double progress;
    /**
     * Written by dismiss and read by the worker thread started in setAutoProgress.
     */
    private boolean needInterrupt;//判断线程是否中断

    public ProgressDialog(Context context) {
        super(context, R.style.transparent_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressBar = findViewById(R.id.progress);
        tvProgress = findViewById(R.id.tv_progress);
        tvProgressNum = findViewById(R.id.tv_progress_num);
    }

    public void setProgressBar(int progress) {
        progressBar.setProgress(progress);
        tvProgressNum.setText(progress + " %");
    }

    public void setAutoProgress(String str, int sec) {
        tvProgress.setText(str);
        if (sec <= 0) return;
        progress = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each step adds the integer 100 / sec, so with sec 3 the values are 33, 66, 99
                // and then the loop ends; the cap keeps the bar from passing 99 on its own.
                while (progress < 99) {
                    if (needInterrupt) return;
                    try {
                        Thread.sleep(1000);
                        progress=progress + 100 / sec;
                        if(progress>=99){
                            progress=99;
                        }
                        int value = (int) progress;
                        // Copied into a local so the lambda can capture it, and posting through
                        // the view runs setProgressBar on the UI thread.
                        tvProgressNum.post(() -> setProgressBar(value));
                        Log.e(TAG, "progress:" + progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void dismiss() {
        needInterrupt = true;
        super.dismiss();
    }
}
