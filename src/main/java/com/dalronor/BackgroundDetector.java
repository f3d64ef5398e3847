/*
 * Beacons sighted again after a resume are resolved and delivered anew, because startScanning
 * clears the SDK's seen set. Only the pause and resume callbacks act; the others are left empty.
 */
package com.dalronor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalronor.sdk.internal.PermissionChecker;

/**
 * Stops scanning while the app's activity is paused and starts it again on resume, when the
 * location permission is held.
 */
public class BackgroundDetector implements Application.ActivityLifecycleCallbacks {
  PermissionChecker permissionChecker;

  private final DalronorSdk sdk;

  public BackgroundDetector(DalronorSdk sdk) {
    // The supplier reads the constructor argument, not this.sdk, which is still unset at this
    // point.
    BackgroundDetector_MembersInjector.create(() -> new PermissionChecker(sdk.context))
        .injectMembers(this);
    this.sdk = sdk;
  }

  @Override
  public void onActivityPaused(Activity activity) {
    sdk.stopScanning();
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // Checked on every resume, so a permission revoked while paused keeps the scan off; repeated
    // start and stop calls are ignored by the SDK's scanning flag.
    if (permissionChecker.hasLocationPermission()) {
      sdk.startScanning();
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }
}
