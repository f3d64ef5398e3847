/*
 * Backed by the default BluetoothAdapter, taken once when the instance is built. Both calls
 * forward the callback unchanged, so stopping needs the same instance that started the scan.
 */
package com.dalronor.sdk.internal;

import android.bluetooth.BluetoothAdapter;

import com.dalronor.sdk.internal.interfaces.BluetoothPlatform;

/**
 * Scans through the device's BluetoothAdapter.
 */
public final class AndroidBluetoothPlatform implements BluetoothPlatform {
  private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

  @Override
  public void startLeScan(BluetoothAdapter.LeScanCallback callback) {
    adapter.startLeScan(callback);
  }

  @Override
  public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
    adapter.stopLeScan(callback);
  }
}
