/*
 * Plain stand-in for Crashlytics (com.crashlytics.android, not served): a kit handed to Fabric.with.
 */
package com.crashlytics.android;

public class Crashlytics {
}
