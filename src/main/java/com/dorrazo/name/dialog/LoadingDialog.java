package com.dorrazo.name.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.dorrazo.name.R;

/**
 * A spinner shown while a request runs; it stays until the caller dismisses it.
 */
public class LoadingDialog extends AlertDialog {

    public LoadingDialog(Context context) {
        super(context, R.style.transparent_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // Back and outside taps do nothing, so only dismiss() ends it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
