/*
 * Shows a dialog with the transparent_dialog style whose dialog_bt_dev_list layout contains a
 * RelativeLayout, and the caller supplies a ListView through setList, which is inserted into that
 * layout. The view lookup happens in onCreate, so setList works only once the dialog has been
 * created, typically after show().
 */
package com.dorrazo.name.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.dorrazo.name.R;

public class BTDevGetDialog extends AlertDialog {
    private String TAG = getClass().getSimpleName();

    private RelativeLayout layout;

    public BTDevGetDialog(Context context) {
        super(context, R.style.transparent_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bt_dev_list);
        init();
    }

    private void init() {
        initView();
        initData();
    }

    private void initView() {
        layout=findViewById(R.id.lv_dialog);

    }

    private void initData() {
    }
    /**
     * Relies on layout from initView, which is null before onCreate, so calling this earlier makes
     * addView throw.
     */
    public void setList(ListView lv){
        layout.addView(lv);
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        super.setOnShowListener(listener);


    }
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);


    }
}
