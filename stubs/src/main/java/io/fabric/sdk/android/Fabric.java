/*
 * Plain stand-in for Fabric (io.fabric.sdk.android, not served): crash reporting is not rebuilt;
 * with lets onCreate run.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
