/*
 * Holds permission name strings under this app's package prefix as constants; the permissions
 * array in CDVDalronorSDK repeats the fine-location value as a literal.
 */
package com.pritara.fujitsu.forum;

public final class Manifest { 
 
 public static final class permission { 
  public static final String ACCESS_COARSE_LOCATION="com.pritara.fujitsu.forum.permission.ACCESS_COARSE_LOCATION";
  public static final String ACCESS_FINE_LOCATION="com.pritara.fujitsu.forum.permission.ACCESS_FINE_LOCATION";
  public static final String C2D_MESSAGE="com.pritara.fujitsu.forum.permission.C2D_MESSAGE";
  public static final String PushHandlerActivity="com.pritara.fujitsu.forum.permission.PushHandlerActivity";
 }
}
