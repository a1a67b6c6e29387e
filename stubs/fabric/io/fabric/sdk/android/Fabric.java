/*
 * Stand-in for Fabric, the crash-report and analytics service: with() only writes one line to
 * the Android log. It sends nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    /**
     * Returns void, while Fabric's with returns the Fabric instance.
     */
    public static void with(Context context, Kit... kits) {
        Log.d("Fabric", "with " + Arrays.toString(kits));
    }
}
