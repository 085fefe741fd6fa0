/*
 * Starts the media server on a boot broadcast when the start-on-boot preference is set, clearing
 * the preference first.
 */
package com.obvotia.mediaserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.log("Boot notification received");

    if (ServerPrefs.isStartOnBootEnabled()) {
      // After this, later broadcasts skip the start unless the flag is set again.
      ServerPrefs.setStartOnBoot(false);
      MediaServerApplication.getInstance().startServer();
    }
  }
}
