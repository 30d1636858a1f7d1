/*
 * Runs one Robolectric test that starts the test city server, launches the splash screen and
 * follows it to the main screen. Each screen's visible text is printed as an indented tree and its
 * decor view is rendered into a PNG. The helper methods never assert anything, so the run fails
 * only if a screen never appears or rendering throws.
 */
package com.my.city.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn -B test -Dtest=AppStart): the city server stand-in up, then the app
 * launched as on a fresh install. Prints what each screen shows and saves a PNG of it under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Called with no replacements, so the unchanged city data file is served.
        startServer();
        System.out.println("City server stand-in: " + server.baseUrl());
        SplashMainActivity splash = org.robolectric.Robolectric.buildActivity(SplashMainActivity.class).setup().get();
        show(splash);
        MainActivity main = next(splash, MainActivity.class);
        // The list appears only after the server answers on other threads, so this polls instead
        // of checking once.
        await(() -> main.findViewById(R.id.business_list));
        show(main);
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("\n== " + activity.getClass().getSimpleName() + " ==");
        print(root, "");
        // The decor view must already be laid out, because Bitmap.createBitmap throws for a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file + ")");
    }

    private static void print(View view, String indent) {
        // Views that are GONE or INVISIBLE are skipped together with their whole subtree, so the
        // output holds only what a user would see.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text and image views without a drawable print nothing, but their
        // children are still walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "[image]");
        }
        if (view instanceof ViewGroup) {
            // Rows inside a ListView get a "  - " prefix so list items stand out in the printed
            // tree.
            String inner = view instanceof ListView ? indent + "  - " : indent;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), inner);
            }
        }
    }
}
