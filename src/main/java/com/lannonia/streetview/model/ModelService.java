/*
 * Keeps the walk state for the selected route in a bound Android service and drives a walk from
 * treadmill or GPS input. onCreate builds the detectors and notifiers, and initialize wires them.
 * Distance from the active input detector flows through DistanceNotifier to the map-point
 * notifier, the position notifier, the stats writer and this service, and elapsed time from
 * UserTimeDetector reaches the same parties. Each change updates a field here and is posted on the
 * Otto bus for the screens to read. Settings are written to MyPreferences in onDestroy and read
 * back by initialize on the next start, and route lists and Panoramio pictures are downloaded
 * alongside.
 */
package com.lannonia.streetview.model;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lannonia.include.Checkpoint;
import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.database.UserStatDataAccess;
import com.lannonia.streetview.events.GPSSignalEvent;
import com.lannonia.streetview.events.MapPointReachedEvent;
import com.lannonia.streetview.events.PanoramiosDownloadedEvent;
import com.lannonia.streetview.events.PanosDownloadedEvent;
import com.lannonia.streetview.events.RoutesDatabaseUpdateEvent;
import com.lannonia.streetview.events.RoutesFailedToDownloadEvent;
import com.lannonia.streetview.events.StartWhenFinishedEvent;
import com.lannonia.streetview.events.UserDistanceEvent;
import com.lannonia.streetview.events.UserPositionEvent;
import com.lannonia.streetview.events.UserReachedEndEvent;
import com.lannonia.streetview.events.UserTimeEvent;
import com.lannonia.streetview.events.WalkPurchasedEvent;
import com.lannonia.streetview.events.WalkRestartEvent;
import com.lannonia.streetview.gae.GAEHelper;
import com.lannonia.streetview.gae.PanoramioDownloader;
import com.lannonia.streetview.gae.PanoramioDownloaderListener;
import com.lannonia.streetview.gae.PostDataOnline;
import com.lannonia.streetview.gae.RouteDownloader;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.retrofit.dto.UserStat;
import com.lannonia.streetview.util.MyNotifBuilder;
import com.lannonia.streetview.util.NotificationsHandler;
import com.lannonia.streetview.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelService extends Service implements PanoramioDownloaderListener, RouteDownloader.RouteDownloaderListener, DistanceListener,
        GPSStatusListener, MapPointNotifier.MapPointListener, UserPositionNotifier.UserPositionListener, UserTimeDetector.UserTimeListener {
    /**
     * isPanoramioRoute treats these route ids as picture routes even when the route's own
     * Panoramio flag is off.
     */
    public static final long[] panoramioRouteIds = new long[]{7L, 9L, 14L};

    private final IBinder binder = new ModelServiceBinder(this);
    private UserPositionNotifier positionNotifier;
    private DistanceNotifier distanceNotifier;
    private MapPointNotifier mapPointNotifier;
    /**
     * Holds the index of a map point reached while no ModelServiceListener was set, with -1
     * meaning none. setModelServiceListener posts it once a listener arrives, and a later point
     * overwrites an earlier one.
     */
    private int pendingMapPointIndex = -1;
    private GPSDetectorWalking walkingGpsDetector;
    private GPSSignalDetector gpsSignalDetector;
    private TreadmillDetector treadmillDetector;
    private UserStatsWriter statsWriter;
    private ModelServiceListener modelServiceListener;
    private NotificationsHandler notificationsHandler;
    private UserTimeDetector timeDetector;

    private long routeId;
    private boolean walking;
    /**
     * setRouteId reloads even an unchanged id while this is false. loadRoute sets it before any
     * lookup, so it is true even when the route turns out to be missing.
     */
    public boolean routeLoaded = false;
    /**
     * Stays at (0,0) until loadRoute or a position event places the walker on the route.
     */
    private LatLng currentPosition = new LatLng(0,0);
    private float distanceWalked;
    private long walkTime;
    private String inputType;
    private float treadmillSpeed;
    private String gpsStatus;
    private boolean signalLost;
    private float routeLength;
    /**
     * A value of -1 means nothing has been saved yet. loadRoute fills both fields, saveProgress
     * and restartWalk overwrite them, and switchRoute and stopWalking store them per route.
     */
    private long savedTime = -1;
    private float savedDistance = -1;
    /**
     * These are the time and distance captured when a walk starts, which stopWalking subtracts to
     * report what one session covered.
     */
    private long startTime;
    private float startDistance;
    private boolean downloadingPanos;
    /**
     * This is true between onBind and onUnbind, and stopWalking resumes the GPS signal search only
     * while a client is bound.
     */
    private boolean bound;
    private int currentTab;
    private CameraPosition cameraPosition;
    private PanoramioDownloader panoramioDownloader;
    /**
     * onPicturesReady refills this for the current route, and getPanoramios hands out this same
     * list rather than a copy.
     */
    private List<JSONObject> panoramios = new ArrayList<JSONObject>();
    private List<Checkpoint> checkpoints = new ArrayList<Checkpoint>();
    private List<LatLng> routePoints = new ArrayList<LatLng>();
    private UserStatDataAccess userStatDataAccess;
    private RouteDataAccess routeDataAccess;
    private MyPreferences preferences;

    @Override
    public IBinder onBind(Intent intent) {
        // When idle with GPS input, the service searches for a signal so a bound screen can show
        // GPS status before walking. inputType is already set, because onCreate runs initialize
        // before any bind.
        bound = true;
        if (!walking && inputType.equals(getString(R.string.gps_input_type)))
            gpsSignalDetector.startSearch();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both the wrapper and the change listener registered below use the default shared
        // preferences, so an input-type change made in settings is seen here.
        preferences = new MyPreferences(PreferenceManager.getDefaultSharedPreferences(this), this);
        routeDataAccess = new RouteDataAccess(this);
        userStatDataAccess = new UserStatDataAccess(this, getContentResolver());
        positionNotifier = new UserPositionNotifier();
        distanceNotifier = new DistanceNotifier();
        mapPointNotifier = new MapPointNotifier(this);
        walkingGpsDetector = new GPSDetectorWalking(this);
        gpsSignalDetector = new GPSSignalDetector(this);
        treadmillDetector = new TreadmillDetector(preferences, this);
        timeDetector = new UserTimeDetector();
        statsWriter = new UserStatsWriter(userStatDataAccess, this);
        notificationsHandler = new NotificationsHandler((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), new MyNotifBuilder(this), preferences, this);
        panoramioDownloader = new PanoramioDownloader(new GAEHelper(), this, this);
        statsWriter.register();
        // Lets a settings change to the input type reach setInputType while the service runs.
        // onDestroy unregisters it before writing its own preferences.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(inputTypeSetting);
        // Has to run last, because initialize registers the objects built above as listeners of
        // one another.
        initialize();
    }

    public void initialize() {
        routeId = preferences.getRouteId();
        inputType = preferences.getInputType();
        treadmillSpeed = preferences.getTreadmillSpeed();
        gpsStatus = getString(R.string.gps_status_searching);
        cameraPosition = preferences.getCameraPosition();
        currentTab = preferences.getCurrentTab();

        // Position changes reach this service, the notifications and the stats writer. Reached map
        // points go to the notifications, this service and the stats writer.
        positionNotifier.addListener(this);
        positionNotifier.addListener(notificationsHandler);
        positionNotifier.addListener(statsWriter);
        mapPointNotifier.addListener(notificationsHandler);
        mapPointNotifier.addListener(this);
        mapPointNotifier.addListener(statsWriter);
        distanceNotifier.addListener(mapPointNotifier);
        distanceNotifier.addListener(positionNotifier);
        distanceNotifier.addListener(statsWriter);
        distanceNotifier.addListener(this);
        timeDetector.addListener(this);
        timeDetector.addListener(statsWriter);
        // The treadmill and GPS detectors feed the same DistanceNotifier, so everything after it
        // behaves the same for either input. startWalking starts just one of them.
        treadmillDetector.addListener(distanceNotifier);
        walkingGpsDetector.addDistanceListener(distanceNotifier);
        walkingGpsDetector.addStatusListener(this);
        walkingGpsDetector.addStatusListener(notificationsHandler);
        walkingGpsDetector.addStatusListener(gpsSignalDetector);
        gpsSignalDetector.addListener(this);
        timeDetector.addListener(mapPointNotifier);

        // At creation with GPS input the signal search starts at once, matching what onBind does
        // for a later bind.
        if (inputType.equals(getString(R.string.gps_input_type)))
            gpsSignalDetector.startSearch();

        loadRoute();
        downloadRoutes();
    }

    /**
     * Reads the route's length and points, then replaces progress with the latest stored stat. It
     * then places the walker and rebuilds checkpoint map points. It is called from initialize and
     * from switchRoute.
     */
    public void loadRoute() {
        routeLoaded = true;
        routeLength = routeDataAccess.getTotalDistance(routeId);
        routePoints = routeDataAccess.getCoordinates(routeId);
        Route route = routeDataAccess.getRoute(routeId);
        // When the route row is missing, only routeLength and routePoints have changed. Distance,
        // time, checkpoints and pictures keep their earlier values.
        if (route == null) return;
        // A route with no coordinates is logged, and everything else, including the walk reset, is
        // skipped.
        if (routePoints.size() == 0) {
            Util.logUnexpectedState("Initializing model service with no route details. Route: " + routeId);
        } else {
            // Distance and time resume from where the route's latest stored stat ended.
            UserStat stat = userStatDataAccess.getLatestStat(routeId);
            distanceWalked = stat.end_delta;
            walkTime = stat.user_end_time;

            // getUserStart returns null when nothing was saved for this route or the save is over
            // an hour old. In that case the saved values fall back to the stat's end.
            UserStartValues start = preferences.getUserStart(routeId);
            if (start != null) {
                savedTime = start.startTime;
                savedDistance = start.startDistance;
            } else {
                savedDistance = stat.end_delta;
                savedTime = stat.user_end_time;
            }
            currentPosition = positionNotifier.positionAlongRoute(routePoints, routeLength, distanceWalked);
            // A checkpoint's map point index is its place in checkpoints, as FragmentViewPagerActivity
            // reads it.
            checkpoints = routeDataAccess.getCheckpoints(routeId);
            List<MapPoint> checkpointPoints = new ArrayList<MapPoint>();
            for (int i = 0; i < checkpoints.size(); i++)
                checkpointPoints.add(new MapPoint(checkpoints.get(i), this, i));
            // Picture points are added to the same notifier later by onPicturesReady, after this
            // reset.
            mapPointNotifier.reset(distanceWalked, checkpointPoints, walkTime);

            // This stays true only while a picture download for this route is running, and
            // onPicturesReady clears it.
            downloadingPanos = false;
            if (isPanoramioRoute(route)) {
                downloadingPanos = true;
                panoramioDownloader.download(routeId);
            }
            // No detector is stopped here: setRouteId and restartWalk call stopWalking before
            // switching, and initialize runs before any walk.
            walking = false;
            panoramios.clear();
            notificationsHandler.cancelWalkFinished();
        }
    }

    /**
     * Stores the outgoing route's start values under its old id before routeId changes, so
     * returning to that route within an hour restores them. It then reloads and recentres the map
     * camera.
     */
    private void switchRoute(long id) {
        preferences.saveUserStart(new UserStartValues(savedTime, savedDistance), routeId);
        routeId = id;
        loadRoute();
        updateCameraPosition();
    }

    /**
     * The treadmill speed in metres per second, as setTreadmillSpeed takes it.
     */
    public float getSpeed() {
        return treadmillSpeed;
    }

    /**
     * The route's heading at the walker's position, which Street View opens on.
     */
    public float getBearing() {
        return positionNotifier.getBearing();
    }

    private boolean isPanoramioRoute(Route route) {
        if (route.getPanoramio()) return true;
        for (long id : panoramioRouteIds)
            if (route.getId() == id) return true;
        return false;
    }

    @Override
    public void onDestroy() {
        // The five values written below are what initialize reads back the next time the service
        // is created.
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(inputTypeSetting);
        positionNotifier.unregister();
        preferences.setRouteId(routeId);
        preferences.setInputType(inputType);
        preferences.setTreadmillSpeed(treadmillSpeed);
        preferences.setCurrentTab(currentTab);
        preferences.setCameraPosition(cameraPosition);
        notificationsHandler.cancelWalkFinished();
        walkingGpsDetector.stop();
        treadmillDetector.stop();
        gpsSignalDetector.stopSearch();
        timeDetector.stop();
        statsWriter.unregister();
    }

    /**
     * Does nothing unless external storage is mounted. Otherwise it sends the last stored online
     * database version, or 0 when none is stored.
     */
    public void downloadRoutes() {
        if (Util.isExternalStorageMounted()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int version = prefs.getInt(getString(R.string.setting_online_db_version), 0);
            new RouteDownloader(this, this).download(version);
        }
    }

    @Override
    public void onRoutesReceived(List<Route> routes, int newVersion) {
        // When newVersion is 0, insertRoutes gets -1 and true; any other version gets the current
        // routeId and false.
        routeDataAccess.insertRoutes(routes, newVersion == 0 ? -1L : routeId, newVersion == 0);
        BusProvider.getBus().post(new RoutesDatabaseUpdateEvent());
    }

    @Override
    public void onFailure() {
        Log.e(getClass().getName(), "Failed to download routes");
        BusProvider.getBus().post(new RoutesFailedToDownloadEvent());
    }

    public void toggleWalking() {
        if (walking)
            stopWalking();
        else
            startWalking();
    }

    /**
     * The detector first credits the distance covered at the old speed, then uses the new one (see
     * updateSpeed).
     */
    public void setTreadmillSpeed(float speed) {
        this.treadmillSpeed = speed;
        treadmillDetector.updateSpeed(speed);
    }

    public void useTreadmillInput() {
        setInputType(getString(R.string.treadmill_input_type));
    }

    /**
     * The analytics event is logged on every call, even when the type is unchanged.
     */
    public void setInputType(String inputType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.flurry_input_type),inputType);
        params.put("Currently Walking", String.valueOf(walking));
        FlurryAgent.logEvent("Input Type Changed", params);

        if (!inputType.equals(this.inputType)) {
            this.inputType = inputType;
            // A running walk is stopped and restarted, so the newly chosen detector carries on
            // from the current distance and time.
            if (walking) {
                stopWalking();
                startWalking();
            }
            else {
                if (inputType.equals(getString(R.string.gps_input_type)))
                    gpsSignalDetector.startSearch();
                else
                    gpsSignalDetector.stopSearch();
            }
        }
    }

    /**
     * The settings screen writes the input type; the service takes it over from there.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener inputTypeSetting = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Other keys are ignored. setInputType ignores a value equal to the current input
            // type.
            if (getString(R.string.setting_input_type).equals(key))
                setInputType(preferences.getInputType());
        }
    };

    public void setRouteId(long id) {
        // Switching happens only for a different id, or for the same id while routeLoaded is
        // false. Any running walk is stopped first.
        if (id != routeId || !routeLoaded) {
            stopWalking();

            switchRoute(id);
        }
    }

    public void restartWalk() {
        stopWalking();
        statsWriter.startSession(routeId, 0f, 0, inputType);
        BusProvider.getBus().post(new WalkRestartEvent());
        // Zeroed before switchRoute, so the start it stores, which loadRoute reads back within the
        // hour, is 0 distance and 0 time.
        savedTime = 0;
        savedDistance = 0;

        switchRoute(routeId);
    }

    public void setCameraPosition(CameraPosition pos) {
        this.cameraPosition = pos;
    }

    public boolean isMapPointMarker(Marker marker) {
        return mapPointNotifier.isAtPoint(marker.getId());
    }

    public void purchaseRouteById(long id) {
        routeDataAccess.unlockRoute(id);
        BusProvider.getBus().post(new WalkPurchasedEvent());
    }

    public void purchaseRouteByName(String name) {
        routeDataAccess.unlockRouteByPurchase(name);
        BusProvider.getBus().post(new WalkPurchasedEvent());
    }

    public void updateNotification() {
        notificationsHandler.cancelCheckpoint();
    }

    /**
     * The camera is centred on the walker at zoom 14, with no tilt and no bearing.
     */
    private void updateCameraPosition() {
        cameraPosition = new CameraPosition(currentPosition, 14.0F, 0, 0);
    }

    /**
     * Starts only while distance is below the route length. For example, with routeLength 5000 and
     * distanceWalked 5000, it posts StartWhenFinishedEvent instead.
     */
    private void startWalking() {
        if (distanceWalked < routeLength) {
            Map<String, String> params = new HashMap<String, String>();
            params.put(getString(R.string.flurry_route_id), String.valueOf(routeId));
            params.put("Start Input Type", inputType);
            params.put("Start Time", String.valueOf(walkTime));
            params.put("Start Distance", String.valueOf(distanceWalked));
            // This opens a timed analytics event under the same name that stopWalking ends.
            FlurryAgent.logEvent("Start Walking", params, true);

            startDistance = distanceWalked;
            startTime = walkTime;
            // The idle signal search stops, because during a walk GPS status comes from the
            // walking detector.
            gpsSignalDetector.stopSearch();
            statsWriter.startSession(routeId, distanceWalked, walkTime, inputType);
            // For an unknown input type it only logs. The time detector still starts and walking
            // is still set.
            if (inputType.equals(getString(R.string.treadmill_input_type)))
                treadmillDetector.start(distanceWalked);
            else if (inputType.equals(getString(R.string.gps_input_type)))
                walkingGpsDetector.start(distanceWalked);
            else
                Log.e(getClass().getName(), "Invalid input type");
            timeDetector.start(walkTime);
            notificationsHandler.startForegroundNotification(this);
            walking = true;
        }
        else {
            BusProvider.getBus().post(new StartWhenFinishedEvent());
        }
    }

    /**
     * Runs its full body whether or not a walk is active. setRouteId, restartWalk and the GPS
     * handlers call it either way, and each call uploads stats, ends the stats session and stores
     * start values.
     */
    private void stopWalking() {
        new PostDataOnline(this).uploadStats();

        statsWriter.endSession(walkTime, distanceWalked);
        Map<String, String> params = new HashMap<String, String>();
        params.put("End Time", String.valueOf(walkTime));
        params.put("End Distance", String.valueOf(distanceWalked) );
        params.put("End Input Type", inputType);
        params.put("Change_In_Time", String.valueOf(walkTime-startTime));
        params.put("Change_In_Distance", String.valueOf(distanceWalked - startDistance));
        FlurryAgent.endTimedEvent("Start Walking",params);

        walkingGpsDetector.stop();
        treadmillDetector.stop();
        timeDetector.stop();
        // Checked before walking is cleared: the idle search resumes only after a real walk, with
        // GPS input and a bound client.
        if (walking && inputType.equals(getString(R.string.gps_input_type)) && bound)
            gpsSignalDetector.startSearch();
        walking = false;
        notificationsHandler.stopForegroundNotification(this);
        // Saved with the current clock time, so getUserStart accepts these values for the next
        // hour.
        preferences.saveUserStart(new UserStartValues(savedTime, savedDistance), routeId);
    }

    public long getRouteId() {
        return routeId;
    }

    public boolean isWalking() {
        return walking;
    }

    public LatLng getCurrentPosition() {
        return currentPosition;
    }

    public float getWalkedDistance() {
        return distanceWalked;
    }

    public long getWalkTime() {
        return walkTime;
    }

    public float getSavedDistance() { return savedDistance; }

    public long getSavedTime() { return savedTime; }

    public float getRouteLength() {
        return routeLength;
    }

    public String getInputType() {
        return inputType;
    }

    public float getTreadmillSpeed() {
        return treadmillSpeed;
    }

    public String getGpsStatus() {
        return gpsStatus;
    }

    public boolean isDownloadingPanos() {
        return downloadingPanos;
    }

    public List<LatLng> getRoutePoints() {
        return routePoints;
    }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    public int getMapPointIndex(Marker marker) {
        return mapPointNotifier.indexOfPoint(marker.getId());
    }

    public List<MapPoint> getPassedMapPoints() {
        // Passed points and checkpoints are returned as new lists, while getPanoramios returns the
        // live field.
        return new ArrayList<MapPoint>(mapPointNotifier.getPassedPoints());
    }

    public List<MapPoint> getUpcomingMapPoints() {
        return mapPointNotifier.getUpcomingPoints();
    }

    public MapPoint getMapPoint(int index) {
        return mapPointNotifier.getPoint(index);
    }

    public List<Checkpoint> getCheckpoints() {
        return new ArrayList<Checkpoint>(checkpoints);
    }

    public List<JSONObject> getPanoramios() {
        return panoramios;
    }

    public String getRouteName(long routeId) {
        return routeDataAccess.getPurchaseId(routeId);
    }

    public boolean isSignalLost() {
        return signalLost;
    }

    public boolean hasRoutePoints() {
        return routePoints.size() != 0;
    }

    /**
     * Marks the current distance and time as the saved start. They reach preferences at the next
     * stopWalking or switchRoute.
     */
    public void saveProgress() {
        savedDistance = distanceWalked;
        savedTime = walkTime;
    }

    public void clearModelServiceListener() {
        this.modelServiceListener = null;
    }

    /**
     * onDistanceChanged calls this once distance reaches routeLength. The stat is finished before
     * stopWalking ends the session, and the end event is posted after the walk has stopped.
     */
    public void completeWalk() {
        Map<String,String> params = new HashMap<String, String>();
        params.put("Walk_ID", String.valueOf(routeId));
        FlurryAgent.logEvent("Walk Completed", params);
        notificationsHandler.showWalkFinished();
        statsWriter.finishStat();
        stopWalking();
        postWalkEndEvent();
        new PostDataOnline(this).uploadStats();
    }

    private void postWalkEndEvent() {
        Route route = routeDataAccess.getRoute(routeId);
        String name = route.getShortName();
        String pictureURL = route.getTitlePictureURL();
        float distance = route.getTotalDistance();
        BusProvider.getBus().post(new UserReachedEndEvent(name, pictureURL, distance, walkTime));
    }

    @Override
    public void onMapPointReached(MapPoint point, int index) {
        if (modelServiceListener != null) {
            pendingMapPointIndex = -1;
            BusProvider.getBus().post(new MapPointReachedEvent(index));
        } else
            pendingMapPointIndex = index;
    }

    @Override
    public void onGpsAcquired() {
        gpsStatus = getString(R.string.gps_status_excellent);
        signalLost = false;
        BusProvider.getBus().post(new GPSSignalEvent(gpsStatus));
    }

    /**
     * A weak signal keeps the walk running. It only marks the signal as lost when a walk was in
     * progress.
     */
    @Override
    public void onGpsWeak() {
        boolean wasWalking = walking;
        gpsStatus = getString(R.string.gps_status_weak);
        if (modelServiceListener != null)
            modelServiceListener.onGpsWeak();
        if (wasWalking)
            signalLost = true;

        BusProvider.getBus().post(new GPSSignalEvent(gpsStatus));
    }

    /**
     * walking is captured before stopWalking clears it, so signalLost still reflects the
     * interrupted walk. The status event is posted only while a listener is set.
     */
    @Override
    public void onGpsTimedOut() {
        boolean wasWalking = walking;
        stopWalking();
        gpsStatus = getString(R.string.gps_status_no_signal);
        if (modelServiceListener != null) {
            modelServiceListener.onGpsLost();
            BusProvider.getBus().post(new GPSSignalEvent(gpsStatus));
        }
        if (wasWalking)
            signalLost = true;
    }

    /**
     * Here signalLost is set before stopWalking clears walking, which gives the same effect as the
     * captured flag in onGpsTimedOut.
     */
    @Override
    public void onGpsDisabled() {
        gpsStatus = getString(R.string.gps_status_off);
        if (modelServiceListener != null) {
            modelServiceListener.onGpsOffReceived();
            BusProvider.getBus().post(new GPSSignalEvent(gpsStatus));
        }
        if (walking)
            signalLost = true;
        stopWalking();
    }

    @Override
    public void onUserTimeChanged(long time) {
        walkTime = time;
        BusProvider.getBus().post(new UserTimeEvent(time));
    }

    /**
     * Finishing is checked on every update. For example, with routeLength 3000, a reported 3000.4
     * calls completeWalk.
     */
    @Override
    public void onDistanceChanged(float distance) {
        this.distanceWalked = distance;
        BusProvider.getBus().post(new UserDistanceEvent(distance));
        if (distance >= routeLength)
            completeWalk();
    }

    @Override
    public void onPicturesReady(JSONArray newPanoramios, long id) {
        // A late result for an earlier route is dropped: the current route's download is still
        // running, and its pictures stay.
        if (id != routeId)
            return;
        // Pictures for the current route replace earlier ones, and an entry that fails to read is
        // skipped.
        panoramios.clear();
        if (newPanoramios != null) {
            for(int i=0;i<newPanoramios.length();i++){
                try {
                    panoramios.add((JSONObject) newPanoramios.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The pictures also become map points, in addition to the checkpoints loaded in
            // loadRoute.
            mapPointNotifier.addPointsFromJson(panoramios);
            BusProvider.getBus().post(new PanoramiosDownloadedEvent());
        }
        // Posted for every result for the current route, unlike PanoramiosDownloadedEvent, which
        // also needs non-null data.
        BusProvider.getBus().post(new PanosDownloadedEvent());
        downloadingPanos = false;
    }

    /**
     * A map point reached while no listener was set is posted now and then cleared.
     */
    public void setModelServiceListener(ModelServiceListener modelServiceListener) {
         this.modelServiceListener = modelServiceListener;
         if (pendingMapPointIndex != -1) {
             BusProvider.getBus().post(new MapPointReachedEvent(pendingMapPointIndex));
             pendingMapPointIndex = -1;
         }
    }

    @Override
    public void onUserPositionChanged(UserPositionEvent event) {
        currentPosition = event.position;
        BusProvider.getBus().post(event);
    }
}
