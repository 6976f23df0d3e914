// Stand-in for Fabric's start-up: no reporting service here. The first call logs the kits it is
// given; later calls are ignored. Nothing leaves the machine.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static boolean started;

    /**
     * Void here; Fabric returns its instance.
     */
    public static synchronized void with(Context context, Kit... kits) {
        if (started)
            return;
        started = true;
        StringBuilder names = new StringBuilder();
        for (Kit kit : kits)
            names.append(' ').append(kit.getClass().getSimpleName());
        Log.i("Fabric", "started with kits:" + names);
    }
}
