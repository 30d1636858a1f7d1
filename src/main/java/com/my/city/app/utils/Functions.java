/*
 * Static helpers used by the screens: keyboard and toast handling, parsing and validation, intents
 * for sharing, dialling, maps, web pages and other apps, pinned shortcuts, and cache and file
 * deletion. Most helpers catch every exception and log it through Print.printMessage, so a failing
 * intent or missing system service ends silently. Web opening goes through openWebURL, which reads
 * the city's header colour from Constants.topBar_Color. trim is the shared null-to-empty
 * normaliser that most other helpers apply to their string input.
 */
package com.my.city.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.SplashMainActivity;
import com.my.city.app.beans.Business;

import org.json.JSONObject;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class Functions {

    /**
     * Metres in one international mile; Location.distanceTo returns metres, which getDistanceMile
     * divides by this.
     */
    private static final double METERS_PER_MILE = 1609.344;

    public static void hideKeyboard(Activity activity, View view) {
        try {
            // A null activity or view returns quietly, so callers may pass a view that was never
            // found.
            if (activity == null || view == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public static String trim(String str) {
        // Null becomes the empty string, so callers can chain string calls without null checks.
        return str == null ? "" : str.trim();
    }

    public static void showToast(Context context, String message) {
        try {
            // With a null context nothing is shown and no exception is raised.
            if (context != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public static void clearCache(Context context) {
        try {
            // Deletes each entry inside the cache directory but keeps the directory itself;
            // listFiles returns null when the directory cannot be read, which leaves the cache
            // untouched.
            File[] children = context.getCacheDir().listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public static double getDouble(String value) {
        try {
            // Surrounding spaces are allowed; null input (a NullPointerException) and unparsable
            // text both fall through to 0, so 0 cannot be told apart from a failed parse.
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void getDistanceMile(TextView textView, Location from, Location to) {
        try {
            // Either location being null or at exactly 0,0 empties the text instead of showing a
            // distance.
            if (UILApplication.isValid(from) && UILApplication.isValid(to)) {
                // Example: 3218.688 m / 1609.344 = 2.0, shown as "2.0 mi"; Locale.US keeps the
                // decimal point a dot on every device.
                double miles = from.distanceTo(to) / METERS_PER_MILE;
                textView.setText(String.format(Locale.US, "%.1f mi", miles));
            } else {
                textView.setText("");
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public static void todayTiming(Activity activity, Business business, TextView textView) {
        try {
            if (business == null || textView == null) {
                return;
            }
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, which matches the indexes of getWeekdays,
            // whose slot 0 is empty. Example: Tuesday gives 3, then "tuesday".
            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            String today = new DateFormatSymbols(Locale.ENGLISH).getWeekdays()[day].toLowerCase(Locale.ENGLISH);
            // The open hours are one line per day. The first line starting with today's English
            // name, in any letter case (e.g. "Tuesday: 9am-5pm"), is shown; if none matches, the
            // view keeps its old text.
            for (String line : trim(business.getBusiness_open_hours()).split("\n")) {
                String timing = line.trim();
                if (timing.toLowerCase(Locale.ENGLISH).startsWith(today)) {
                    textView.setText(timing);
                    return;
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public static String prepareHtml(String text) {
        // The viewport meta tag makes a WebView lay the fragment out at device width instead of a
        // zoomed-out desktop width; null text gives an empty body.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>"
                + (text == null ? "" : text) + "</body></html>";
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean validatePhoneNumber(String phone) {
        // The platform phone pattern alone accepts short strings, so the digits are also counted:
        // "317555019" has 9 and fails, while "317-555-0199" has 10 and passes, with 15 digits as
        // the upper bound.
        if (phone == null || !Patterns.PHONE.matcher(phone).matches()) {
            return false;
        }
        int digits = 0;
        for (int i = 0; i < phone.length(); i++) {
            if (Character.isDigit(phone.charAt(i))) {
                digits++;
            }
        }
        return digits >= 10 && digits <= 15;
    }

    public static void setShare(Activity activity, String text, String imageUrl) {
        try {
            String message = trim(text);
            // A non-blank image URL is sent as a second line of the shared text, not as an
            // attached image.
            if (!TextUtils.isEmpty(trim(imageUrl))) {
                message += "\n" + imageUrl.trim();
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, message);
            // A chooser is always shown, so the user picks the target app each time.
            activity.startActivity(Intent.createChooser(share, null));
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public static void openBrowser(Fragment fragment, String url, String title) {
        // Opens with external set to true, so the page goes to the device's browser, not a Custom
        // Tab; a blank URL or a detached fragment does nothing.
        if (fragment != null && fragment.getActivity() != null && !TextUtils.isEmpty(trim(url))) {
            openWebURL(fragment.getActivity(), url, true);
        }
    }

    public static void openWebURL(Context context, String url, boolean external) {
        try {
            // In the app: a Custom Tab with the city's header colour; outside: the browser
            Intent intent = external ? new Intent(Intent.ACTION_VIEW)
                    : new CustomTabsIntent.Builder().setToolbarColor(Constants.topBar_Color).build().intent;
            intent.setData(Uri.parse(trim(url)));
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android throws; that exception would only be logged here.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public static void openBrowser_Act(Context context, String url, String title, String extra) {
        // Unlike openBrowser, this passes external as false, so the page opens in a Custom Tab
        // tinted with the city's header colour.
        openWebURL(context, url, false);
    }

    public static void setWebNavigationType(String type) {
        // A blank type leaves Constants.navigationType unchanged; non-numeric text is logged and
        // also leaves it unchanged.
        if (TextUtils.isEmpty(trim(type))) {
            return;
        }
        try {
            Constants.navigationType = Integer.parseInt(trim(type));
        } catch (NumberFormatException e) {
            Print.printMessage(e);
        }
    }

    public static boolean appInstalledOrNot(Context context, String uri) {
        try {
            // The argument is a package name: a lookup that finds no package returns false, and
            // any other failure is logged and also returns false.
            context.getPackageManager().getPackageInfo(uri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            Print.printMessage(e);
            return false;
        }
    }

    public static void openApp(Context context, String packageName) {
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // A package without a launcher entry yields a null intent and nothing is started.
            if (launch != null) {
                context.startActivity(launch);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public static void callPerson(Activity activity, String phone) {
        try {
            // ACTION_DIAL only fills in the dialler, so no call permission is needed and the user
            // still places the call.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + trim(phone))));
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public static void showDirection(Activity activity, String address, String name) {
        try {
            // Coordinates of 0,0 with a query ask the maps app to search for the encoded address
            // text instead of a fixed point.
            Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(trim(address)));
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public static void showDirection(Activity activity, LatLng latLng, String name) {
        try {
            String point = latLng.latitude + "," + latLng.longitude;
            // The point appears both as the centre and in the query, with the encoded name in
            // parentheses as the marker label.
            Uri uri = Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(trim(name)) + ")");
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public static void createShortcut(Activity activity, String menuId, String menuType, String parentId, String itemId,
                                      String name, String imageUrl, String group, String type) {
        try {
            // Launchers that cannot pin shortcuts get a toast and no request.
            if (!ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
                showToast(activity, "Shortcuts are not supported on this device.");
                return;
            }
            // These keys are the payload SplashMainActivity receives under "extra_push_data", so
            // tapping the shortcut can reopen the same item.
            JSONObject data = new JSONObject();
            data.put("item_id", trim(itemId));
            data.put("parent_id", trim(parentId));
            data.put("name", trim(name));
            data.put("menu_type", trim(menuType));
            data.put("menu_id", trim(menuId));
            data.put("group", trim(group));
            data.put("type", trim(type));

            Intent intent = new Intent(activity, SplashMainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("extra_push_data", data.toString());

            // The id is derived from the item id, so pinning the same item again reuses one
            // shortcut id; a blank name falls back to the label "Favorite".
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, "fav_" + trim(itemId))
                    .setShortLabel(TextUtils.isEmpty(trim(name)) ? "Favorite" : trim(name))
                    .setIcon(IconCompat.createWithResource(activity, R.drawable.no_image))
                    .setIntent(intent)
                    .build();
            ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public static void removeFile(File file) {
        try {
            if (file != null && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        // Children are deleted depth-first because File.delete fails on a non-empty directory. The
        // first child that cannot be deleted stops the walk and returns false, leaving the
        // remaining files in place.
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!deleteDir(child)) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    public static String hasBGImage(Context context) {
        // Only builds the path inside the app's files directory; whether the file exists is not
        // checked.
        return new File(context.getFilesDir(), "bg_image.png").getAbsolutePath();
    }

    public static String hasPlaceHolder(Context context) {
        return new File(context.getFilesDir(), "placeholder.png").getAbsolutePath();
    }
}
