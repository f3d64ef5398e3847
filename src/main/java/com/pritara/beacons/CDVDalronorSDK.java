/*
 * Exposes beacon events from the SDK to Cordova JavaScript. execute sends each action name to a
 * private handler, and setPerformActionEventListener builds the SDK, registers a listener that
 * turns every beacon event into a JSON result, and hooks a BackgroundDetector into the
 * application's activity lifecycle. The sdk, detector and beaconEventCallback fields are shared
 * across calls, and permission answers reach the SDK only after a listener has been set, because
 * onRequestPermissionResult returns while sdk is null.
 */
package com.pritara.beacons;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.dalronor.BackgroundDetector;
import com.dalronor.DalronorSdk;
import com.dalronor.DalronorSdkEventListener;
import com.dalronor.sdk.action.Action;
import com.dalronor.sdk.action.InAppAction;
import com.dalronor.sdk.action.UriMessageAction;
import com.dalronor.sdk.action.VisitWebsiteAction;
import com.dalronor.sdk.resolver.BeaconEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin bridging Dalronor beacon events to JavaScript.
 */
public class CDVDalronorSDK extends CordovaPlugin {

    /**
     * Null until the first setPerformActionEventListener call, then replaced on each later call
     * and never cleared.
     */
    private DalronorSdk sdk;
    private BackgroundDetector detector;
    /**
     * The listener reads this field when each event arrives, so events go to the most recently
     * stored JavaScript callback.
     */
    private CallbackContext beaconEventCallback;

    /**
     * Request code passed to Cordova and matched again in onRequestPermissionResult to recognise
     * the answer to the location request.
     */
    private static final int MY_PERMISSION_REQUEST_LOCATION_SERVICES = 1;

    String permissions[] = {
            "com.pritara.fujitsu.forum.permission.ACCESS_FINE_LOCATION"
    };


    /**
     * 
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into Cordova.
     * @return True if the action was valid, false otherwise.
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        // Unknown action names return false, so Cordova treats the call as not handled.
        boolean success = true;
        Log.d("DalronorSDK", "execute");
        Log.d("DalronorSDK", action);
        if (action.equals("setup")) {
            setup(callbackContext);
        } else if (action.equals("setPerformActionEventListener")) {
            this.setPerformActionEventListener(callbackContext);
        } else if (action.equals("onEventPerformAction")) {
            // This action name runs the same setup as setPerformActionEventListener.
            this.setPerformActionEventListener(callbackContext);
        } else if (action.equals("requestPermissions")) {
            this.requestPermissions(callbackContext);
        } else if (action.equals("stopMonitoring")) {
            this.stopMonitoring(callbackContext);
        } else {
            success = false;
        }
        return success;
    }

    private void setup(final CallbackContext callbackContext) {
        Log.d("DalronorSDK", "Setup");
        // Only asks for the platform location permission; the SDK itself is created later by
        // setPerformActionEventListener.
        if (!cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            cordova.requestPermission(this, MY_PERMISSION_REQUEST_LOCATION_SERVICES,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults)
            throws JSONException {
        if (sdk == null) {
            // No listener set yet: the SDK scans by itself once it is created with the permission.
            return;
        }

        // LOCATION_DENIED is sent once for each denied entry, then LOCATION_ANSWERED once after the
        // loop.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                switch (requestCode) {
                    case MY_PERMISSION_REQUEST_LOCATION_SERVICES:
                        sdk.sendLocationFlagToReceiver(DalronorSdk.LOCATION_DENIED);
                        break;
                }
            }
        }
        // Answers with any other request code are ignored, both here and in the loop above.
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_LOCATION_SERVICES:
                sdk.sendLocationFlagToReceiver(DalronorSdk.LOCATION_ANSWERED);
                break;
        }
    }

    /**
     * Each call stops the previous SDK and detector, replaces the stored callback, builds a new SDK
     * instance and registers another detector for activity lifecycle events.
     */
    private void setPerformActionEventListener(final CallbackContext callbackContext) {

        // Stopping first keeps the old SDK from scanning and removes the old detector from the
        // lifecycle callbacks before the code below overwrites their references.
        stopMonitoring(callbackContext);
        beaconEventCallback = callbackContext;

        final Application app = cordova.getActivity().getApplication();

        Log.d("DalronorSDK", "Created DalronorSDK object");

        sdk = new DalronorSdk(cordova.getActivity().getApplicationContext(),
                "YOUR_DALRONOR_API_KEY");

        sdk.registerEventListener(new DalronorSdkEventListener() {

            @Override
            public void presentBeaconEvent(BeaconEvent beaconEvent) {

                Log.d("DalronorSDK", "We've got a beaconevent");
                Log.d("DalronorSDK", "show an alert using action and trigger");
                JSONObject sendableResult = new JSONObject();

                // Action types other than these three leave sendableResult empty, and the empty
                // object is still sent to JavaScript with status OK.
                switch (beaconEvent.getAction().getType()) {

                    case MESSAGE_URI:
                        final UriMessageAction uriAction = (UriMessageAction) beaconEvent.getAction();
                        try {
                            sendableResult.put("subject", uriAction.getTitle());
                            sendableResult.put("body", uriAction.getContent());
                            sendableResult.put("fireDate", beaconEvent.getDeliverAt());
                            sendableResult.put("type", "Action.Notification");
                            sendableResult.put("url", Uri.parse(String.valueOf(uriAction.getUri())));
                        } catch (JSONException e) {
                            // A failed put keeps the keys already added and leaves the rest
                            // missing, and the partial object is still sent below.
                            e.printStackTrace();
                        }

                        break;
                    case MESSAGE_WEBSITE:
                        final VisitWebsiteAction visitAction = (VisitWebsiteAction) beaconEvent.getAction();
                        try {
                            sendableResult.put("subject", visitAction.getSubject());
                            sendableResult.put("body", visitAction.getBody());
                            sendableResult.put("fireDate", beaconEvent.getDeliverAt());
                            sendableResult.put("type", "Action.Url");
                            sendableResult.put("url", Uri.parse(String.valueOf(visitAction.getUri())));
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                        break;
                    case MESSAGE_IN_APP:
                        final InAppAction inAppAction = (InAppAction) beaconEvent.getAction();
                        try {
                            sendableResult.put("subject", inAppAction.getSubject());
                            sendableResult.put("body", inAppAction.getBody());
                            sendableResult.put("fireDate", beaconEvent.getDeliverAt());
                            sendableResult.put("type", "Action.InApp");
                            sendableResult.put("url", Uri.parse(String.valueOf(inAppAction.getUri())));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }


                PluginResult result = new PluginResult(PluginResult.Status.OK, sendableResult);

                Log.d("beaconevent", beaconEvent.getBeaconId().toString());
                Log.d("DalronorSDK", "show an alert using action and trigger 2");
                // Keeping the callback lets the same JavaScript success callback receive every
                // later beacon event, not just the first result.
                result.setKeepCallback(true);
                beaconEventCallback.sendPluginResult(result);


            }

        });

        Log.d("DalronorSDK", "Registered event listeners");

        // The detector is registered with the Application rather than an activity, so it receives
        // lifecycle events from every activity in the app.
        detector = new BackgroundDetector(sdk);

        Log.d("DalronorSDK", "created new background detector");

        app.registerActivityLifecycleCallbacks(detector);

        Log.d("DalronorSDK", "added detector to lifecycle callbacks");

        Log.d("DalronorSDK", "Enabled logging");

    }


    /**
     * Same request as setup, reached through the requestPermissions action; when the permission is
     * already granted no request is made, so onRequestPermissionResult is not called.
     */
    private void requestPermissions(final CallbackContext callbackContext) {
    	if (!cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            cordova.requestPermission(this, MY_PERMISSION_REQUEST_LOCATION_SERVICES,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private void stopMonitoring(final CallbackContext callbackContext) {
        // Nothing is registered before the first listener setup, hence the guard; the sdk and
        // detector fields are not cleared here.
        if (sdk != null) {
            sdk.stopScanning();
            cordova.getActivity().getApplication().unregisterActivityLifecycleCallbacks(detector);
        }
    }

    private void showAlert(final Action action, final int trigger) {

        String message = "" + trigger;
        Context c = cordova.getActivity().getApplicationContext();
        AlertDialog alertDialog = new AlertDialog.Builder(c).create();
        alertDialog.setTitle(action.getPayload());
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
}
