/*
 * Displays download progress as a rounded two-colour bar plus a percent label and a current/total
 * text. The caller sets the total with setMax, then reports each amount with setProgress, which
 * passes it as the message code to a Handler. handleMessage turns that amount into a percentage of
 * max and updates all three views. The dialog cannot be cancelled by back or by an outside touch.
 */
package com.dorrazo.name.dialog;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorrazo.name.R;

import java.text.NumberFormat;

public class UpdateProgressDialog extends AlertDialog {
    private String TAG = getClass().getSimpleName();
    private ProgressBar progressBar;
    private TextView tvProgress;
    private TextView tvPercent;
    private long max;
    private NumberFormat numberFormat;


    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the dialog, and the views are updated on that thread whichever thread calls
     * setProgress.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With max 200 and what 50 this gives 0.25, so the bar and label show 25 and the text
            // shows 50/200; the int cast truncates, so 199 of 200 shows 99.
            double percent = (double) msg.what / max;
            int p = (int) (percent * 100);
            numberFormat.setMinimumFractionDigits(2);
            progressBar.setProgress(p);
            tvProgress.setText(p + "%");
            tvPercent.setText(msg.what + "/" + UpdateProgressDialog.this.max);
        }

    };

    public UpdateProgressDialog(Context context) {
        super(context, R.style.transparent_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_progress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        init();
    }

    private void init() {
        initView();
        initData();
    }

    private void initView() {
        progressBar = findViewById(R.id.progress_update_dialog);
        tvProgress = findViewById(R.id.tv_update_dialog_progress);
        tvPercent = findViewById(R.id.tv_update_dialog_percent);

        GradientDrawable trackDrawable = new GradientDrawable();
        trackDrawable.setCornerRadius(15f);
        trackDrawable.setColor(getContext().getResources().getColor(R.color.color_EBF2FF));
        GradientDrawable pgDrawable = new GradientDrawable();
        pgDrawable.setCornerRadius(15f);

        pgDrawable.setColor(getContext().getResources().getColor(R.color.color_3684FD));
        // Clips the fill from the left in proportion to the drawable level, which ProgressBar sets
        // from its progress.
        ClipDrawable clipDrawable = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        Drawable[] drawables = {
                trackDrawable, clipDrawable
        };
        //填充layerDrawable
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        //将相应的drawable和id对应
        layerDrawable.setId(0, android.R.id.background);
        // ProgressBar looks up these two ids to find its track layer and its progress layer.
        layerDrawable.setId(1, android.R.id.progress);
        //给progressBar设置背景
        progressBar.setProgressDrawable(layerDrawable);

    }

    private void initData() {
        numberFormat = NumberFormat.getPercentInstance();
    }

    public void setProgress(int len) {
        if (progressBar != null) {
            handler.sendEmptyMessage(len);
        }
    }

    public void setMax(long max) {
        this.max = max;
    }

}
