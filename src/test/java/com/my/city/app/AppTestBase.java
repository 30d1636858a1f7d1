package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;

import com.bumptech.glide.Glide;
import com.my.city.app.utils.Constants;

import citystub.CityServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Supplier;

/**
 * Starts the city server stand-in on a free port and runs the app against it, as a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CityServer server;

    /** Serves the stand-in's data file, with each pair of strings (old, new) replaced in it. */
    protected void startServer(String... replacements) throws Exception {
        Path data = Paths.get("stubs/city-data.json");
        if (replacements.length > 0) {
            String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
            for (int i = 0; i < replacements.length; i += 2) {
                text = text.replace(replacements[i], replacements[i + 1]);
            }
            data = Files.createTempDirectory("city").resolve("city-data.json");
            Files.write(data, text.getBytes(StandardCharsets.UTF_8));
        }
        server = new CityServer(0, data);
        Constants.CITY_SERVER_URL = server.baseUrl();
        Constants.android_DeviceId = "test-device";
    }

    @After
    public void stopAll() throws Exception {
        if (server != null) {
            server.stop();
        }
        // WorkManager and Glide keep the first test's application: let the next test make its own
        Field workManager = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        workManager.setAccessible(true);
        workManager.set(null, null);
        WorkManagerImpl.setDelegate(null);
        Glide.tearDown();
    }

    /** Runs the main looper until the value is there (work and server calls finish on other threads). */
    protected static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The screen the activity starts next, launched. */
    protected static <A extends Activity> A next(Activity from, Class<A> expected) throws InterruptedException {
        Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Launches the app at its launcher activity and follows it to the next screen. */
    protected <A extends Activity> A launch(Class<A> expected) throws InterruptedException {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashMainActivity splash = Robolectric.buildActivity(SplashMainActivity.class, start).setup().get();
        return next(splash, expected);
    }
}
