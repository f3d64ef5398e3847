/*
 * Checks ACCESS_FINE_LOCATION only, so an app holding just coarse location gets false. DalronorSdk
 * and BackgroundDetector call it before starting a scan.
 */
package com.dalronor.sdk.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the app holds the location permission that beacon scanning needs.
 */
public final class PermissionChecker {
  private final Context context;

  public PermissionChecker(Context context) {
    this.context = context;
  }

  public boolean hasLocationPermission() {
    return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED;
  }
}
