package com.dorratro.book.animals;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dorratro.book.animals.dialog.MoreDialogFragment;

/**
 * The launcher activity: shows the "more apps" dialog and closes when the dialog closes.
 */
public class MainActivity extends FragmentActivity implements MoreDialogFragment.onCustomDismissListener {

    private static final String TAG_MORE = "more";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MoreDialogFragment dialog = (MoreDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_MORE);
        if (dialog == null) {
            dialog = MoreDialogFragment.newInstance();
            dialog.show(getSupportFragmentManager(), TAG_MORE);
        }
        // A dialog the system re-created has lost its listener: hand it in again.
        dialog.setListener(this);
    }

    @Override
    public void onDismiss() {
        // The dialog is also dismissed when a configuration change re-creates this activity.
        if (!isChangingConfigurations()) finish();
    }
}
