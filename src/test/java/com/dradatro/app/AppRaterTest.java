/*
 * Robolectric tests of the rating prompt that MainActivity can show at launch. Early launches show
 * no prompt. A prompt appears once the stored first-launch time is twenty minutes old. Rate opens
 * a market link and stops further prompts, while Later, or Rate with no app to handle the link,
 * only closes the dialog. Launches within one test build on each other, because the prompt keeps
 * its state in the "apprater" preferences.
 */
package com.dradatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dradatro.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    private MainActivity activity;

    // Launches MainActivity and returns the rating dialog that this launch showed, if any.
    private Dialog launch() {
        // Shown dialogs stay in the list across launches, so only a dialog added by this launch
        // counts. For example, with 1 shown before and 2 after, the second is returned.
        int shown = ShadowDialog.getShownDialogs().size();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        return dialogs.size() > shown ? dialogs.get(dialogs.size() - 1) : null;
    }

    private void twentyMinutesPass() {
        SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
        // Moves the first-launch time back by 1,200,000 ms (20 × 60 × 1000), so the next launch
        // behaves as if twenty minutes have passed without touching the clock.
        prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - 1200000L).commit();
    }

    @Test
    public void promptsOnceTwentyMinutesHavePassedAndRateEndsIt() {
        // Two launches happen before the time shift, and neither may prompt.
        assertNull(launch());
        assertNull(launch());
        twentyMinutesPass();
        Dialog dialog = launch();
        assertNotNull(dialog);

        dialog.findViewById(R.id.add_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.driving.american.exam", intent.getDataString());
        assertFalse(dialog.isShowing());
        assertNull(launch());
    }

    @Test
    public void laterOnlyDismissesAndPromptsAgain() {
        launch();
        twentyMinutesPass();
        Dialog dialog = launch();

        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(launch());
    }

    @Test
    public void rateWithoutAStoreKeepsThePrompt() {
        launch();
        twentyMinutesPass();
        Dialog dialog = launch();
        // With activity checking on, starting an intent that no installed activity handles throws.
        // This simulates a device with no store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        dialog.findViewById(R.id.add_btn).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(launch());
    }
}
