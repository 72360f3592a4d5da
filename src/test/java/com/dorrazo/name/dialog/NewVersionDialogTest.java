/*
 * Checks that the new-version dialog shows the version string in dotted form and that each of its
 * two buttons runs its own listener. The dialog is shown first, and only then are its version and
 * listeners set.
 */
package com.dorrazo.name.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.dorrazo.name.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewVersionDialogTest {

    @Test
    public void showsTheVersionAndRunsEachButtonsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewVersionDialog dialog = new NewVersionDialog(activity);
        dialog.show();
        // The raw "112" must come out as "v1.1.2" in the version text view.
        dialog.setVersion("112");
        List<String> clicked = new ArrayList<>();
        // The first listener is for the back button and the second for the now button; each one
        // only records which button was clicked.
        dialog.setListener(v -> clicked.add("later"), v -> clicked.add("now"));

        assertEquals("v1.1.2", ((TextView) dialog.findViewById(R.id.tv_new_version_version)).getText().toString());
        ((Button) dialog.findViewById(R.id.btn_new_version_dialog_now)).performClick();
        ((Button) dialog.findViewById(R.id.btn_new_version_dialog_back)).performClick();
        // The now button is clicked first and back second, so the order "now", "later" shows that
        // no listener was bound to the wrong button.
        assertEquals(List.of("now", "later"), clicked);
    }
}
