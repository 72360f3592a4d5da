/*
 * Shows a titled message with a close area and two configurable buttons, from the
 * dialog_video_inspection layout. The title and message given to the three-argument constructor
 * are written in onCreate. setLeftBtn and setRight set a button's label and click handler and need
 * the views that onCreate finds, so they must be called after the dialog is created.
 */
package com.dorrazo.name.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrazo.name.R;

public class VideoInspectionDialog extends AlertDialog {
    private String TAG = getClass().getSimpleName();
    private LinearLayout linClose;
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnSave;
    private Button btnUpload;

    private String title;
    private String message;

    /**
     * Uses the default theme and leaves title and message null.
     */
    public VideoInspectionDialog(Context context) {
        super(context);
    }

    public VideoInspectionDialog(Context context, String title, String message) {
        super(context, R.style.transparent_dialog);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_inspection);
        init();
    }

    private void init() {
        initView();
        initData();
    }

    private void initView() {
        linClose = findViewById(R.id.lin_close);
        tvTitle = findViewById(R.id.tv_title);
        tvMessage = findViewById(R.id.tv_message);
        btnSave = findViewById(R.id.btn_save);
        btnUpload = findViewById(R.id.btn_upload);

        // Only the close area dismisses by itself; the two buttons do only what their supplied
        // listeners do.
        linClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initData() {
        tvTitle.setText(title);
        tvMessage.setText(message);
    }

    public void setLeftBtn(String str, View.OnClickListener listener) {
        btnSave.setText(str);
        btnSave.setOnClickListener(listener);
    }

    public void setRight(String str, View.OnClickListener listener) {
        btnUpload.setText(str);
        btnUpload.setOnClickListener(listener);
    }

}
