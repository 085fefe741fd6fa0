package com.obvotia.mediaserver.ui.storagelocation;

import app.server.MountPointFinder;

import android.os.Bundle;
import android.support.v17.leanback.app.a_2;
import android.support.v17.leanback.widget.h_2;
import android.support.v17.leanback.widget.i_2;

import app.storage.MountPoint;

import valtezo.ResourceHelper;

import java.util.List;

import app.context.DrawableIds;
import app.context.StringIds;

public class StorageLocationListFragment extends a_2 {

    public interface OnLocationSelectedListener {
        public void onLocationSelected(MountPoint mp);
    }

    private final MountPointFinder storage = new MountPointFinder();
    /**
     * Mount points are read once, when the fragment is created. Later selections index into this
     * same list.
     */
    private List locations = storage.getMountPoints();

    @Override
    public h_2.a_2 J1(Bundle b) {
        return new h_2.a_2(
                E(StringIds.storageLocationTitle),
                "",
                "",
                ResourceHelper.getDrawable(z(),
                        DrawableIds.storageIcon, null));
    }

    @Override
    public void E1(List actions, Bundle b) {
        // Looked up once per build. MountPoint.equals decides which entry is marked current.
        MountPoint currentMountPoint = storage.findCurrentMountPoint();
        for (MountPoint mp : (List<MountPoint>)locations) {
            final boolean isCurrent = mp.equals(currentMountPoint);
            i_2 action = new i_2.a_2(o())
                    .d(actions.size())
                    .f(mp.title)
                    .b(1)
                    .c(isCurrent)
                    .g();

            if (isCurrent) {
                action.K(E(StringIds.currentLocation));
            }
            actions.add(action);
        }

    }

    @Override
    public void L1(i_2 action) {
        // The value of action.b() is cast to int and used as an index into the list read at
        // construction.
        MountPoint selectedMountPoint = (MountPoint)locations.get((int)action.b());

        // Picking the current location does nothing, and so does hosting this fragment in an
        // activity that is not a listener.
        if (selectedMountPoint != null && !selectedMountPoint.equals(storage.findCurrentMountPoint()) && h() instanceof OnLocationSelectedListener) {
            ((OnLocationSelectedListener)h()).onLocationSelected(selectedMountPoint);
        }
    }

}
