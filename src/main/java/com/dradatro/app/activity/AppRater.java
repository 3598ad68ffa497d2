package com.dradatro.app.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatButton;

import com.dradatro.app.R;

public class AppRater {


    private final static int DAYS_UNTIL_PROMPT = 2;
    private final static int LAUNCHES_UNTIL_PROMPT = 2; //Min number of launches
    private static final String APP_PNAME = "com.driving.american.exam";

    /**
     * Counts launches and shows the rating dialog once the conditions are met.
     */
    public static void app_launched(Context application_context)
    {
        SharedPreferences prefs = application_context.getSharedPreferences("apprater", 0);
        // Once the flag is set, this returns before the launch count or first-launch date are read
        // or written, so neither changes again.
        if (prefs.getBoolean("dontshowagain", false))
        {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // increment application launch
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no date has been stored yet, so the first counted launch records the current
        // time.
        if (date_firstLaunch == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Show rate dialog if conditions are satisfied
        if (launch_count >= LAUNCHES_UNTIL_PROMPT)
        {
            // wait 20 minutes after the first launch
            if (System.currentTimeMillis() >= date_firstLaunch + 1200000L)
            {
                // The editor is passed in uncommitted. The commit below runs as soon as show()
                // returns, so the count and date are saved before any button is tapped.
                showRateDialog(application_context, editor);
            }
        }

        // Commit changes
        editor.commit();
    }


    /**
     * Function to show dialog on Application when certain conditions will
     * meet
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor)
    {

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.show_rating);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps are ignored; only the two buttons close the dialog.
        dialog.setCancelable(false);

        AppCompatButton add_btn = (AppCompatButton) dialog.findViewById(R.id.add_btn);
        AppCompatButton cancel_btn = (AppCompatButton) dialog.findViewById(R.id.cancel_btn);


        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException e) {
                    // No app store can open the link: nothing is recorded, so the prompt can return.
                    dialog.dismiss();
                    return;
                }
                // With a null editor the store still opens, but nothing is recorded, so the prompt
                // can return.
                if (editor != null)
                {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stores no flag, so the dialog reappears on every later launch while both
                // conditions hold.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
