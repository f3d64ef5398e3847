/*
 * Fetches and parses the action for one beacon id, called from DalronorSdk's single worker thread.
 * A failure of the request or of the JSON comes out as an exception, and any non-200 answer comes
 * out as null.
 */
package com.dalronor.sdk.resolver;

import android.net.Uri;

import com.dalronor.sdk.action.Action;
import com.dalronor.sdk.action.InAppAction;
import com.dalronor.sdk.action.UriMessageAction;
import com.dalronor.sdk.action.VisitWebsiteAction;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Asks the backend for a beacon's action: GET &lt;base&gt;&lt;beacon id&gt; with the API key, the
 * base being the system property "dalronor.resolver".
 */
public final class BeaconResolver {
  private final String apiKey;

  public BeaconResolver(String apiKey) {
    this.apiKey = apiKey;
  }

  /** The beacon's action, or null when the backend knows no such beacon or key. */
  public Action resolve(String beaconId) throws IOException, JSONException {
    // Read on every call, so setting the property later, as the test does, redirects the next
    // request. The id is appended unencoded.
    String base = System.getProperty("dalronor.resolver", "https://api.dalronor.com/v1/beacons/");
    HttpURLConnection connection = (HttpURLConnection) new URL(base + beaconId).openConnection();
    connection.setRequestProperty("X-Api-Key", apiKey);
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
      connection.disconnect();
      return null;
    }
    JSONObject json;
    try (InputStream in = connection.getInputStream()) {
      // The \\A delimiter makes the whole stream a single token, so the full body is read; an
      // empty body makes next() throw NoSuchElementException.
      json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }
    String subject = json.optString("subject", null);
    String body = json.optString("body", null);
    Uri uri = json.has("url") ? Uri.parse(json.getString("url")) : null;
    String payload = json.optString("payload", null);
    // A missing type throws JSONException, and an unknown name throws IllegalArgumentException.
    // For example, {"type":"MESSAGE_WEBSITE"} gives a VisitWebsiteAction with null subject, body,
    // uri and payload.
    switch (Action.Type.valueOf(json.getString("type"))) {
      case MESSAGE_URI:
        return new UriMessageAction(subject, body, uri, payload);
      case MESSAGE_WEBSITE:
        return new VisitWebsiteAction(subject, body, uri, payload);
      default:
        return new InAppAction(subject, body, uri, payload);
    }
  }
}
