/*
 * Leanback guided step that asks for storage access with one button. A tap finishes at once when
 * access already exists. Otherwise it opens the all-files settings page from Android R, or
 * requests WRITE_EXTERNAL_STORAGE on older versions. Both paths return under one request code and
 * finish through finishSetup.
 */
package permissions;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;

import java.util.List;

import app.context.DrawableIds;
import app.context.R;
import app.util.log.PermissionNotifier;
import android.support.v4.content.res.ResourcesCompat;

/**
 * Asks for storage access. When access is there, already or on return, the activity's intent
 * gets success and the activity finishes; a refusal finishes it with success false.
 */
public class PermissionsSetupFragment extends GuidedStepSupportFragment {
    private static final int REQUEST_STORAGE_ACCESS = 1;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.storage_warning), getString(R.string.permissions_description), "",
                ResourcesCompat.getDrawable(getResources(), DrawableIds.storageIcon, null));
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext()).id(0).title(getString(R.string.permissions_button)).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (PermissionNotifier.hasStorageAccess(getContext())) {
            finishSetup(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The package: URI opens the all-files page for this app only, not the list of all
            // apps.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + getContext().getPackageName())), REQUEST_STORAGE_ACCESS);
        } else {
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_ACCESS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_STORAGE_ACCESS) {
            // The settings screen's result code is not used; access is checked again, since only
            // the new state tells whether it was granted.
            finishSetup(PermissionNotifier.hasStorageAccess(getContext()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_ACCESS) {
            // grantResults is ignored for the same reason: the fresh check covers both the runtime
            // and the all-files grant.
            finishSetup(PermissionNotifier.hasStorageAccess(getContext()));
        }
    }

    private void finishSetup(boolean success) {
        // Writes the result onto the activity's own intent rather than setting a result, so the
        // activity reads it from there.
        getActivity().getIntent().putExtra("success", success);
        getActivity().finish();
    }
}
