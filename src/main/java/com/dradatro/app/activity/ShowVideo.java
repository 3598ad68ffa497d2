/*
 * Plays the file in Constant.videoFile as soon as the activity is created, so that field must be
 * set before this activity starts.
 */
package com.dradatro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.dradatro.app.Constant;
import com.dradatro.app.R;

public class ShowVideo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(Constant.videoFile.getAbsolutePath());
        videoView.start();
    }
}
