/*
 * Static helpers shared across the app. They build Retrofit services and a Thumbor client against
 * hosts that a system property can redirect, read routes from the local database, and log errors
 * to the Android log and Flurry. They also download bitmaps and format durations, speeds and
 * distances in the units of the device locale. Others show dialogs and share intents and size
 * layout params. Every speed and distance helper decides units through usesMetric, so they agree
 * for a given default locale. No state is kept; each call reads the locale, resources or property
 * afresh.
 */
package com.lannonia.streetview.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.squareup.pollexor.Thumbor;
import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.retrofit.AuthorizationInterceptor;
import com.lannonia.streetview.statsfragment.HistoryEntry;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.client.Response;

public class Util {


    /**
     * Each call builds a new RestAdapter. With authorization, the interceptor is attached before
     * build, so every request of the returned service passes through it.
     */
    public static <T> T createApiService(Class<T> service, boolean withAuthorization) {

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(host("https://api.backend.example"));
        if (withAuthorization) {
            builder.setRequestInterceptor(new AuthorizationInterceptor());
        }

        T apiService = builder
                .build()
                .create(service);

        return apiService;
    }

    /**
     * Opens a new RouteDataAccess on every call and does the same lookup as getRouteById.
     */
    public static Route getRoute(Context context, long routeId) {

        RouteDataAccess routeDataAccess = new RouteDataAccess(context);
        return routeDataAccess.getRoute(routeId);
    }

    public static void logError(String errorMsg) {

        // Null is replaced so that both Log.e and the analytics map receive a value.
        if (errorMsg == null) {
            errorMsg = "Error message is null!";
        }

        Log.e("Virtualk Walk UTIL ERROR", errorMsg);
        Map<String, String> params = new HashMap<String, String>();
        params.put("Error Message", errorMsg);
        FlurryAgent.logEvent("Error Event", params);
    }


    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();

        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    /**
     * Returns a bitmap only for HTTP 200. Any other status, any exception or a body that cannot be
     * decoded gives null, and the connection is disconnected in every case.
     */
    public static Bitmap downloadBitmap(URL url) {
        HttpURLConnection urlConnection = null;
        try {

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            int statusCode = urlConnection.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK) {

                InputStream inputStream = urlConnection.getInputStream();

                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                return bitmap;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

    }

    /**
     * A malformed string gives null without attempting a connection.
     */
    public static Bitmap downloadBitmapFromUrl(String urlString) {

        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            return null;
        }

        return downloadBitmap(url);

    }

    /**
     * Splits milliseconds into h:mm:ss with unpadded, unbounded hours. For example, 3,725,000 ms
     * is 3725 s, which gives 1 h, 2 min and 5 s, so "1:02:05". Leftover milliseconds are dropped.
     */
    public static String formatDuration(long timeMillis) {
        String result;

        int seconds = (int) (timeMillis / 1000);
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        seconds = seconds % 60;

        result = hours + ":" + (minutes >= 10 ? "" : "0") + minutes + ":" + (seconds >= 10 ? "" : "0") + seconds;

        return result;
    }

    /**
     * Converts from meters per second to either Miles Per Hour or
     * Kilometers Per Hour
     *
     * @param metersPerSecond The value to be converted
     * @param context         Not used
     * @return Speed in MPH or KPH
     */
    public static double toLocaleSpeed(double metersPerSecond, Context context) {

        // For example, 10 m/s is 36 km/h in metric locales and about 22.4 mph otherwise.
        if (usesMetric()) {
            return metersPerSecond * 3.6;
        } else {
            return metersPerSecond * 2.23694;
        }
    }

    public static String formatSpeed(double metersPerSecond, Context context) {

        // A minimum of one fraction digit always prints exactly one decimal, so 10 m/s in a metric
        // locale prints "36.0" followed by the unit string.
        DecimalFormat speedFormatter = new DecimalFormat("###.#");
        speedFormatter.setMinimumFractionDigits(1);

        String finalSpeedText = null;

        if (usesMetric()) {
            finalSpeedText = speedFormatter.format(metersPerSecond * 3.6) + " " + context.getString(R.string.KPH);
        } else {
            finalSpeedText = speedFormatter.format((metersPerSecond * 2.23694))
                    + " " + context.getString(R.string.MPH);
        }

        return finalSpeedText;
    }

    public static String getSpeedUnit(Context context) {
        return usesMetric() ? context.getString(R.string.KPH) : context.getString(R.string.MPH);
    }

    /**
     * Inverse of the display conversion for speeds the user enters, using the same locale test; 36
     * km/h becomes about 10 m/s.
     */
    public static double convertSpeedToMs(double enteredSpeed, Context context) {
        return usesMetric() ? kphToMs(enteredSpeed) : mphToMs(enteredSpeed);
    }

    private static double kphToMs(double speedKph) {
        return speedKph * (0.277778);
    }

    private static double mphToMs(double speedMph) {
        return speedMph * (0.44704);
    }

    public static String formatDistanceLong(double distance, Context context) {
        String distanceText = formatDistanceValue(distance, context);
        return distanceText + " " + getLongDistanceUnit(context);
    }

    public static String formatDistanceShort(double distance, Context context) {
        String distanceText = formatDistanceValue(distance, context);
        return distanceText + " " + getShortDistanceUnit(context);
    }

    /**
     * The converters floor to one decimal before formatting, so 1,990 m shows "1.9" km rather than
     * rounding up to "2.0".
     */
    public static String formatDistanceValue(double distance, Context context) {
        DecimalFormat distanceFormatter = new DecimalFormat("###.#");
        distanceFormatter.setMinimumFractionDigits(1);
        String result = usesMetric() ? distanceFormatter.format(metersToKm(distance)) : distanceFormatter
                .format(metersToMiles(distance));
        return result;
    }

    public static String getLongDistanceUnit(Context context) {
        String miles = context.getString(R.string.miles);
        String km = context.getString(R.string.kilometers);
        String distanceUnit = usesMetric() ? km : miles;
        return distanceUnit;
    }

    public static String getShortDistanceUnit(Context context) {
        String mi = context.getString(R.string.mi);
        String km = context.getString(R.string.km);
        String distanceUnit = usesMetric() ? km : mi;
        return distanceUnit;
    }

    /**
     * False when either argument is null, including when both are.
     */
    public static boolean equalsIgnoreCaseNullSafe(String s1, String s2) {
        return s1 != null && s2 != null && s1.equalsIgnoreCase(s2);
    }


    // Only the US, Liberia and Myanmar use imperial units
    private static boolean usesMetric() {
        // Reads the default locale on every call, so a locale change takes effect at the next
        // formatting call.
        Locale locale = Locale.getDefault();
        String countryCode = locale.getCountry();

        if ("US".equals(countryCode)) {
            return false;
        }
        if ("LR".equals(countryCode)) {
            return false;
        }
        if ("MM".equals(countryCode)) {
            return false;
        }
        return true;
    }

    private static double metersToMiles(double meters) {

        double milesDouble = meters * 0.000621371;
        // Multiplying by 10, flooring and dividing keeps one decimal without rounding up: 1,000 m
        // is 0.621371 mi, which gives 6.21, floored to 6, then 0.6.
        milesDouble = Math.floor(milesDouble * 10) / 10;
        return milesDouble;
    }

    private static double metersToKm(double meters) {

        double kmDouble = meters * 0.001;
        kmDouble = Math.floor(kmDouble * 10) / 10;
        return kmDouble;
    }

    /**
     * A null context skips the dialog silently. The OK button has no listener, so tapping it only
     * dismisses the dialog.
     */
    public static void showErrorDialog(String message, Context ctx) {
        if (ctx != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(message);
            builder.setNeutralButton(ctx.getString(R.string.OK), null);
            AlertDialog ad = builder.create();
            ad.show();
        }
    }

    public static float pxToDp(float px, Context ctx) {
        // densityDpi divided by 160 is the scale factor, so at 320 dpi, 100 px is 50 dp.
        float dp = px / (ctx.getResources().getDisplayMetrics().densityDpi / 160f);

        return dp;
    }

    public static Route getRouteById(long routeId, Context context) {

        RouteDataAccess routeDataAccess = new RouteDataAccess(context);
        Route route = routeDataAccess.getRoute(routeId);

        return route;
    }


    /**
     * Opens a chooser for an email-type send intent with a fixed subject and body, and adds a
     * recipient only when email is non-null. If nothing can handle the intent, a toast is shown
     * instead of letting the exception escape.
     */
    public static void shareApp(Context context, String userName, String email) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Walk with me on Virtual Walk");

        String userNameAppend = userName != null ? " " + userName : "";

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                "I'm using Virtual Walk to track my walking. Download and we can walk on the same virtual routes together. http://www.homepage.example");
        if (email != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{email});
        }

        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With the system property streetview.server set (e.g. "http://127.0.0.1:8080"), gives the URL
     * with that server in place of its scheme and host; otherwise the URL unchanged.
     */
    public static String host(String url) {
        String server = System.getProperty("streetview.server");
        // Only the scheme and host are replaced, up to the first slash after "://", and any path
        // is kept. Trailing slashes are trimmed from the property, and quoteReplacement stops a
        // dollar sign or backslash in it from being read as a group reference.
        return server == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", Matcher.quoteReplacement(server.replaceAll("/+$", "")));
    }

    public static Thumbor getThumbor(){

        // Goes through host so that the image server follows the same property override as the API
        // endpoint.
        return Thumbor.create(host("http://thumbor.images.example"), "THUMBOR_KEY_PLACEHOLDER");

    }
    
    /**
     * Uses the same two sinks as logError, but with a separate tag and event name, so these
     * reports are grouped apart from ordinary errors.
     */
    public static void logUnexpectedState(String msg) {

        Log.e("UTIL", "SHOULD NOT GET HERE: " + msg);

        Map<String, String> params = new HashMap<String, String>();
        params.put("Message", msg);
        FlurryAgent.logEvent("Should not get here", params);
    }


    /**
     * Header names are matched ignoring case, and the first match wins. It returns null when
     * nothing matches, which HttpError then replaces with a generic message.
     */
    public static String getHeaderValue(Response response, String headerName) {

        String value = null;

        List<Header> headers = response.getHeaders();

        for(Header h : headers) {
            if(equalsIgnoreCaseNullSafe(h.getName(), headerName)) {
                value = h.getValue();
                break;
            }
        }

        return value;
    }

    public static RelativeLayout.LayoutParams createTitleImageLayoutParams(Resources res, int verticalOffset) {

        //image
        int imgMarginPix = res.getDimensionPixelSize(R.dimen.title_image_margin);
        // The image spans the screen width minus the margin on both sides, with height at 0.44 of
        // its width; on a 1080 px screen with a 16 px margin that is 1048 by 461 px.
        int width = res.getDisplayMetrics().widthPixels;
        int imgWidth = width - imgMarginPix * 2;
        int imgHeight = (int) (imgWidth * 0.44);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(imgWidth,
                imgHeight);
        // verticalOffset is given in dp and converted to pixels for the top margin.
        int vertOffsetInPix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                verticalOffset, res.getDisplayMetrics());
        imgParams.topMargin = vertOffsetInPix;

        return imgParams;
    }

    /**
     * Puts the bold distance, then the long unit and the R.string.in word, then the bold h:mm:ss
     * duration, parsed as HTML so the bold tags take effect.
     */
    public static void setHistoryText(HistoryEntry entry, TextView historyItemText, Context context) {

        String distanceText = Util.formatDistanceValue(entry.getDistance(), context);
        String distanceUnit = Util.getLongDistanceUnit(context);
        String durationText = Util.formatDuration(entry.getUserTime());
        Spanned text = Html.fromHtml("<b>" + distanceText + "</b> " + distanceUnit + " " + context.getString(R.string.in)
                + " <b>" + durationText + "</b>");
        historyItemText.setText(text);
    }
}
