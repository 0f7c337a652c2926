package com.altero.www;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start example, not a test: starts the backend stand-in, launches the app's launcher, waits for the home
 * tab's categories and their icons, and prints what the screen shows ([图] = an image showing a loaded picture).
 * Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Rule public TestBackend backend = new TestBackend();

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        JsonArray categories = backend.server.db.getAsJsonArray("categories");
        String first = categories.get(0).getAsJsonObject().get("title").getAsString();
        // The home tab shows 5 categories with up to 4 children each, every one an icon above its title:
        // all icons but the first category's follow that category's title.
        int icons = -1;
        // Worked example: with child counts 3, 6, 4, 0, 2 the terms are 4+5+5+1+3 = 18, and the
        // start of -1 drops the first category's own icon, which comes before its title, giving
        // 17.
        for (int i = 0; i < 5; i++) icons += 1 + Math.min(4, categories.get(i).getAsJsonObject().getAsJsonArray("classes").size());
        int expected = icons;
        TestBackend.await(() -> {
            String shown = screen(root, new StringBuilder()).toString();
            // split with limit -1 keeps trailing empty parts, so the part count minus one is the
            // number of [图] markers from the first title onward.
            return shown.contains(first) && shown.substring(shown.indexOf(first)).split("\\[图]", -1).length - 1 >= expected;
        });
        System.out.println("---- screen of " + activity.getClass().getSimpleName() + " ----\n"
                + screen(root, new StringBuilder()) + "---- end of screen ----");
    }

    private static StringBuilder screen(View view, StringBuilder out) {
        // A hidden view's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            out.append("[图]\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) screen(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
