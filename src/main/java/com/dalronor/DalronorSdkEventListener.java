/*
 * Called on the SDK's single resolver thread, once per beacon first sighted in a scan session.
 */
package com.dalronor;

import com.dalronor.sdk.resolver.BeaconEvent;

/**
 * Receives each beacon event whose action the backend resolved.
 */
public interface DalronorSdkEventListener {
  void presentBeaconEvent(BeaconEvent beaconEvent);
}
