/*
 * Turns raw LE advertisements into beacon events for one SDK instance. The scan callback parses
 * each record with iBeaconId and drops repeats through the seen set. It hands each new id to a
 * single worker thread, which calls BeaconResolver and passes any action to every listener. The
 * scan methods, the permission flag handler and the seen check all synchronize on the instance, so
 * lifecycle, permission and scan threads can call them together.
 */
package com.dalronor;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.dalronor.sdk.action.Action;
import com.dalronor.sdk.internal.AndroidBluetoothPlatform;
import com.dalronor.sdk.internal.PermissionChecker;
import com.dalronor.sdk.internal.interfaces.BluetoothPlatform;
import com.dalronor.sdk.resolver.BeaconEvent;
import com.dalronor.sdk.resolver.BeaconResolver;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans for iBeacons, asks the backend for the action of each beacon first sighted since
 * scanning started, and hands the events to the registered listeners.
 */
public class DalronorSdk {
  public static final int LOCATION_DENIED = 106;
  public static final int LOCATION_ANSWERED = 107;

  BluetoothPlatform bluetoothPlatform;

  final Context context;
  private final BeaconResolver resolver;
  private final List<DalronorSdkEventListener> listeners = new CopyOnWriteArrayList<>();
  /**
   * Guarded by this. It is cleared on each start, so a beacon is resolved once per scan session.
   */
  private final Set<String> seen = new HashSet<>();
  /**
   * One thread, so backend requests run one at a time in order of first sighting.
   */
  private final ExecutorService resolverThread = Executors.newSingleThreadExecutor();
  /**
   * Kept in a field because stopLeScan must get the same callback instance that startLeScan
   * registered.
   */
  private final BluetoothAdapter.LeScanCallback scanCallback =
      (device, rssi, scanRecord) -> onAdvertisement(scanRecord);
  private boolean scanning;
  private boolean locationDenied;

  public DalronorSdk(Context context, String apiKey) {
    // Must run before startScanning below, which calls bluetoothPlatform.
    DalronorSdk_MembersInjector.create(AndroidBluetoothPlatform::new).injectMembers(this);
    this.context = context;
    this.resolver = new BeaconResolver(apiKey);
    if (new PermissionChecker(context).hasLocationPermission()) {
      startScanning();
    }
  }

  public void registerEventListener(DalronorSdkEventListener listener) {
    listeners.add(listener);
  }

  /** A 106 stops scanning; a 107 with no 106 before it in the same answer starts it. */
  public synchronized void sendLocationFlagToReceiver(int flag) {
    if (flag == LOCATION_DENIED) {
      locationDenied = true;
      stopScanning();
    } else if (flag == LOCATION_ANSWERED) {
      if (!locationDenied) {
        startScanning();
      }
      // Reset after every 107 so the next answer is judged on its own. For example, 106 then 107
      // leaves scanning stopped, and a later lone 107 starts it.
      locationDenied = false;
    }
  }

  public synchronized void startScanning() {
    if (!scanning) {
      seen.clear();
      bluetoothPlatform.startLeScan(scanCallback);
      scanning = true;
    }
  }

  public synchronized void stopScanning() {
    if (scanning) {
      bluetoothPlatform.stopLeScan(scanCallback);
      scanning = false;
    }
  }

  private void onAdvertisement(byte[] scanRecord) {
    // Read before the duplicate check and the backend round trip, so the event carries the time of
    // the first sighting.
    final long sightedAt = System.currentTimeMillis();
    final String beaconId = iBeaconId(scanRecord);
    synchronized (this) {
      // A beacon whose resolve fails or returns null stays in seen and isn't tried again until
      // scanning restarts.
      if (beaconId == null || !seen.add(beaconId)) {
        return;
      }
    }
    resolverThread.execute(() -> {
      try {
        Action action = resolver.resolve(beaconId);
        if (action != null) {
          BeaconEvent event = new BeaconEvent(action, beaconId, sightedAt);
          for (DalronorSdkEventListener listener : listeners) {
            listener.presentBeaconEvent(event);
          }
        }
      } catch (Exception e) {
        Log.w("DalronorSdk", "Could not resolve beacon " + beaconId, e);
      }
    });
  }

  /** "proximity UUID:major:minor" from iBeacon manufacturer data, or null. */
  static String iBeaconId(byte[] record) {
    ByteBuffer ad = ByteBuffer.wrap(record);
    // Walks length-prefixed fields: with a first length byte of 2, i goes from 0 to 3. The loop
    // stops at a zero length byte or once fewer than 27 bytes remain, which keeps the reads up to
    // i+25 in bounds; an empty record gives null.
    for (int i = 0; i + 26 < record.length && record[i] != 0; i += (record[i] & 0xFF) + 1) {
      if (ad.getShort(i) == 0x1AFF && ad.getInt(i + 2) == 0x4C000215) {
        // Major and minor are masked to unsigned values, so 0xFFFF prints as 65535, not -1.
        return new UUID(ad.getLong(i + 6), ad.getLong(i + 14)) + ":" + (ad.getShort(i + 22) & 0xFFFF)
            + ":" + (ad.getShort(i + 24) & 0xFFFF);
      }
    }
    return null;
  }
}
