/*
 * Launcher screen with a button that opens an installed package matching com.obvotia.android, or
 * opens its store listing when none is installed. A storage-permission button and a warning text
 * are shown only while storage access is missing. The permission button launches
 * SetupPermissionsActivity with request code 2296. When that activity returns, the result handler
 * re-reads access and updates both views.
 */
package com.obvotia.mediaserver.ui.main;

import app.util.log.AppUtils;
import app.util.log.PermissionNotifier;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.context.StringIds;
import app.resources.ViewIds;

import com.obvotia.mediaserver.ui.permissions.SetupPermissionsActivity;

import java.util.regex.Pattern;

public class MainActivity extends FragmentActivity {

    private static final Pattern PLEX_PACKAGE_PATTERN = Pattern.compile("^com.obvotia.android");

    Button startButton;
    Button permissionsButton;
    TextView storageWarningText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.mainActivity);

        // This is where we launch Plex from
        this.startButton = findViewById(ViewIds.plexButton);

        // This is where the user can open the permission setup
        permissionsButton = findViewById(ViewIds.permissionsButton);

        // The storage warning
        storageWarningText = findViewById(ViewIds.storageWarning);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlexButtonClick();
            }
        });

        permissionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPermissionsSetup();
            }
        });

        // The label is chosen only once, here. If the app is installed or removed while this
        // activity is alive, the text can disagree with onPlexButtonClick, which checks again on
        // every click.
        if (isPlexInstalled()) {
            startButton.setText(StringIds.openPlex);
        } else {
            startButton.setText(StringIds.getPlex);
        }
        // Runs after the findViewById calls, so both permission views are already assigned.
        refreshPermissionViews();
    }

    private boolean isPlexInstalled() {
        return AppUtils.isPackageInstalled(this, PLEX_PACKAGE_PATTERN);
    }

    private void launchInstalledPlex() {
        final String plexPackageName = AppUtils.findInstalledPackage(this, PLEX_PACKAGE_PATTERN);
        // A null name means no matching package was found, for example one removed since the
        // check, and then the click does nothing.
        if (plexPackageName != null)
            AppUtils.launchApp(this, plexPackageName);
    }

    private void openPlayStore() {
        // The market scheme resolves only when a store app is present. Otherwise startActivity
        // throws ActivityNotFoundException and the web listing opens in a browser instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obvotia.android")));
        }
        catch (Exception ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obvotia.android")));
        }
    }

    private void refreshPermissionViews() {
        boolean needsPermission = !PermissionNotifier.hasStorageAccess(this);

        // The button and the warning are toggled together. GONE, unlike INVISIBLE, also frees the
        // layout space they take.
        if (needsPermission) {
            permissionsButton.setVisibility(View.VISIBLE);
            storageWarningText.setVisibility(View.VISIBLE);
        } else {
            permissionsButton.setVisibility(View.GONE);
            storageWarningText.setVisibility(View.GONE);
        }
    }

    public void onPlexButtonClick() {
        if (isPlexInstalled())
            launchInstalledPlex();
        else
            openPlayStore();
    }

    public void openPermissionsSetup() {
        Intent storageIntent = new Intent(this, SetupPermissionsActivity.class);
        // inform_client false makes SetupPermissionsActivity.finish skip its reply action, and
        // reboot true makes it register the shutdown receiver.
        storageIntent.putExtra("inform_client", false);
        storageIntent.putExtra("reboot", true);
        startActivityForResult(storageIntent, 2296);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked. Storage access is read again from the system, so the views
        // reflect the real state however the setup ended.
        if (requestCode == 2296) {
            refreshPermissionViews();
        }
    }
}
