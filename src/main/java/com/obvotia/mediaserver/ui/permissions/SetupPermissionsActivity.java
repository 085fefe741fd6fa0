/*
 * Hosts the permission setup guided-step fragment. When the activity finishes, it can send a reply
 * built from its launch extras and can register the shutdown receiver, each controlled by an
 * intent flag.
 */
package com.obvotia.mediaserver.ui.permissions;

import permissions.PermissionsSetupFragment;

import app.context.BaseApplication;
import app.server.action.SimpleReplyAction;

import android.os.Bundle;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.FragmentActivity;

public class SetupPermissionsActivity extends FragmentActivity {

    @Override
    public void finish() {
        Bundle args = getIntent().getExtras();
        boolean success = getIntent().getBooleanExtra("success", false);
        // inform_client defaults to true, so callers must opt out explicitly, as MainActivity
        // does. An intent without any extras never sends a reply.
        if (args != null && getIntent().getBooleanExtra("inform_client", true)) {
            SimpleReplyAction action = new SimpleReplyAction(args, success);
            action.execute();
        }

        if (getIntent().getBooleanExtra("reboot", false)) {
            BaseApplication.getInstance().registerShutdownReceiver();
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // Added only on first creation; after recreation the fragment manager restores the
            // existing fragment.
            GuidedStepSupportFragment.addAsRoot(this, new PermissionsSetupFragment(), android.R.id.content);
        }
    }

}
