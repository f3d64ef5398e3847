/*
 * Built by BeaconResolver for MESSAGE_WEBSITE, with its getters inherited from MessageAction.
 */
package com.dalronor.sdk.action;

import android.net.Uri;

public final class VisitWebsiteAction extends MessageAction {
  public VisitWebsiteAction(String subject, String body, Uri uri, String payload) {
    super(Type.MESSAGE_WEBSITE, subject, body, uri, payload);
  }
}
