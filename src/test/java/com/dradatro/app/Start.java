/*
 * A developer aid run as a test. It launches MainActivity on a 411 by 891 dp screen and waits
 * until a question is shown or a toast appears. It then prints every visible non-empty text in the
 * activity window and in any open dialog, followed by the latest toast. It fetches from
 * Constant.QUESTIONS_URL just as the app does, so the output depends on what that server returns.
 */
package com.dradatro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

// Starts the app as Android would and prints the text on screen (run with: mvn -q test -Dtest=Start).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class Start {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView question = null;
        // Makes up to 200 tries, each advancing the main looper by 50 ms and sleeping 20 ms. It
        // stops early on a toast or on a non-empty question text; otherwise it prints whatever is
        // on screen after the last try.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null
                && (question == null || question.getText().length() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            question = activity.findViewById(R.id.txtQuestion);
        }
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // getGlobalVisibleRect returns false for views that are hidden or clipped away, so only
        // text actually on screen is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
