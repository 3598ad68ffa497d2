/*
 * Fetches the question list as a JSON array, builds one Question per element, starts a background
 * download for each question that has a video, then pages through the questions in practice or
 * review mode. questionList is filled once by the response callback and is read by the pager
 * adapter. Downloads write into the app cache and hand each finished file to its question on the
 * main thread. If either button is pressed before the response arrives, the pager gets an adapter
 * with no pages.
 */
package com.dradatro.app.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.JsonArrayRequest;
import com.dradatro.app.Constant;
import com.dradatro.app.R;
import com.dradatro.app.fragment.PracticeFragment;
import com.dradatro.app.fragment.ReviewFragment;
import com.dradatro.app.helper.AppController;
import com.dradatro.app.model.Question;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    /**
     * Filled only by the response callback. A question's index here is also its page position and
     * the number in its cache file name.
     */
    private final ArrayList<Question> questionList = new ArrayList<>();
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppRater.app_launched(this);
        viewPager = findViewById(R.id.viewPager);
        findViewById(R.id.btnPractice).setOnClickListener(v -> showQuestions(false));
        findViewById(R.id.btnReview).setOnClickListener(v -> showQuestions(true));
        // Volley delivers both callbacks on the main thread, so the list and the views can be
        // touched here without locking.
        AppController.getInstance().getRequestQueue().add(new JsonArrayRequest(Constant.QUESTIONS_URL, response -> {
            try {
                for (int i = 0; i < response.length(); i++) {
                    questionList.add(new Question(response.getJSONObject(i)));
                }
            } catch (JSONException e) {
                questionList.clear();
                Toast.makeText(this, R.string.msg_no_internet, Toast.LENGTH_SHORT).show();
            }
            // The index names the cache file: for example, the third question's video goes to
            // video2 in the cache directory.
            for (int i = 0; i < questionList.size(); i++) {
                if (!questionList.get(i).getVideo().isEmpty()) {
                    downloadVideo(questionList.get(i), new File(getCacheDir(), "video" + i));
                }
            }
            showQuestions(false);
        }, error -> Toast.makeText(this, R.string.msg_no_internet, Toast.LENGTH_SHORT).show()));
    }

    private void showQuestions(boolean review) {
        // Setting a new adapter resets the pager. The current page is read first and restored
        // afterwards, so switching modes stays on the same question.
        int current = viewPager.getCurrentItem();
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its position and the whole list, and picks its own question from
                // them.
                return review ? ReviewFragment.newInstance(position, questionList)
                        : PracticeFragment.newInstance(position, questionList);
            }

            @Override
            public int getCount() {
                return questionList.size();
            }
        });
        viewPager.setCurrentItem(current);
    }

    // Downloads in the background; the question gets the file once it is complete.
    private void downloadVideo(Question question, File file) {
        new Thread(() -> {
            // Bytes go to a .part file that is renamed only after a complete copy, so a question
            // is never handed a half-written file.
            File part = new File(file.getPath() + ".part");
            try (InputStream in = new URL(question.getVideo()).openStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read stops returning data.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                return;
            }
            if (part.renameTo(file)) {
                // The field is set on the main thread, so UI code sees the file only after the
                // rename has succeeded.
                runOnUiThread(() -> question.videoFile = file);
            }
        }).start();
    }
}
