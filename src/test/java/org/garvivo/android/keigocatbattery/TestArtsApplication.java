package org.garvivo.android.keigocatbattery;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;

/**
 * Robolectric uses this in place of ArtsApplication. It does the host's part first: it creates the
 * manifest's providers before the application starts, as a device does, so ProcessLifecycleOwner
 * reports the app coming to the foreground. Robolectric keeps static state for the whole run, so
 * the lifecycle library's process-wide state is reset for each test's new application.
 */
public class TestArtsApplication extends ArtsApplication {

    /**
     * A null target sets a static field.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Override
    public void onCreate() {
        try {
            // ProcessLifecycleOwner is one object for the whole run; its counters, flags and
            // registry are put back to a fresh start so the new application's first activity is
            // reported as a move to the foreground.
            LifecycleOwner owner = ProcessLifecycleOwner.get();
            set(ProcessLifecycleOwner.class, owner, "mStartedCounter", 0);
            set(ProcessLifecycleOwner.class, owner, "mResumedCounter", 0);
            set(ProcessLifecycleOwner.class, owner, "mPauseSent", true);
            set(ProcessLifecycleOwner.class, owner, "mStopSent", true);
            set(ProcessLifecycleOwner.class, owner, "mRegistry", new LifecycleRegistry(owner));
            set(Class.forName("androidx.lifecycle.LifecycleDispatcher"), null, "sInitialized",
                    new java.util.concurrent.atomic.AtomicBoolean(false));

            // Providers are created and attached before super.onCreate, in the order a device
            // uses.
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).newInstance();
                provider.attachInfo(this, info);
                ShadowContentResolver.registerProviderInternal(info.authority, provider);
            }
        } catch (Exception e) {
            // Any failure stops the test rather than letting it run with half-reset state.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
