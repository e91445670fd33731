/*
 * Static helpers that classify the device from screen metrics, screen-size class and telephony
 * support, plus one that counts whole hours between two timestamps. isMobileDevice combines a
 * physical diagonal under 10 inches with canPhone and a negated isTablet. isTabletDevice is a
 * separate, stricter test that accepts only the xlarge size class with one of a fixed set of
 * densities, and it needs an Activity.
 */
package com.syviria.ecnu.teacher.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppWork{
    public static boolean isMobileDevice(Context context){
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Pixels divided by dots per inch gives inches per side; e.g. 1080 px at 400 dpi is 2.7 in
        // and 1920 px at 400 dpi is 4.8 in, so the diagonal is sqrt(7.29 + 23.04) ≈ 5.5 in.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double diagonalInches = Math.sqrt(x + y);
        // All three conditions must hold; a diagonal of 10 inches or more, no phone radio, or a
        // large or xlarge size class each yields false.
        if (diagonalInches < 10 && canPhone(context) && !isTablet(context)) {
            return true;
        }
        return false;
    }

    public static boolean canPhone(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = tm.getPhoneType();
        // Any phone type other than none, such as GSM or CDMA, counts as able to make calls.
        if (type != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    public static boolean isTablet(Context context) {
        // The literal 4 equals SCREENLAYOUT_SIZE_XLARGE, so together with the next check this
        // accepts the large and xlarge size classes.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public static boolean isTabletDevice(Context activityContext) {
        // Verifies if the Generalized Size of the device is XLARGE
        boolean isTabletSize = (activityContext.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE;
        // Inside this branch the context is cast to Activity, so any other Context throws
        // ClassCastException on an xlarge screen.
        if (isTabletSize) {
            // Verifies the screen density of the device
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) activityContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Only these five densities pass; any other density returns false even on an xlarge
            // screen.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT ||
                    metrics.densityDpi == DisplayMetrics.DENSITY_HIGH ||
                    metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM ||
                    metrics.densityDpi == DisplayMetrics.DENSITY_TV ||
                    metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
                /*
                * So if the size is officialy XLARGE, and it has a regular
            * density (mdpi) , large density (hdpi) , extra density (xhdpi)
            * or tv density (tvdpi)
            * then it is treated as a tablet
            */
            {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Parses both strings as yyyy-MM-dd HH:mm:ss in the default time zone and returns the whole
     * hours from start to stop as a string, or null when either string fails to parse.
     */
    public static String getTimeDifferenceHour(String startTime,String stopTime) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = df.parse(stopTime);
            Date d2 = df.parse(startTime);
            long diff = d1.getTime() - d2.getTime();
            // Integer division truncates; e.g. a gap of 1 day 3 h 20 min gives days 1 and hours 3,
            // so the result is "27", and a gap of minus 90 minutes gives "-1".
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
            long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
            return String.valueOf(days * 24 + hours);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
