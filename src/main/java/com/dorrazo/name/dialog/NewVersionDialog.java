/*
 * Presents an available app version and its release notes with two buttons, using the
 * dialog_new_version layout. The dialog cannot be cancelled by back or by an outside touch, so it
 * closes only through whatever the caller's button listeners do. The setters work on views found
 * in onCreate and silently do nothing if called before the dialog is created.
 */
package com.dorrazo.name.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrazo.name.R;

public class NewVersionDialog extends AlertDialog {
    private String TAG = getClass().getSimpleName();
    private TextView tvVersion;
    private TextView tvContent;
    private Button btnBack;
    private Button btnNow;

    public NewVersionDialog(Context context) {
        super(context, R.style.transparent_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_version);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        init();
    }

    private void init() {
        initView();
        initData();
    }

    private void initView() {
        tvVersion = findViewById(R.id.tv_new_version_version);//设置版本号
        tvContent = findViewById(R.id.tv_new_version_dialog_content);//设置升级内容
        btnBack = findViewById(R.id.btn_new_version_dialog_back);//下次再说
        btnNow = findViewById(R.id.btn_new_version_dialog_now);//立即升级
    }

    private void initData() {
    }

    /**
     * Formats the first three characters as dotted parts, so "123" gives "v1.2.3"; a string
     * shorter than three characters makes substring throw.
     */
    public void setVersion(String s) {
        if (tvVersion != null)
            tvVersion.setText("v" + s.substring(0, 1) + "." + s.substring(1, 2) + "." + s.substring(2, 3));
    }

    public void setContent(String s) {
        if (tvContent != null) {
            tvContent.setText(s);
            tvContent.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(View.OnClickListener back, View.OnClickListener now) {
        if (btnBack != null) btnBack.setOnClickListener(back);
        if (btnNow != null) btnNow.setOnClickListener(now);
    }

}
