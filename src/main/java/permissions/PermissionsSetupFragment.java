package permissions;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v17.leanback.app.a_2;
import android.support.v17.leanback.widget.h_2;
import android.support.v17.leanback.widget.i_2;

import java.util.List;

import app.context.DrawableIds;
import app.context.R;
import app.util.log.PermissionNotifier;
import valtezo.ResourceHelper;

/**
 * Asks for storage access. When access is there, already or on return, the activity's intent
 * gets success and the activity finishes; a refusal finishes it with success false.
 */
public class PermissionsSetupFragment extends a_2 {
    private static final int REQUEST_STORAGE_ACCESS = 1;

    @Override
    public h_2.a_2 J1(Bundle savedInstanceState) {
        return new h_2.a_2(E(R.string.storage_warning), E(R.string.permissions_description), "",
                ResourceHelper.getDrawable(z(), DrawableIds.storageIcon, null));
    }

    @Override
    public void E1(List actions, Bundle savedInstanceState) {
        actions.add(new i_2.a_2(o()).d(0).f(E(R.string.permissions_button)).g());
    }

    @Override
    public void L1(i_2 action) {
        if (PermissionNotifier.hasStorageAccess(o())) {
            finishSetup(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + o().getPackageName())), REQUEST_STORAGE_ACCESS);
        } else {
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_ACCESS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_STORAGE_ACCESS) {
            finishSetup(PermissionNotifier.hasStorageAccess(o()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_ACCESS) {
            finishSetup(PermissionNotifier.hasStorageAccess(o()));
        }
    }

    private void finishSetup(boolean success) {
        h().getIntent().putExtra("success", success);
        h().finish();
    }
}
