package com.lannonia.streetview;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lannonia.streetview.model.ModelService;
import com.lannonia.streetview.server.StreetViewServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

/**
 * Runs the stand-in backend on a free loopback port for one test and points the app's hosts at it.
 */
public class BackendRule extends ExternalResource {

    private StreetViewServer server;

    @Override
    protected void before() throws Throwable {
        server = new StreetViewServer();
        server.start(0);
        System.setProperty("streetview.server", server.getUrl());
        // The app downloads routes only with external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granted on install, as the manifest asks; Picasso checks it before every download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
    }

    @Override
    protected void after() {
        System.clearProperty("streetview.server");
        server.stop();
    }

    public StreetViewServer server() {
        return server;
    }

    /**
     * Robolectric creates no service on bindService: this creates ModelService and hands its
     * binder to the activities that bind it, as the platform would.
     */
    public static ModelService serveModelService() {
        ModelService service = Robolectric.buildService(ModelService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ModelService.class),
                service.onBind(new Intent()));
        return service;
    }

    /**
     * Runs the main looper until the condition holds; network answers and AsyncTasks arrive on
     * other threads and post back to it.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
