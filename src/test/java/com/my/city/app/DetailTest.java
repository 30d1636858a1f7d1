/*
 * Drives the business detail screen end to end against the test city server. Each test starts the
 * server, optionally with text replaced in its data, launches the app, taps a row of the main
 * business list and waits for that business's title. Tests then press buttons and check the
 * intents started, toasts, saved preferences and the records the server received. Polling through
 * await is needed throughout because server calls and fragment changes finish after the click
 * returns.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.my.city.ImageGallery.ImageGallery;
import com.my.city.app.RAI.FeedbackNoteFragment;
import com.my.city.app.beans.Business;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class DetailTest extends AppTestBase {
    private MainActivity main;

    /**
     * Replacement strings are passed straight to startServer as old and new pairs, so a test can
     * change one field of the served data.
     */
    private void openDetail(int row, String... replacements) throws Exception {
        startServer(replacements);
        main = launch(MainActivity.class);
        openRow(row);
    }

    /**
     * The row's business is read from the list adapter, so waiting for its name proves that this
     * row's detail opened.
     */
    private void openRow(int row) throws InterruptedException {
        ListView list = await(() -> (ListView) main.findViewById(R.id.business_list));
        list.performItemClick(null, row, row);
        awaitTitle(((Business) list.getAdapter().getItem(row)).getBusiness_name());
    }

    private void awaitTitle(String title) throws InterruptedException {
        // Both the fragment type and the title are checked, because the title view of the previous
        // detail may still show an old name while paging.
        await(() -> current() instanceof BusinessDetailFragment && main.findViewById(R.id.busi_title) != null
                && title.equals(text(R.id.busi_title)));
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    @Test
    public void showsTheBusinessAndPagesThroughItsCategory() throws Exception {
        // Row 0 is the first business of its category, so the previous arrow is hidden; paging
        // forward reaches the last one, where next is hidden.
        openDetail(0);
        assertEquals("Bakery", text(R.id.busi_style));
        assertEquals("12 Main Street, Riverton", text(R.id.tv_busi_address));
        assertEquals(View.VISIBLE, main.findViewById(R.id.busi_bt_local).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.expand_tv_localDeals).getVisibility());
        assertEquals("Restaurants", MainActivity.actionbar_tv_title.getText().toString());
        assertTrue(text(R.id.busi_openHours).startsWith(Utils.getDay()));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.busi_iv_prev).getVisibility());

        click(R.id.busi_iv_next);
        awaitTitle("Harbor Grill");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.busi_iv_next).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.webLayout).getVisibility());
        assertEquals("Reserve a table", text(R.id.busi_restra_bt));
        click(R.id.busi_restra_bt);
        // Harbor Grill's reserve button opens outside the app: a plain view intent carries no
        // Custom Tabs session extra.
        assertFalse(shadowOf(main).getNextStartedActivity().hasExtra(CustomTabsIntent.EXTRA_SESSION));
        click(R.id.busi_iv_prev);
        awaitTitle("Blue Door Bakery");
    }

    @Test
    public void buttonsStartShareCallWebsiteDirectionsAndGallery() throws Exception {
        openDetail(0);
        // Expected actions in the same order as the buttons below: share goes through a chooser,
        // call through the dialler, and website and directions through view intents.
        String[] expected = {Intent.ACTION_CHOOSER, Intent.ACTION_DIAL, Intent.ACTION_VIEW, Intent.ACTION_VIEW};
        int[] buttons = {R.id.shareLayout, R.id.callLayout, R.id.webLayout, R.id.directionLayout};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(expected[i], shadowOf(main).getNextStartedActivity().getAction());
        }
        click(R.id.business_img_shadow);
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageGallery.class.getName(), gallery.getComponent().getClassName());
        ImageGallery viewer = Robolectric.buildActivity(ImageGallery.class, gallery).setup().get();
        assertEquals("Blue Door Bakery", ((TextView) viewer.findViewById(R.id.gallery_title)).getText().toString());
        // The gallery is built from the intent the detail started, and its pager holds the
        // business's two images.
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.gallery_pager)).getAdapter().getCount());
    }

    @Test
    public void hoursAndMapOpenTheirScreensAndBackReturns() throws Exception {
        openDetail(0);
        click(R.id.hoursLayout);
        await(() -> current() instanceof HoursOfOperationFragment);
        // The back key must bring the same business back, which awaitTitle confirms before the map
        // button is tried.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        awaitTitle("Blue Door Bakery");
        click(R.id.mapLayout);
        await(() -> current() instanceof BusinessMapFragment);
    }

    @Test
    public void checkInAsksForTheUserOnceThenChecksInDirectly() throws Exception {
        openDetail(0);
        click(R.id.checkInLayout);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edt_firstName)).setText("Ann");
        ((EditText) form.findViewById(R.id.edt_lastName)).setText("Lee");
        ((EditText) form.findViewById(R.id.edt_email)).setText("not-an-email");
        ((EditText) form.findViewById(R.id.edt_phoneNumber)).setText("317555019");
        // The email is checked first: an invalid one gives the email toast even though the phone
        // is also wrong.
        form.findViewById(R.id.rai_login_submit).performClick();
        assertEquals(main.getString(R.string.plz_enter_valid_email), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edt_email)).setText("ann@example.com");
        form.findViewById(R.id.rai_login_submit).performClick();
        // "317555019" has only nine digits, so phone validation fails and no check-in reaches the
        // server.
        assertEquals(main.getString(R.string.phone_number_validation), ShadowToast.getTextOfLatestToast());
        assertTrue(server.records("buzz_checkin").isEmpty());

        ((EditText) form.findViewById(R.id.edt_phoneNumber)).setText("317-555-0199");
        form.findViewById(R.id.rai_login_submit).performClick();
        // Ten digits pass, so the check-in is posted and the success toast names the business.
        await(() -> "Checked in at Blue Door Bakery".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ann@example.com", server.records("buzz_checkin").get(0).get("email_address").getAsString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.actionbar_user_icon).getVisibility());

        // Dialogs are cleared so the loop below sees only dialogs from the second check-in, which
        // reuses the saved user and shows no form.
        ShadowDialog.reset();
        click(R.id.checkInLayout);
        await(() -> server.records("buzz_checkin").size() == 2);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(shown.findViewById(R.id.edt_firstName));
        }
        assertEquals("Lee", server.records("buzz_checkin").get(1).get("last_name").getAsString());
    }

    @Test
    public void checkInWithTheServerDownSaysItFailed() throws Exception {
        openDetail(0);
        // The user is saved ahead so check-in skips the form and goes straight to the stopped
        // server.
        AppPreference.getInstance(main).saveUserInfoForDefaultLoginType("Ann", "Lee", "ann@example.com", "3175550199");
        server.stop();
        click(R.id.checkInLayout);
        await(() -> main.getString(R.string.submit_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void customUrlOpensInACustomTabInTheCitysColour() throws Exception {
        // Emptying the open-external flag of row 1 makes its reserve URL open inside the app.
        openDetail(1, "\"business_custom_url_open_external\": \"yes\"", "\"business_custom_url_open_external\": \"\"");
        click(R.id.busi_restra_bt);
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertTrue(tab.getDataString().endsWith("/site/102/reserve"));
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // The toolbar colour comes from Constants.topBar_Color, which the city info set to #1E5AA8
        // in the served data.
        assertEquals(Color.parseColor("#1E5AA8"), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        assertEquals(-1, Constants.navigationType);
    }

    private static void locateUser() {
        // Granting permission and a cached GPS fix lets UILApplication.getCurrentLocation return
        // this point, whose first enabled provider is GPS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.7703);
        here.setLongitude(-86.1603);
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void businessesOfACategoryComeNearestFirstWhenTheUserIsLocated() throws Exception {
        locateUser();
        openDetail(0);
        // Sorted nearest first, the bakery is no longer first in its category, so the previous
        // arrow shows and next is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.busi_iv_prev).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.busi_iv_next).getVisibility());
        // With both locations known, the distance line ends in the " mi" suffix written by
        // getDistanceMile.
        assertTrue(text(R.id.busi_distance).endsWith(" mi"));
        click(R.id.busi_iv_prev);
        awaitTitle("Harbor Grill");
    }

    @Test
    public void distanceIsEmptyForABusinessWithoutCoordinates() throws Exception {
        locateUser();
        openDetail(3);
        assertEquals("Riverton Hardware", text(R.id.busi_title));
        // Row 3 has no coordinates, so its distance text is expected to be empty.
        assertEquals("", text(R.id.busi_distance));
    }

    @Test
    public void ratingSendsFeedbackAndEachBusinessShowsItsOwnSmiley() throws Exception {
        openDetail(0);
        // The fourth smiley opens the feedback note screen; submitting it posts the note with
        // rating 4 and returns to the detail.
        click(R.id.ivRate4);
        await(() -> current() instanceof FeedbackNoteFragment);
        ((EditText) main.findViewById(R.id.feedback_note)).setText("Great bread");
        click(R.id.feedback_submit);
        awaitTitle("Blue Door Bakery");
        assertEquals("Great bread", server.records("feedback").get(0).get("note").getAsString());
        assertEquals(4, server.records("feedback").get(0).get("rating").getAsInt());
        // The chosen smiley is stored per business id, so Harbor Grill still shows the chooser
        // while the bakery shows its rating.
        assertEquals(4, AppPreference.getInstance(main).getSmiley("101"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_RateSelected).getVisibility());

        click(R.id.busi_iv_next);
        awaitTitle("Harbor Grill");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_RateChooser).getVisibility());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        openRow(0);
        // After going back and reopening row 0, the rated smiley's tag holds 4, read from the
        // saved preference.
        assertEquals(4, main.findViewById(R.id.iv_rated).getTag());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_RateSelected).getVisibility());
    }

    @Test
    public void punchCardSavesThePunches() throws Exception {
        openDetail(0);
        click(R.id.punch_now);
        Dialog punch = ShadowDialog.getLatestDialog();
        ((RatingBar) punch.findViewById(R.id.punch_ratingBar1)).setRating(7);
        punch.findViewById(R.id.tv_puchBt).performClick();
        // The punch count set on the rating bar, 7, is saved under the business id and read back.
        assertEquals(7, AppPreference.getInstance(main).getPunched("101", 6));
    }

    @Test
    public void favouriteShortcutReopensTheBusiness() throws Exception {
        // Row 2 is pinned through Functions.createShortcut, whose label is the business name.
        openDetail(2);
        click(R.id.favLayout);
        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("Pages Bookshop", pinned.get(0).getShortLabel().toString());

        // Clearing the shared static imitates a fresh process, so the category title must come
        // from the shortcut's data.
        Constants.parent_name = ""; // as in a new process
        // The pinned shortcut's own intent goes through the splash screen, which must route to the
        // same business and its category.
        SplashMainActivity splash = Robolectric.buildActivity(SplashMainActivity.class,
                pinned.get(0).getIntent()).setup().get();
        main = next(splash, MainActivity.class);
        awaitTitle("Pages Bookshop");
        assertEquals("Shopping", MainActivity.actionbar_tv_title.getText().toString());
    }
}
