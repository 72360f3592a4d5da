/*
 * Displays a latitude and a longitude in the dialog_locationu layout, with a single OK button that
 * dismisses the dialog. Values given to the three-argument constructor are kept in fields and
 * written to the TextViews only in onCreate, once the views exist. The dialog can be cancelled by
 * back or by touching outside it.
 */
package com.dorrazo.name.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrazo.name.R;

public class LocationDialog extends AlertDialog {
    private String TAG = getClass().getSimpleName();

    private Button btn;
    private TextView lat;
    private TextView lnt;

    private String latStr;
    private String lntStr;

    /**
     * Uses the default theme and leaves both strings null, so the TextViews keep whatever text the
     * layout gives them.
     */
    public LocationDialog(Context context) {
        super(context);
    }

    public LocationDialog(Context context, String lat, String lnt) {
        super(context, R.style.transparent_dialog);
        latStr = lat;
        lntStr = lnt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_locationu);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        init();
    }

    private void init() {
        initView();
        initData();
    }

    private void initView() {
        btn = findViewById(R.id.btn_ok);
        lat = findViewById(R.id.tv_lat);
        lnt = findViewById(R.id.tv_lnt);
        if (latStr != null) lat.setText(latStr);
        if (lntStr != null) lnt.setText(lntStr);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initData() {
    }

}
