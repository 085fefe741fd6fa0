/*
 * Shows the available mount points as the root guided step and pushes a StorageLocationFragment
 * for the location the user picks. On finish, it hands the short name and path found in its own
 * intent extras, together with those extras, to the server controller.
 */
package com.obvotia.mediaserver.ui.storagelocation;

import app.server.ServerController;
import storagepicker.StorageLocationFragment;

import app.storage.MountPoint;

import android.os.Bundle;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.FragmentActivity;

public class ChangeServerStorageLocationActivity extends FragmentActivity implements StorageLocationListFragment.OnLocationSelectedListener {
    private ServerController storageSettings = ServerController.getInstance();

    @Override
    public void onLocationSelected(MountPoint mp) {
        StorageLocationFragment frag = StorageLocationFragment.newInstance(mp.name, mp.path);
        GuidedStepSupportFragment.add(getSupportFragmentManager(), frag);
    }

    @Override
    public void finish() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Both strings are read from this activity's intent. The update is skipped only when
            // the intent has no extras at all, so either string may still be null if its key was
            // never set.
            storageSettings.updateStorageLocation(
                    getIntent().getStringExtra("ChangeStorageLocationFragment:shortName"),
                    getIntent().getStringExtra("ChangeStorageLocationFragment:path"),
                    extras);
        }

        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this, new StorageLocationListFragment(), android.R.id.content);
        }
    }

}
