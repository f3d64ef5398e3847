/*
 * Injects a BluetoothPlatform into a DalronorSdk instance through Dagger's MembersInjector
 * contract. The factory method and the constructor store the provider, and both the instance
 * method and the static helper write the field directly, which needs that field to be visible
 * within this package.
 */
package com.dalronor;

import com.dalronor.sdk.internal.interfaces.BluetoothPlatform;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets DalronorSdk.bluetoothPlatform from a provider, calling get() once per injection.
 */
public final class DalronorSdk_MembersInjector implements MembersInjector<DalronorSdk> {
  private final Provider<BluetoothPlatform> bluetoothPlatformProvider;

  public DalronorSdk_MembersInjector(
      Provider<BluetoothPlatform> bluetoothPlatformProvider) {    
    assert bluetoothPlatformProvider != null;
    this.bluetoothPlatformProvider = bluetoothPlatformProvider;
  }

  public static MembersInjector<DalronorSdk> create(
      Provider<BluetoothPlatform> bluetoothPlatformProvider) {
    return new DalronorSdk_MembersInjector(bluetoothPlatformProvider);
  }

  @Override
  public void injectMembers(DalronorSdk instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.bluetoothPlatform = bluetoothPlatformProvider.get();
  }

  public static void injectBluetoothPlatform(
      DalronorSdk instance, Provider<BluetoothPlatform> bluetoothPlatformProvider) {
    // This path has no explicit null check; Java evaluates the right-hand side before it checks
    // the target, so with a null instance get() still runs and then the assignment throws a
    // NullPointerException.
    instance.bluetoothPlatform = bluetoothPlatformProvider.get();
  }
}
