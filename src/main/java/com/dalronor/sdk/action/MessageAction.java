/*
 * A package-private base whose public getters reach callers through the public subclasses
 * InAppAction and VisitWebsiteAction.
 */
package com.dalronor.sdk.action;

import android.net.Uri;

/** An action that shows a subject and a body with a link. */
abstract class MessageAction extends Action {
  MessageAction(Type type, String subject, String body, Uri uri, String payload) {
    super(type, subject, body, uri, payload);
  }

  public String getSubject() {
    return subject;
  }

  public String getBody() {
    return body;
  }

  public Uri getUri() {
    return uri;
  }
}
