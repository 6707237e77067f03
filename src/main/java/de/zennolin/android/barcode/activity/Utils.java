/*
 * Static helpers for the screens: they format timestamps, times and euro amounts for German
 * display, check for an active network connection and load Roboto typefaces from the app's assets.
 * Every method builds its formatter or typeface anew on each call, so nothing is shared between
 * calls.
 */
package de.zennolin.android.barcode.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * ts is in milliseconds. The pattern uses kk, which counts hours 1 to 24, so midnight prints
     * as 24, and month names follow the device's default locale.
     */
    public static String formatDate(long ts) {
        Date date = new Date(ts);
        SimpleDateFormat df = new SimpleDateFormat("kk:mm:ss 'Uhr', dd. MMMM yyyy");
        return df.format(date);
    }

    public static String formatDateCompact(long ts) {
        Date date = new Date(ts);
        SimpleDateFormat df = new SimpleDateFormat("kk:mm:ss 'Uhr', dd.MM.yyyy");
        return df.format(date);
    }

    public static String formatDateOnly(long ts) {
        Date date = new Date(ts);
        SimpleDateFormat df = new SimpleDateFormat("dd. MMMM yyyy");
        return df.format(date);
    }

    /**
     * Drops the last three characters, so "20:00:00" becomes "20:00". A string shorter than three
     * characters throws StringIndexOutOfBoundsException, and null throws NullPointerException.
     */
    public static String formatTime(String time) {
        return time.substring(0, time.length() - 3);
    }

    /**
     * Always formats with the German locale whatever the device settings, so 12.5 becomes 12,50
     * followed by the euro sign.
     */
    public static String formatCurrency(float val) {
        NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("de", "DE"));
        nf.setMaximumFractionDigits(2);
        return nf.format(val);
    }

    /**
     * Prueft, ob die Netzwerkverbindung besteht
     *
     * @param context
     * @return true, wenn Netzwerk verfuegbar
     */
    public static boolean isNetworkAvailable(final Context context) {
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // unavailable.
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netinfo = connectivity.getActiveNetworkInfo();
        return ((netinfo != null) && netinfo.isConnected());
    }

    /**
     * Creates a new Typeface from the asset file on every call, so the adapters keep the result in
     * a field instead of calling this once per row.
     */
    public static Typeface getRobotoLight(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    public static Typeface getRobotoLightItalic(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-LightItalic.ttf");
    }

    public static Typeface getRobotoMedium(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    public static Typeface getRobotoRegular(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    public static Typeface getRobotoThin(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
    }
}
