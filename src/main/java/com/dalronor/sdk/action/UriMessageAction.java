/*
 * A MESSAGE_URI action that extends Action directly and exposes subject and body as getTitle and
 * getContent.
 */
package com.dalronor.sdk.action;

import android.net.Uri;

public final class UriMessageAction extends Action {
  public UriMessageAction(String title, String content, Uri uri, String payload) {
    super(Type.MESSAGE_URI, title, content, uri, payload);
  }

  public String getTitle() {
    return subject;
  }

  public String getContent() {
    return body;
  }

  public Uri getUri() {
    return uri;
  }
}
