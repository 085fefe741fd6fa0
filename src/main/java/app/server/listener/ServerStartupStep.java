/*
 * Base for startup steps; prepare and start do nothing unless a subclass overrides them.
 */
package app.server.listener;

import android.content.Context;
import android.os.Bundle;

public abstract class ServerStartupStep {

  public void prepare(Context context) {

  }

  public void start(Context context, Bundle bundle) {

  }

}
