/*
 * Robolectric tests that run MainActivity against a local HTTP server serving the question list,
 * an image and a video, and check what each page shows. They cover question text, answer
 * highlighting, the note toggle, zoom steps, type-specific option layouts, the fifth option,
 * review mode, video download and playback, the no-connection toast, and pages surviving a restart
 * from saved state. Before each test, Constant.QUESTIONS_URL is pointed at the server. Each test
 * sets the JSON array the server returns, launches the activity, then pumps the paused main looper
 * while network and download threads run.
 */
package com.dradatro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dradatro.app.activity.MainActivity;
import com.dradatro.app.activity.ShowVideo;
import com.dradatro.app.fragment.PracticeFragment;
import com.dradatro.app.fragment.ReviewFragment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class QuestionScreensTest {
    /**
     * Served as the video body. The test checks that the cached file holds exactly these bytes, so
     * real media content is not needed.
     */
    private static final byte[] VIDEO = "a small video".getBytes();
    /**
     * Holds the /video.mp4 handler until the test releases it, so the not-yet-downloaded state can
     * be checked first. stopServer also releases it so no handler thread stays blocked.
     */
    private final CountDownLatch videoReleased = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    /**
     * Read by the handler at request time, so launch must set it before building the activity. The
     * default empty array yields no pages.
     */
    private String questions = "[]";
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the blocked video request wait without stalling the question and
        // image requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/questions.json", exchange -> respond(exchange, questions.getBytes()));
        server.createContext("/image.png", exchange ->
                respond(exchange, Files.readAllBytes(Paths.get("src/main/res/drawable/ic_zoom.png"))));
        server.createContext("/video.mp4", exchange -> {
            try {
                videoReleased.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still answers, so the download thread can
                // finish.
                Thread.currentThread().interrupt();
            }
            respond(exchange, VIDEO);
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Constant.QUESTIONS_URL = base + "/questions.json";
    }

    @After
    public void stopServer() {
        videoReleased.countDown();
        server.stop(0);
    }

    private static void respond(HttpExchange exchange, byte[] body) throws IOException {
        // Declaring the exact body length lets the client read to the end of the stream and stop.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Builds a minimal question. The text is "Question " plus the type, so type "1" gives
     * "Question 1", which the assertions compare against.
     */
    private static JSONObject question(String type, String answer, String... options) throws JSONException {
        return new JSONObject().put("question", "Question " + type).put("queType", type)
                .put("ansOption", answer).put("options", new JSONArray(Arrays.asList(options)));
    }

    /**
     * Makes up to 200 tries. Each try advances the main looper by 50 ms and sleeps 20 ms of real
     * time so background threads can progress, which means at least 4 seconds of real wait. If the
     * condition is still false after that, the assertion fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private MainActivity launch(JSONObject... list) throws InterruptedException {
        questions = new JSONArray(Arrays.asList(list)).toString();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The question view exists only once the response has arrived and the pager has built its
        // first page.
        waitFor(() -> activity.findViewById(R.id.txtQuestion) != null);
        return activity;
    }

    private static Fragment page(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Moves without animation, then idles so the pager creates and attaches the page.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the fragment already held for this position instead of creating a new one.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    // Saves the state as Android does before it ends the process, then starts MainActivity again from it.
    private Fragment restoredPage() {
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop();
        // Writing the bundle to a Parcel and reading it back forces every saved value through real
        // parceling, as a restart of the process would.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        // The first fragment of the new activity is the page that the FragmentManager recreated
        // from the saved state.
        return Robolectric.buildActivity(MainActivity.class).setup(parcel.readBundle(getClass().getClassLoader()))
                .get().getSupportFragmentManager().getFragments().get(0);
    }

    private static int background(View view) {
        // Compares which drawable resource the background was created from. right_gradient_light
        // marks a correct option, and card_shadow marks any other.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void practiceScreenShowsTheQuestion() throws Exception {
        // Answer "a,c" marks two options correct, so the first and third cards are highlighted and
        // the second and fourth stay plain.
        MainActivity activity = launch(question("1", "a,c", "Stop", "Go", "Yield", "Turn")
                .put("points", "3 points").put("quePre", "Look first").put("note", "Keep <b>right</b>")
                .put("image", base + "/image.png"));
        PracticeFragment page = (PracticeFragment) page(activity, 0);

        assertEquals("Question 1", page.txtQuestion.getText().toString());
        assertEquals("3 points", page.points.getText().toString());
        assertEquals("Look first", page.questionpre.getText().toString());
        assertEquals("Yield", page.btnOpt3.getText().toString());
        assertEquals(R.drawable.right_gradient_light, background(page.layout_A));
        assertEquals(R.drawable.card_shadow, background(page.layout_B));
        assertEquals(R.drawable.right_gradient_light, background(page.layout_C));
        assertEquals(R.drawable.card_shadow, background(page.layout_D));

        // The note toggles on each click, and its HTML is rendered as styled text, so the tags do
        // not appear in the text.
        page.tvExtraNote.performClick();
        assertEquals(View.VISIBLE, page.tvSolution.getVisibility());
        assertEquals("Keep right", page.tvSolution.getText().toString());
        page.tvExtraNote.performClick();
        assertEquals(View.GONE, page.tvSolution.getVisibility());

        ImageView image = page.getView().findViewById(R.id.imgQuestion);
        // The image comes over the network, so the test waits for the drawable before zooming.
        waitFor(() -> image.getDrawable() != null);
        View zoom = page.getView().findViewById(R.id.imgZoom);
        // Each click adds 0.25 up to 2, and the click after 2 wraps to 1.25 rather than to 1.
        for (float step : new float[] {1.25f, 1.5f, 1.75f, 2f, 1.25f}) {
            zoom.performClick();
            assertEquals(step, image.getScaleX(), 0.001f);
        }
        // The restored page must still show the same question after the saved-state round trip.
        assertEquals("Question 1", ((PracticeFragment) restoredPage()).txtQuestion.getText().toString());
    }

    @Test
    public void reviewButtonShowsTheReviewScreen() throws Exception {
        MainActivity activity = launch(question("1", "b", "Stop", "Go", "Yield", "Turn"));
        // Switching mode replaces the adapter; idling lets the pager build the review page.
        activity.findViewById(R.id.btnReview).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ReviewFragment page = (ReviewFragment) page(activity, 0);
        assertEquals("Question 1", page.txtQuestion.getText().toString());
        // With answer "b", the review page marks the second card without any click.
        assertEquals(R.drawable.card_shadow, background(page.layout_A));
        assertEquals(R.drawable.right_gradient_light, background(page.layout_B));
        assertEquals("Question 1", ((ReviewFragment) restoredPage()).txtQuestion.getText().toString());
    }

    @Test
    public void videoPlaysOnceDownloaded() throws Exception {
        MainActivity activity = launch(question("1", "a", "Stop", "Go").put("video", base + "/video.mp4"));
        View play = page(activity, 0).getView().findViewById(R.id.play_button);

        // The server is still holding the video, so pressing play only shows the loading toast and
        // starts nothing.
        play.performClick();
        assertEquals(activity.getString(R.string.video_loading), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Releasing the server lets the download finish. Play is pressed again on every poll until
        // the file reaches the question and ShowVideo is started.
        videoReleased.countDown();
        Intent[] started = new Intent[1];
        waitFor(() -> {
            play.performClick();
            return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        assertEquals(ShowVideo.class.getName(), started[0].getComponent().getClassName());
        // The first question's video is stored as video0 in the cache directory.
        File file = new File(activity.getCacheDir(), "video0");
        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));

        // Starting ShowVideo from the captured intent checks that it plays the cached file
        // straight away.
        VideoView video = Robolectric.buildActivity(ShowVideo.class, started[0]).setup().get()
                .findViewById(R.id.videoView);
        assertEquals(file.getAbsolutePath(), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void noServerShowsNoInternet() throws Exception {
        // With the server stopped, the request fails, so the error toast appears and no page is
        // ever built.
        server.stop(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.txtQuestion));
    }

    @Test
    public void questionTypesShowTheirOptions() throws Exception {
        // Covers each layout: true/false, a typed answer with a suffix, picture options, and a
        // question with five options while e_mode is off.
        MainActivity activity = launch(
                question(Constant.TRUE_FALSE, "a", "True", "False"),
                question("3", "a", "100", "50").put("queSuf", "feet"),
                question("5", "b", "ic_down", "ic_up", "ic_play", "ic_zoom"),
                question("1", "a", "A", "B", "C", "D", "E"));

        PracticeFragment trueFalse = (PracticeFragment) page(activity, 0);
        // True/false shows only the first two cards.
        assertEquals(View.VISIBLE, trueFalse.layout_B.getVisibility());
        assertEquals(View.GONE, trueFalse.layout_C.getVisibility());
        assertEquals(View.GONE, trueFalse.layout_D.getVisibility());

        PracticeFragment typed = (PracticeFragment) page(activity, 1);
        assertEquals(View.VISIBLE, typed.inputans.getVisibility());
        // The input shows the option's text and queSuf joined by a space: "100" and "feet" give
        // "100 feet".
        assertEquals("100 feet", typed.inputans.getText().toString());
        for (View card : new View[] {typed.layout_A, typed.layout_B, typed.layout_C, typed.layout_D}) {
            assertEquals(View.GONE, card.getVisibility());
        }

        PracticeFragment pictures = (PracticeFragment) page(activity, 2);
        // Picture options name drawables, and these become the buttons' backgrounds in order.
        assertEquals(R.drawable.ic_down, background(pictures.btnOpt1));
        assertEquals(R.drawable.ic_up, background(pictures.btnOpt2));
        assertEquals(R.drawable.ic_play, background(pictures.btnOpt3));
        assertEquals(R.drawable.ic_zoom, background(pictures.btnOpt4));

        PracticeFragment fiveOptions = (PracticeFragment) page(activity, 3);
        // Without e_mode the fifth option stays hidden even when the question has one.
        assertEquals(View.GONE, fiveOptions.layout_E.getVisibility());
        assertEquals("D", fiveOptions.btnOpt4.getText().toString());
    }

    @Test
    public void eModeShowsTheFifthOption() throws Exception {
        // Writes the flag into the same "session" preferences that Session reads, and does so
        // before launch so every page sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).edit()
                .putBoolean("e_mode", true).commit();
        MainActivity activity = launch(question("1", "e", "A", "B", "C", "D", "E"));
        PracticeFragment page = (PracticeFragment) page(activity, 0);

        assertEquals(View.VISIBLE, page.layout_E.getVisibility());
        assertEquals("E", page.btnOpt5.getText().toString());
        assertEquals(R.drawable.right_gradient_light, background(page.layout_E));

        activity.findViewById(R.id.btnReview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReviewFragment review = (ReviewFragment) page(activity, 0);
        // Review mode shows the fifth option too when e_mode is on.
        assertEquals("D", review.btnOpt4.getText().toString());
        assertEquals("E", review.btnOpt5.getText().toString());
    }
}
