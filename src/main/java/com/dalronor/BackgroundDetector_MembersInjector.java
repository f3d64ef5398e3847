/*
 * Fills the permissionChecker field of a BackgroundDetector from a Dagger Provider. The
 * constructor or create stores the provider, and each later injectMembers or
 * injectPermissionChecker call asks it for a fresh value.
 */
package com.dalronor;

import com.dalronor.sdk.internal.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BackgroundDetector_MembersInjector implements MembersInjector<BackgroundDetector> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  public BackgroundDetector_MembersInjector(Provider<PermissionChecker> permissionCheckerProvider) {    
    // Java asserts run only when enabled with -ea, so otherwise a null provider is accepted here
    // and fails with a NullPointerException on the first injection.
    assert permissionCheckerProvider != null;
    this.permissionCheckerProvider = permissionCheckerProvider;
  }

  public static MembersInjector<BackgroundDetector> create(
      Provider<PermissionChecker> permissionCheckerProvider) {
    return new BackgroundDetector_MembersInjector(permissionCheckerProvider);
  }

  @Override
  public void injectMembers(BackgroundDetector instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.permissionChecker = permissionCheckerProvider.get();
  }

  public static void injectPermissionChecker(
      BackgroundDetector instance, Provider<PermissionChecker> permissionCheckerProvider) {
    instance.permissionChecker = permissionCheckerProvider.get();
  }
}
