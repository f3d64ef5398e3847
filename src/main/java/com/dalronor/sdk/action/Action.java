/*
 * Type and payload have public getters, while subject, body and uri are package-private and
 * exposed by each subclass under its own getter names. The package-private constructor keeps
 * subclassing within this package.
 */
package com.dalronor.sdk.action;

import android.net.Uri;

/**
 * What the backend says to do when a beacon is sighted.
 */
public abstract class Action {
  public enum Type { MESSAGE_URI, MESSAGE_WEBSITE, MESSAGE_IN_APP }

  private final Type type;
  private final String payload;
  final String subject;
  final String body;
  final Uri uri;

  Action(Type type, String subject, String body, Uri uri, String payload) {
    this.type = type;
    this.subject = subject;
    this.body = body;
    this.uri = uri;
    this.payload = payload;
  }

  public Type getType() {
    return type;
  }

  public String getPayload() {
    return payload;
  }
}
