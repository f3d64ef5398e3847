/*
 * Built by BeaconResolver for MESSAGE_IN_APP; it reaches subject, body and uri through
 * MessageAction's getters.
 */
package com.dalronor.sdk.action;

import android.net.Uri;

public final class InAppAction extends MessageAction {
  public InAppAction(String subject, String body, Uri uri, String payload) {
    super(Type.MESSAGE_IN_APP, subject, body, uri, payload);
  }
}
