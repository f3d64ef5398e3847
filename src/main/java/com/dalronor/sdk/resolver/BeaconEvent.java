/*
 * DalronorSdk builds this on its resolver thread from the resolved action, the id as
 * uuid:major:minor, and the sighting time. That time comes before delivery by the backend round
 * trip.
 */
package com.dalronor.sdk.resolver;

import com.dalronor.sdk.action.Action;

public final class BeaconEvent {
  private final Action action;
  private final String beaconId;
  private final long deliverAt;

  public BeaconEvent(Action action, String beaconId, long deliverAt) {
    this.action = action;
    this.beaconId = beaconId;
    this.deliverAt = deliverAt;
  }

  public Action getAction() {
    return action;
  }

  public String getBeaconId() {
    return beaconId;
  }

  /** Time of the sighting, in milliseconds since the epoch. */
  public long getDeliverAt() {
    return deliverAt;
  }
}
