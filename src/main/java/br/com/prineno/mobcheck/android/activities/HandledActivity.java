/*
 * Base activity that each subclass builds on by passing its layout resource. onCreate sets that
 * layout, locks portrait below API 26, installs the crash handler and registers four broadcast
 * receivers, which onDestroy unregisters. showProgress and dismissProgress work the layout's
 * progress view through AppProgress.
 */
package br.com.prineno.mobcheck.android.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.AppExceptionHandler;
import br.com.prineno.mobcheck.android.AppProgress;
import br.com.prineno.mobcheck.android.broadcast.EndpointBroadcasterReceiver;
import br.com.prineno.mobcheck.android.broadcast.LogoutBroadcasterReceiver;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatusBroadcasterReceiver;
import br.com.prineno.mobcheck.android.broadcast.SyncSummaryBroadcasterReceiver;

public abstract class HandledActivity extends FragmentActivity {

  private static final String LOG_TAG = HandledActivity.class.getName();

  /**
   * Set by the subclass constructor and used once in onCreate. The layout must contain a view with
   * id progress, because AppProgress is built from it.
   */
  private final int layoutResourceId;

  private AppProgress appProgress;

  private EndpointBroadcasterReceiver endpointBroadcasterReceiver;
  private LogoutBroadcasterReceiver logoutBroadcasterReceiver;
  private ServiceStatusBroadcasterReceiver serviceStatusBroadcasterReceiver;
  private SyncSummaryBroadcasterReceiver syncSummaryBroadcasterReceiver;

  protected HandledActivity(int layoutResourceId) {
    this.layoutResourceId = layoutResourceId;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(LOG_TAG, "Initializing HandledActivity: " + getClass().getName());

    setContentView(layoutResourceId);

    if (Build.VERSION.SDK_INT < 26) {
      setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    AppExceptionHandler.installHandler();
    // This must come after setContentView, since findViewById searches the layout set above and
    // would find nothing before it.
    appProgress = AppProgress.of(findViewById(R.id.progress), getWindow());

    // Each register call returns the receiver instance, which is kept so onDestroy can pass the
    // same object to unregisterReceiver.
    endpointBroadcasterReceiver = EndpointBroadcasterReceiver.register(this);
    logoutBroadcasterReceiver = LogoutBroadcasterReceiver.register(this);
    serviceStatusBroadcasterReceiver = ServiceStatusBroadcasterReceiver.register(this);
    syncSummaryBroadcasterReceiver = SyncSummaryBroadcasterReceiver.register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.i(LOG_TAG, "Destroying HandledActivity: " + getClass().getName());

    // unregisterReceiver needs the exact instance that was registered, which is why all four
    // fields must have been set by onCreate.
    unregisterReceiver(endpointBroadcasterReceiver);
    unregisterReceiver(logoutBroadcasterReceiver);
    unregisterReceiver(serviceStatusBroadcasterReceiver);
    unregisterReceiver(syncSummaryBroadcasterReceiver);
  }

  public void showProgress() {
    appProgress.show();
  }

  public void dismissProgress() {
    appProgress.dismiss();
  }
}
