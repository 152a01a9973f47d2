package com.dornevex.buraco.lite;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host fix: Android's Activity.removeDialog dismisses a managed dialog that is showing, and the
 * program closes every dialog that way; Robolectric's only forgets it. Named in
 * robolectric.properties, so the tests and the start run with it.
 */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        super.removeDialog(id);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
