/*
 * Lists mount points as a single-choice guided step and marks the current one as checked, with a
 * description. When the user picks a different location, it notifies the host activity through
 * OnLocationSelectedListener.
 */
package com.obvotia.mediaserver.ui.storagelocation;

import app.server.MountPointFinder;

import android.os.Bundle;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;

import app.storage.MountPoint;

import android.support.v4.content.res.ResourcesCompat;

import java.util.List;

import app.context.DrawableIds;
import app.context.StringIds;

public class StorageLocationListFragment extends GuidedStepSupportFragment {

    public interface OnLocationSelectedListener {
        public void onLocationSelected(MountPoint mp);
    }

    private final MountPointFinder storage = new MountPointFinder();
    /**
     * Read once when the fragment is constructed. Each action's id is an index into this list, so
     * the list must stay unchanged between onCreateActions and any click.
     */
    private List<MountPoint> locations = storage.getMountPoints();

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The description and breadcrumb are empty, so only the title and the storage icon show.
        return new GuidanceStylist.Guidance(
                getString(StringIds.storageLocationTitle),
                "",
                "",
                ResourcesCompat.getDrawable(getResources(),
                        DrawableIds.storageIcon, null));
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Looked up once per build. A mount point counts as current through equals, not by
        // identity.
        MountPoint currentMountPoint = storage.findCurrentMountPoint();
        for (MountPoint mp : locations) {
            final boolean isCurrent = mp.equals(currentMountPoint);
            // The id is actions.size() before the add, so with an initially empty list three mount
            // points get ids 0, 1 and 2, matching their positions. checkSetId(1) puts every action
            // in one radio group.
            GuidedAction action = new GuidedAction.Builder(getContext())
                    .id(actions.size())
                    .title(mp.title)
                    .checkSetId(1)
                    .checked(isCurrent)
                    .build();

            if (isCurrent) {
                action.setDescription(getString(StringIds.currentLocation));
            }
            actions.add(action);
        }

    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The value of action.getId() is cast to int and used as an index into the list read at
        // construction.
        MountPoint selectedMountPoint = locations.get((int)action.getId());

        // Clicking the current location does nothing. So does clicking in a host activity that
        // does not implement the listener.
        if (selectedMountPoint != null && !selectedMountPoint.equals(storage.findCurrentMountPoint()) && getActivity() instanceof OnLocationSelectedListener) {
            ((OnLocationSelectedListener)getActivity()).onLocationSelected(selectedMountPoint);
        }
    }

}
