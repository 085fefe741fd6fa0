/*
 * Announces that the server has started by logging it and sending a system-wide broadcast with a
 * fixed action string.
 */
package app.server.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util.log.ServerLog;

public class BroadcastStartedStep extends ServerStartupStep {

  @Override
  public void start(Context context, Bundle bundle) {
    ServerLog.logInfo("Broadcasting server started...");
    context.sendBroadcast(new Intent("com.obvotia.mediaserver.started"));
  }

}
