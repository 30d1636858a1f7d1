/*
 * Robolectric tests of the app's start-up: a first launch that downloads a city from the local
 * test server and lists its businesses, later starts that run from the stored copy, the app
 * language chosen from the device locale and city settings, onboarding for login cities, and the
 * splash screen's retry and no-network paths.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.my.city.app.beans.Business;
import com.my.city.app.login.OnboardActivity;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;

import citystub.CityServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Paths;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallDownloadsTheCityAndShowsItsBusinesses() throws Exception {
        startServer();
        MainActivity main = launch(MainActivity.class);

        // Waits until the business list can be found rather than expecting it the moment launch
        // returns.
        ListView list = await(() -> (ListView) main.findViewById(R.id.business_list));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Blue Door Bakery", ((Business) list.getAdapter().getItem(0)).getBusiness_name());
        assertEquals("Riverton", MainActivity.actionbar_tv_title.getText().toString());
        // Builds the row for position 2, the third business, and reads its android.R.id.text1
        // view, so the adapter's row layout must keep that id.
        TextView row = list.getAdapter().getView(2, null, list).findViewById(android.R.id.text1);
        assertEquals("Pages Bookshop", row.getText().toString());
        // only the onboarding clears the first-open flag
        assertTrue(AppPreference.getInstance(main).isFirstTimeOpenApp());

        // the next start reads the stored data: no server needed
        server.stop();
        launch(MainActivity.class);

        // a stored copy without its city row (the splash's null city info) still starts
        UILApplication.application.getDbHelper().getWritableDatabase().delete("city_info", null, null);
        // Passes as long as this launch does not throw with the city_info table emptied.
        launch(MainActivity.class);
    }

    @Test
    @Config(qualifiers = "es")
    public void deviceLanguageOfferedByTheCityBecomesTheAppLanguage() throws Exception {
        startServer();
        MainActivity main = launch(MainActivity.class);
        assertEquals("es", AppPreference.getInstance(main).getAppLanguage());
        assertEquals("es", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    @Config(qualifiers = "es")
    public void cityWithoutLanguagesKeepsTheDefaultLanguage() throws Exception {
        startServer("\"enable_language\": \"yes\"", "\"enable_language\": \"no\"");
        // A saved Spanish choice is set before launch, so the test shows that a city with
        // languages off still resets the app to en and clears that choice.
        AppPreference.getInstance(RuntimeEnvironment.getApplication()).setLanguageFromAppsetting("es");
        MainActivity main = launch(MainActivity.class);
        assertEquals("en", AppPreference.getInstance(main).getAppLanguage());
        assertEquals("", AppPreference.getInstance(main).getLanguageFromAppsetting());
    }

    @Test
    public void loginCityStartsAtOnboardingAndSkipReachesTheList() throws Exception {
        startServer("\"insite_login_enable\": false", "\"insite_login_enable\": true");
        OnboardActivity onboard = launch(OnboardActivity.class);
        // Opening onboarding clears the first-open flag that the plain launch in the first test
        // leaves set.
        assertFalse(AppPreference.getInstance(onboard).isFirstTimeOpenApp());
        onboard.findViewById(R.id.onboard_skip).performClick();
        MainActivity main = next(onboard, MainActivity.class);
        await(() -> main.findViewById(R.id.business_list));
    }

    @Test
    public void failedDownloadOffersRetryWhichDownloadsOnceTheServerIsUp() throws Exception {
        // Binds a free port and closes the socket at once, so nothing listens there and the
        // splash's download fails.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Constants.CITY_SERVER_URL = "http://127.0.0.1:" + port + "/";
        SplashMainActivity splash = Robolectric.buildActivity(SplashMainActivity.class).setup().get();
        TextView retry = await(StartTest::retryButton);
        assertEquals(splash.getString(R.string.retry), retry.getText().toString());

        // A server on that same port makes the unchanged CITY_SERVER_URL answer, so the retry's
        // download succeeds and the splash moves on.
        server = new CityServer(port, Paths.get("stubs/city-data.json"));
        retry.performClick();
        next(splash, MainActivity.class);
    }

    /**
     * Gives the latest dialog's first content child when it is a TextView, else null, including
     * while no dialog has been shown.
     */
    private static TextView retryButton() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog == null ? null : ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return content instanceof TextView ? (TextView) content : null;
    }

    @Test
    public void noNetworkOnFirstStartCloses() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection; no server is started for
        // this test.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashMainActivity splash = Robolectric.buildActivity(SplashMainActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(splash.getString(R.string.needs_internet), ShadowToast.getTextOfLatestToast());
    }
}
