/*
 * Registers Application activity lifecycle callbacks through one method.
 */
package com.c.a.a.d.exposure;

import android.app.Application;

public interface LifecycleRegistrar {
    void registerLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks);
}
