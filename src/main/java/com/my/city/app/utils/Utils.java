/*
 * Static helpers shared across the app: date parsing and formatting with SimpleDateFormat in the
 * device's default locale and time zone, phone-number and title-case text checks, view visibility
 * and padding tweaks, launcher badge broadcasts and a cached tablet check. It also holds public
 * mutable static flags and IDs that other code reads and assigns; for example showCityNo_bt is
 * read on every setCityNumber call. Each formatter is built inside its method, so calls share no
 * formatting state; only isTabletCached persists between calls, until resetTabletCache clears it.
 * Most parse failures are swallowed and become null, "" or 0 instead of exceptions.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Utils {
    //AppInfo
    public static final boolean IS_WHITE_LABEL_APPS = false;
    public static final boolean isCIVIC_CITY_APP = false;
    public static final boolean isCIVIC_LIVE_APP = false;
    public static final boolean isNamePreviewAPP = false;
    public static final boolean isPreview = false;
    public static final boolean isPreviewApp = false;


    public static final String lable_1 = "Please select a city to continue";
    public static final String lable_2 ="Please enter a city name to continue";
    /**
     * Plain static fields, false until some other code assigns them.
     */
    public static boolean isValet_number, isValet_CityInfo, isValet_Menu;
    public static boolean showBottomTwo = true;

    public static final String appName = "mycity";
    /**
     * Both IDs start with the same value but are separate mutable fields, so changing one leaves
     * the other as it was.
     */
    public static String SAVED_CITY_UDID = "50fcbb1aa0e7601ef3aaa791609bdefa";
    public static String city_UDID = "50fcbb1aa0e7601ef3aaa791609bdefa";
    public static boolean showCall_bt = true, showMenu_bt = true, showNewsFeed_info = true, showWeather_info = true;
    /**
     * Read by both setCityNumber overloads; while false, every button passed to them is set to
     * GONE.
     */
    public static boolean showCityNo_bt = false;

    public static String USER_AGENT = "";
    public static String USER_AGENT_DESKTOP = "";

    /**
     * Reads day-first input and returns the full month name, day and year, with a space before the
     * comma (getCurDate has none). Returns null when parsing fails.
     */
    public static String parseDate(String time) {
        String inputPattern = "dd/MM/yyyy";
        // Four M letters print the full month name (five give the one-letter form on Android).
        String outputPattern = "MMMM dd , yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date;
        String str = null;
        try {
            // SimpleDateFormat is lenient by default and parse reads from the start of the string,
            // so out-of-range fields roll over and trailing text is ignored rather than failing.
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {

        }
        return str;
    }

    /**
     * Formats the current moment as full month name, day and year in the default locale and zone.
     */
    public static String getCurDate() {
        Calendar cal = Calendar.getInstance();
        String outputPattern = "MMMM dd, yyyy";

        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = new Date(cal.getTimeInMillis());
        return outputFormat.format(date);
    }

    /**
     * Weekday name of today, e.g. the full day name in the default locale.
     */
    public static String getDay() {
        DateFormat formatter = new SimpleDateFormat("EEEE");
        return formatter.format(new Date());
    }

    /**
     * Expects month-first input, unlike parseDate; logs and returns "" when the string cannot be
     * parsed.
     */
    public static String getDay(String dateString) {
        String outputPattern = "MM/dd/yyyy";
        SimpleDateFormat format = new SimpleDateFormat(outputPattern);
        Date date;
        try {
            date = format.parse(dateString);
            SimpleDateFormat print_formater = new SimpleDateFormat("EEEE");
            return print_formater.format(date);
        } catch (ParseException e) {
            Log.e("TAG", "ParseException: " + e);
        }
        return "";
    }


    /**
     * The argument is in seconds, not milliseconds. Returns the whole days elapsed from that
     * moment to now as a string, or "0" if a parse fails. Example: a timestamp 90,000 seconds ago
     * gives 90,000,000 ms, divided by 86,400,000 gives "1"; a future timestamp gives a negative
     * count.
     */
    public static String daysCalculation(long milli) {
        TimeZone timeZone = TimeZone.getDefault();
        DateFormat format2 = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
        format2.setTimeZone(timeZone);
        Calendar calendar2 = Calendar.getInstance(timeZone);
        calendar2.setTimeInMillis(milli * 1000L);
        // Both instants are printed to a second-resolution string and parsed back, so millisecond
        // parts are dropped before the difference is taken.
        String createdAt = format2.format(calendar2.getTime());
        calendar2.clear();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
        long diff;
        Date dateobj1;
        Date dateobj2;
        try {
            dateobj1 = sdf.parse(createdAt);
            dateobj2 = sdf.parse(sdf.format(calendar.getTime()));
            diff = getDaysBetween(dateobj1, dateobj2);
            return String.valueOf(diff);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(0);
    }

    /**
     * Truncating long division toward zero: a 36-hour span is 129,600,000 ms, giving 1, and the
     * reversed span gives -1. Arguments must be non-null.
     */
    public static int getDaysBetween(Date startDate, Date endDate) {
        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        return (int) (different / daysInMilli);
    }


    /**
     * Month-first input to short weekday, day, short month and year. Any failure yields "", unlike
     * parseDate1 which yields null.
     */
    public static String getHeaderFormat(String time) {
        String inputPattern = "MM/dd/yyyy";
        String outputPattern = "EEE dd MMM,yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date;
        String str = "";
        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Month-first input to full weekday name and day number; null when parsing fails.
     */
    public static String parseDate1(String time) {
        String inputPattern = "MM/dd/yyyy";
        String outputPattern = "EEEE,dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date;
        String str = null;
        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
        }
        return str;
    }


    /**
     * Default overload using month-first dates.
     */
    public static long getMilli(String sdate, String time) {
        return getMilli(sdate,time,"MM/dd/yyyy");
    }

    /**
     * Joins date and time with one space and parses them with the given pattern plus 24-hour
     * "HH:mm". Returns 0 when parsing fails.
     */
    public static long getMilli(String date, String time, String dataFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat + " HH:mm");
        try {
            Date dateobj = sdf.parse(date + " " + time);
            // The GMT calendar only wraps the parsed Date; getTimeInMillis returns the same
            // instant, so the strings are interpreted in the default zone by sdf.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTime(dateobj);
            return calendar.getTimeInMillis();
        } catch (ParseException e) {
        }
        return 0;
    }

    /**
     * Parses the same pattern getMilli2OpinionFormat produces and returns just day and short
     * month, or "" on failure.
     */
    public static String getOpinion_Hformate(String str_Date) {
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = date_format.parse(str_Date);
            SimpleDateFormat parsedFormat = new SimpleDateFormat("dd MMM");
            str_Date = parsedFormat.format(date);
        } catch (ParseException pe) {
            return "";
        }
        return str_Date;
    }

    /**
     * Same input as getOpinion_Hformate but returns short month, two-digit day and year, or "" on
     * failure.
     */
    public static String getOpinion_Dateformate(String str_Date) {
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = date_format.parse(str_Date);
            SimpleDateFormat parsedFormat = new SimpleDateFormat("MMM dd, yyyy");
            str_Date = parsedFormat.format(date);
        } catch (ParseException pe) {
            return "";
        }
        return str_Date;
    }

    /**
     * Takes epoch milliseconds, unlike daysCalculation which takes seconds.
     */
    public static String getMilli2BulletinFormat(long curTime) {
        try {
            Date date = new Date(curTime);
            SimpleDateFormat parsedFormat = new SimpleDateFormat("EEE MM/dd/yyyy");
            return parsedFormat.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Output pattern matches the input expected by the two getOpinion methods, so its result can
     * be fed back to them.
     */
    public static String getMilli2OpinionFormat(long curTime) {
        try {
            Date date = new Date(curTime);
            SimpleDateFormat parsedFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return parsedFormat.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Splits a 12-character string laid out as three-letter month, space, two-digit day, comma,
     * space, four-digit year, the shape getOpinion_Dateformate yields when the month abbreviation
     * is three characters. Null or any other length returns three empty strings.
     */
    public static String[] getFDate(String temp_date) {
        String datee[] = {"", "", ""};
        if (temp_date == null) {
            return datee;
        }
        String temp_month = "", temp_day = "", temp_year = "";

        if (temp_date != null && temp_date.length() == 12) {
            temp_month = temp_date.substring(0, 3);
            temp_day = temp_date.substring(4, 6);
            temp_year = temp_date.substring(8, 12);
            temp_day.startsWith("0");
        }
        datee[0] = temp_month;
        datee[1] = temp_day;
        datee[2] = temp_year;

        return datee;
    }

    /**
     * Converts between two caller-supplied patterns; returns "" when dateStr does not match input.
     */
    public static String getFormatedDate(String dateStr, String input, String output) {

        SimpleDateFormat sdf = new SimpleDateFormat(input);
        Date date;
        try {
            date = sdf.parse(dateStr);
            SimpleDateFormat sd = new SimpleDateFormat(output);

            return sd.format(date);
        } catch (ParseException e) {
        }
        return "";
    }

    /**
     * Takes epoch milliseconds; an invalid output pattern is caught and also returns "".
     */
    public static String getFormatedDate(long time, String output) {


        try {
            Date date = new Date(time);
            SimpleDateFormat dateFormat = new SimpleDateFormat(output);
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Returns epoch milliseconds for dateStr read with the given pattern, or 0 on any failure,
     * including an invalid pattern.
     */
    public static long getFormatedDate(String dateStr, String input) {
        SimpleDateFormat f = new SimpleDateFormat(input);
        Date d = null;
        try {
            d = f.parse(dateStr);
            Calendar instance = Calendar.getInstance();
            instance.setTime(d);
            return instance.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Rejects only strings made entirely of ASCII letters, then requires a length from 10 to 15
     * inclusive. So "555-123-4567" (12 characters) passes, mixed letters and digits pass, and ""
     * fails the length test.
     */
    public static boolean isValidPhoneNo(String str) {
        boolean b = Pattern.matches("[a-zA-Z]+", str);
        if (b) {
            return false;
        }
        if (str.length() < 10 || str.length() > 15) {
            return false;
        }
        return true;
    }

    /**
     * GONE also removes the button from layout; null buttons are ignored.
     */
    public static void setCityNumber(Button button) {
        if (button == null) return;
        if (showCityNo_bt) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the button only when the global flag and the caller's isNumber are both true.
     */
    public static void setCityNumber(Button button, boolean isNumber) {
        if (button == null) return;
        if (showCityNo_bt && isNumber) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Upper-cases the first character after each space separator and leaves the rest as is, so
     * "hELLO wORLD" becomes "HELLO WORLD". Character.isSpaceChar does not count tab or newline, so
     * a word after those is not capitalized.
     */
    public static String toTitleCase(String string) {
        StringBuilder s = new StringBuilder(string.length());
        boolean next = true;
        for (char c : string.toCharArray()) {
            if (Character.isSpaceChar(c))
                next = true;
            else if (next) {
                c = Character.toTitleCase(c);
                next = false;
            }
            s.append(c);
        }
        return s.toString();
    }

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    /**
     * element is a dimension resource ID; getDimensionPixelSize already converts to pixels, so the
     * size is set in raw pixels to avoid scaling it a second time.
     */
    public static void setTextSize(Context context, int element, TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(element));
    }

    /**
     * Builds a new Glide cross-fade factory on each call, with cross-fade enabled.
     */
    public static DrawableCrossFadeFactory getDrawableCrossFadeFactory() {
        return new DrawableCrossFadeFactory.Builder()
                .setCrossFadeEnabled(true).build();
    }

    // Broadcasts the badge count in the formats understood by various launchers
    public static void addBadgeCount(Context context, int count) {
        // One try covers every broadcast, so an exception in any send skips all the ones after it.
        try {

            // getLauncherActivityName may return null, in which case the class-name extras are
            // sent as null.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", getLauncherActivityName(context));
            context.sendBroadcast(intent);


            //oppo
            Intent intentOppo = new Intent("com.oppo.unsettledevent");
            intentOppo.putExtra("pakeageName", context.getPackageName());
            intentOppo.putExtra("number", count);
            context.sendBroadcast(intentOppo);


            Intent intentSam = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intentSam.putExtra("packageName", context.getPackageName());
            intentSam.putExtra("className", getLauncherActivityName(context));
            intentSam.putExtra("notificationNum", count);
            context.sendBroadcast(intentSam);

            Intent intentext = new Intent("android.app.action.SET_NOTIFICATION");
            intentext.putExtra("app_package", context.getPackageName());
            intentext.putExtra("app_badge_count", count);
            context.sendBroadcast(intentext);


            //huawei
            Intent intentHuwei = new Intent();
            intentHuwei.setAction("com.huawei.android.launcher.action.CHANGE_BADGE");
            intentHuwei.putExtra("packageName", context.getPackageName());
            intentHuwei.putExtra("className", getLauncherActivityName(context));
            intentHuwei.putExtra("badgenumber", count);
            context.sendBroadcast(intentHuwei);


            //for sony
            Intent intentsony = new Intent();
            intentsony.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
            intentsony.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
            intentsony.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", getLauncherActivityName(context));
            intentsony.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", count);
            intentsony.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
            context.sendBroadcast(intentsony);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries all launcher activities on the device and returns the first whose package matches
     * this app, or null if none does.
     */
    private static String getLauncherActivityName(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(launchIntent, 0);

        for (ResolveInfo info : resolveInfoList) {
            if (info.activityInfo.packageName.equals(context.getPackageName())) {
                return info.activityInfo.name;
            }
        }

        return null;
    }

    /**
     * Null means not yet computed; set on the first isTablet call.
     */
    private static Boolean isTabletCached;

    public static void resetTabletCache() {
        isTabletCached = null;
    }

    /**
     * Large and extra-large screen layouts count as tablets. The first answer is kept even across
     * configuration changes until resetTabletCache is called.
     */
    public static boolean isTablet(Context context) {
        if (isTabletCached == null) {
            isTabletCached = (context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return isTabletCached;
    }

    /**
     * Replaces any insets listener already on the view and overwrites its padding with the
     * combined system-bar and cutout insets. Returning CONSUMED means child views receive no
     * further insets from this dispatch.
     */
    public static void applyDisplayCutouts(View view) {
        if (view == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets safeAreaInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(safeAreaInsets.left, safeAreaInsets.top, safeAreaInsets.right, safeAreaInsets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }
}
