/*
 * JUnit rule that gives each test a running StreetViewServer, a billing service bound in place of
 * Google Play's, and a fresh login, then tears them down afterwards. before starts the server on
 * port 0, exports its URL as the streetview.server property, resets the bus and LoginHelper, then
 * registers products. after destroys the opened activities and the served ModelService before
 * stopping the server. The static helpers share the static app, served and opened fields, so they
 * assume one test at a time and rely on after() to clear them.
 */
package com.lannonia.streetview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.facebook.Session;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.events.EmailLoginEvent;
import com.lannonia.streetview.events.FacebookLoginEvent;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.mapfragment.MapWalkFragment;
import com.lannonia.streetview.model.ModelService;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.server.StreetViewServer;
import com.squareup.otto.Bus;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Runs the stand-in backend on a free loopback port for one test and points the app's hosts at it.
 */
public class BackendRule extends ExternalResource {

    /**
     * server and billing belong to this rule instance, while the static fields below are set by
     * the static helpers and cleared in after().
     */
    private StreetViewServer server;
    private InAppBillingStandIn billing;
    /**
     * Set by serveModelService and destroyed in after(). Only the latest served ModelService is
     * tracked.
     */
    private static ServiceController<ModelService> served;
    private static ActivityController<MainActivity> app;
    /**
     * Holds every controller passed to setUp, in order, and after() walks it to shut down the
     * screens that tests left open.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Override
    protected void before() throws Throwable {
        server = new StreetViewServer();
        // Port 0 lets the server choose a free port, which is why the URL is read only after
        // start.
        server.start(0);
        // Cleared again in after(), so a later test never sees this port.
        System.setProperty("streetview.server", server.getUrl());
        // The app downloads routes only with external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granted on install, as the manifest asks; Picasso checks it before every download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // Robolectric runs every test in one process, while each test is a fresh install: the
        // process-wide login starts over with this test's application.
        clearBus();
        // clearBus must run first, or it would wipe the registrations that the new login makes.
        startLogin();
        // This runs after the server starts because the products come from its seed route
        // metadata.
        serveBilling();
    }

    /**
     * Each test is a fresh process, whose bus has no subscribers yet: what an earlier test left
     * registered (a failed test's activity or service) goes.
     */
    private static void clearBus() throws ReflectiveOperationException {
        // These names must match Bus's private fields, or getDeclaredField throws
        // NoSuchFieldException.
        for (String name : new String[]{"handlersByType", "producersByType"}) {
            Field field = Bus.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(BusProvider.getBus())).clear();
        }
    }

    /**
     * The store: the billing stand-in, selling each paid route of the seed data at its price, bound
     * as Google Play's billing service.
     */
    private void serveBilling() {
        billing = new InAppBillingStandIn(RuntimeEnvironment.getApplication());
        for (JsonElement e : server.getState().getRouteMetadata()) {
            JsonObject route = e.getAsJsonObject();
            // The price is read as a string and passed through unchanged, and routes without one
            // get no product.
            if (route.has("price")) {
                billing.addProduct(route.get("purchase_id").getAsString(), route.get("price").getAsString());
            }
        }
        // billing is given as the binder that bindService returns for this action and package.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingStandIn"), billing);
    }

    @Override
    protected void after() {
        // The bus is process-wide: the screens still open leave it, then the served service, as
        // when the platform destroys them.
        for (ActivityController<?> controller : opened) {
            // Activities that are already destroyed are skipped, so each one is destroyed only
            // once.
            if (!controller.get().isDestroyed()) {
                // Runs the activity's own onPause, onStop and onDestroy in lifecycle order.
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        // startApp also put this controller in opened, so it was shut down above, and only the
        // reference is dropped here.
        app = null;
        if (served != null) {
            served.destroy();
            served = null;
        }
        // So is the Facebook stand-in's active session, with the callbacks of this test's screens.
        Session.closeActiveSessionForTest();
        System.clearProperty("streetview.server");
        // The server is stopped last, after the screens and the service that used it are gone.
        server.stop();
    }

    /**
     * The process starting again on the data it keeps: the process-wide LoginHelper leaves the bus
     * and MyApplication sets up a new one, which restores the saved user.
     */
    public static void restartLogin() throws ReflectiveOperationException {
        // Unregistering first keeps the old helper from handling events alongside the new one.
        LoginHelper.getInstance().unregister();
        startLogin();
    }

    private static void startLogin() throws ReflectiveOperationException {
        // Clearing the private static singleton by reflection lets the application's onCreate
        // build a new helper instead of reusing the previous one.
        Field instance = LoginHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Logs in as the log-in screen does, after logging out whoever is in (an ended Facebook session
     * logs out).
     */
    public static void logIn(String email, String password) throws Exception {
        BusProvider.getBus().post(new FacebookLoginEvent());
        VWUser user = new VWUser();
        user.email = email;
        user.password = password;
        BusProvider.getBus().post(new EmailLoginEvent(user));
        // The wait needs both a login and this email, so a user still logged in from before does
        // not satisfy it.
        idleUntil(() -> LoginHelper.getInstance().isLoggedIn() && email.equals(LoginHelper.getInstance().getUser().email));
    }

    /** A third walker, Cy Strider (user 1003), signed up on the server beside the seed data's two. */
    public void signUpCy() {
        // The JSON uses the lenient unquoted keys and single quotes that json() accepts.
        server.getState().signIn(json("{email: 'cy@walkers.example', password: 'striding', displayName: 'Cy Strider'}"),
                null, new HashMap<String, String>());
    }

    public StreetViewServer server() {
        return server;
    }

    public InAppBillingStandIn billing() {
        return billing;
    }

    /**
     * Robolectric creates no service on bindService: this creates ModelService and hands its
     * binder to the activities that bind it, as the platform would.
     */
    public static ModelService serveModelService() {
        // create() runs only onCreate, so nothing binds the service until the binder is registered
        // below.
        served = Robolectric.buildService(ModelService.class).create();
        ModelService service = served.get();
        // The binder from onBind is handed to any bindService for ModelService's component in this
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ModelService.class),
                service.onBind(new Intent()));
        return service;
    }

    /**
     * Starts the app as its icon does, with ModelService served, and waits for the server's route
     * catalogue; after() closes it.
     */
    public static MainActivity startApp() throws Exception {
        // The service is served before the activity is built, so binding during setup finds it.
        serveModelService();
        app = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = setUp(app);
        // The catalogue counts as loaded once the local database holds any route id, so an empty
        // catalogue on the server would time out here.
        idleUntil(() -> !new RouteDataAccess(activity).getAllRouteIds().isEmpty());
        return activity;
    }

    /** The controller of the activity startApp started. */
    public static ActivityController<MainActivity> app() {
        return app;
    }

    /** Sets the activity up; after() closes it unless the test has destroyed it. */
    public static <T extends Activity> T setUp(ActivityController<T> controller) {
        T activity = controller.setup().get();
        opened.add(controller);
        return activity;
    }

    /** The fragment shown in the main screen's container, once it is of the type and has its view. */
    public static <T extends Fragment> T screen(FragmentActivity activity, Class<T> type) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // Returns null rather than throwing, so it can be polled inside idleUntil until the
        // fragment and its view exist.
        return type.isInstance(shown) && shown.getView() != null ? type.cast(shown) : null;
    }

    /** Picks the walk as its row in the walk list does, and waits for it on the map with its path. */
    public static MapWalkFragment openWalk(MainActivity activity, long routeId) throws Exception {
        activity.onWalkClickedInFragment(routeId, null);
        // Waits for three things: the service has switched to this route, the route's points are
        // loaded, and the map fragment is shown with its view.
        idleUntil(() -> activity.getModelService().getRouteId() == routeId && activity.getModelService().hasRoutePoints()
                && screen(activity, MapWalkFragment.class) != null);
        return screen(activity, MapWalkFragment.class);
    }

    /** The dialog the app shows for a friend's request (tag "request"), once a T on screen passes the check. */
    public static <T extends DialogFragment> T request(FragmentActivity activity, Class<T> type, Predicate<T> ready)
            throws Exception {
        idleUntil(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("request");
            // getDialog is null until the dialog has been created, hence the null check before
            // isShowing.
            return type.isInstance(shown) && type.cast(shown).getDialog() != null
                    && type.cast(shown).getDialog().isShowing() && ready.test(type.cast(shown));
        });
        // The fragment is looked up again after the wait, because the condition only checked it.
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag("request"));
    }

    /** The walk mates list in the right drawer. */
    public static ListView walkMates(MainActivity activity) {
        // android.R.id.list is searched inside the drawer container, so a list elsewhere on screen
        // is not picked.
        return (ListView) activity.findViewById(R.id.walk_mates_list_container).findViewById(android.R.id.list);
    }

    public static String text(View parent, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has the id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A field the app keeps to itself. */
    public static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only owner's own class and not its superclasses, so an
        // inherited field throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** JSON as the server takes it, in the lenient form. */
    @SuppressWarnings("unchecked")
    public static <T extends JsonElement> T json(String text) {
        // The cast is unchecked, so a mismatched T surfaces as ClassCastException where the caller
        // assigns the result.
        return (T) new JsonParser().parse(text);
    }

    /**
     * Runs the main looper until the condition holds; network answers and AsyncTasks arrive on
     * other threads and post back to it.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The wait gives up after 30000 ms of wall-clock time, that is 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping 20 ms gives background threads time to finish and post back before the next
            // idle.
            Thread.sleep(20);
        }
        // One more idle after the condition holds runs anything posted along with the change.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
