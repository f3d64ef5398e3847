/*
 * Robolectric tests that drive the Cordova plugin through execute against a live activity, a
 * shadow Bluetooth adapter and a local BackendStub server. Plugin results are collected in a
 * blocking queue, and scanning is judged from the LE callbacks the shadow adapter holds.
 * Permission answers are fed through CordovaInterfaceImpl. Each test gets fresh fields, so nothing
 * carries over between tests.
 */
package com.pritara.beacons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class CDVDalronorSDKTest {
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    private final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final ShadowApplication app = shadowOf(controller.get().getApplication());
    private final CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(controller.get());
    private final CDVDalronorSDK plugin = new CDVDalronorSDK();
    private final BluetoothAdapter adapter = controller.get().getSystemService(BluetoothManager.class).getAdapter();

    {
        plugin.privateInitialize("DalronorSDK", cordova, null, null);
    }

    private boolean execute(String action) throws Exception {
        // Captures results instead of sending them to a web view, including results sent later
        // from the SDK's resolver thread.
        return plugin.execute(action, new JSONArray(), new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        });
    }

    private boolean scanning() {
        return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
    }

    /** Answers the last permission request through Cordova, as the activity would. */
    private void answer(int grantResult) throws Exception {
        // Passes the grant result to Cordova without changing the app's granted permissions, so
        // checkSelfPermission still reports the old state.
        PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        cordova.onRequestPermissionResult(request.requestCode, request.requestedPermissions, new int[] {grantResult});
    }

    /** Hands an advertisement of beacon f7826da6-4fa2-4e98-8024-bc5b71e0893e:7:minor to the scan. */
    private void advertise(int minor, int companyId) {
        // The record has a 3-byte field of length 2 that iBeaconId skips, then a 27-byte field at
        // offset 3 whose header is 0x1AFF, companyId, 0, 2, 0x15. That header is followed by the
        // UUID at 9, major 7 at 25, minor at 27 and one trailing byte, 30 bytes in all. Only
        // companyId 0x4C yields the int 0x4C000215 that iBeaconId accepts.
        byte[] record = ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, -1, (byte) companyId, 0, 2, 0x15})
                .putLong(0xf7826da64fa24e98L).putLong(0x8024bc5b71e0893eL).putShort((short) 7)
                .putShort((short) minor).put((byte) -59).array();
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(null, -60, record);
        }
    }

    @Test
    public void setupAndRequestPermissionsAskForLocationOnlyWhenMissing() throws Exception {
        app.grantPermissions(LOCATION);
        assertTrue(execute("setup"));
        assertTrue(execute("requestPermissions"));
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());

        app.denyPermissions(LOCATION);
        PermissionsRequest before = null;
        // With the permission denied, setup and requestPermissions each make a new request for
        // exactly ACCESS_FINE_LOCATION; assertNotSame shows the second call asked again.
        for (String action : new String[] {"setup", "requestPermissions"}) {
            assertTrue(execute(action));
            PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
            assertNotSame(before, request);
            assertArrayEquals(new String[] {LOCATION}, request.requestedPermissions);
            before = request;
        }
        // Permission requests send no plugin result, and execute answers false for
        // startMonitoring.
        assertTrue(results.isEmpty());
        assertFalse(execute("startMonitoring"));
    }

    @Test
    public void beaconsFirstSightedReachTheCallbackAsJson() throws Exception {
        // BackendStub serves <dir>/<X-Api-Key>/<id>.json, so this folder name is the key the
        // plugin must send; any other key gets 401 and no event.
        Path keyDir = Files.createDirectories(Files.createTempDirectory("backend").resolve("YOUR_DALRONOR_API_KEY"));
        // Pairs of a backend type and the type the plugin should report: minor m writes
        // types[2m-2] and expects types[2m-1], so minor 2 writes MESSAGE_WEBSITE and expects
        // Action.Url.
        String[] types = {"MESSAGE_URI", "Action.Notification", "MESSAGE_WEBSITE", "Action.Url",
            "MESSAGE_IN_APP", "Action.InApp"};
        for (int minor = 1; minor <= 3; minor++) {
            Files.writeString(keyDir.resolve("f7826da6-4fa2-4e98-8024-bc5b71e0893e:7:" + minor + ".json"),
                    new JSONObject().put("type", types[2 * minor - 2]).put("subject", "S" + minor)
                            .put("body", "B" + minor).put("url", "https://example.org/" + minor).toString());
        }
        HttpServer backend = BackendStub.start(keyDir.getParent(), 0);
        // BackendStub uses only the last path segment, so the /b/ prefix is ignored; port 0 lets
        // the server pick a free port.
        System.setProperty("dalronor.resolver", "http://127.0.0.1:" + backend.getAddress().getPort() + "/b/");
        // Granted before the first execute so the scan is running when advertise looks for
        // callbacks.
        app.grantPermissions(LOCATION);
        try {
            assertTrue(execute("onEventPerformAction"));
            long before = System.currentTimeMillis();
            // Company byte 0x59 fails the header check. Minor 99 has no file, so it gets a 404 and
            // resolve returns null. Neither may produce a result.
            advertise(1, 0x59);
            advertise(99, 0x4C);
            for (int minor = 1; minor <= 3; minor++) {
                advertise(minor, 0x4C);
                advertise(minor, 0x4C);
            }
            for (int minor = 1; minor <= 3; minor++) {
                // Events arrive in sighting order because one worker thread resolves them. A
                // timeout returns null, which makes getKeepCallback throw.
                PluginResult result = results.poll(10, TimeUnit.SECONDS);
                assertTrue(result.getKeepCallback());
                JSONObject event = new JSONObject(result.getMessage());
                // fireDate is the sighting time, so it is at least the time read before
                // advertising; it is removed because its exact value varies.
                assertTrue(event.getLong("fireDate") >= before);
                event.remove("fireDate");
                assertEquals(new JSONObject().put("subject", "S" + minor).put("body", "B" + minor)
                        .put("type", types[2 * minor - 1]).put("url", "https://example.org/" + minor).toString(),
                        event.toString());
            }
            assertTrue(results.isEmpty());
        } finally {
            backend.stop(0);
        }
    }

    @Test
    public void permissionAnswerStopsOrStartsScanning() throws Exception {
        assertTrue(execute("setup"));
        answer(PackageManager.PERMISSION_GRANTED);

        assertTrue(execute("setPerformActionEventListener"));
        // Because answer doesn't grant the permission, registering the listener here leaves the
        // scan off; the answers below then start and stop it.
        assertFalse(scanning());
        assertTrue(execute("requestPermissions"));
        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(scanning());
        assertTrue(execute("requestPermissions"));
        answer(PackageManager.PERMISSION_DENIED);
        assertFalse(scanning());
    }

    @Test
    public void stopMonitoringStopsScanningAndBackgroundDetection() throws Exception {
        assertTrue(execute("stopMonitoring"));
        app.grantPermissions(LOCATION);
        assertTrue(execute("setPerformActionEventListener"));
        assertTrue(scanning());
        assertTrue(execute("stopMonitoring"));
        assertFalse(scanning());
        // Pause and resume after stopMonitoring keep scanning off despite the permission, so
        // lifecycle handling was stopped too.
        controller.pause().resume();
        assertFalse(scanning());
        assertTrue(results.isEmpty());
    }

    @Test
    public void pauseStopsScanningAndResumeRestartsItOnlyWithThePermission() throws Exception {
        app.grantPermissions(LOCATION);
        assertTrue(execute("setPerformActionEventListener"));
        controller.pause();
        assertFalse(scanning());
        controller.resume();
        assertTrue(scanning());
        // Revoked while running: as in BackgroundDetector, resume restarts the scan only while
        // fine location is granted.
        app.denyPermissions(LOCATION);
        controller.pause().resume();
        assertFalse(scanning());
    }
}
