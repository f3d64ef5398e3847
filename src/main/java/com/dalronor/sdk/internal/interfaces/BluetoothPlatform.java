/*
 * Lets DalronorSdk scan without touching BluetoothAdapter directly; the DalronorSdk constructor
 * supplies AndroidBluetoothPlatform.
 */
package com.dalronor.sdk.internal.interfaces;

import android.bluetooth.BluetoothAdapter;

/**
 * Starts and stops the LE scan that feeds the SDK its advertisements.
 */
public interface BluetoothPlatform {
  void startLeScan(BluetoothAdapter.LeScanCallback callback);

  void stopLeScan(BluetoothAdapter.LeScanCallback callback);
}
