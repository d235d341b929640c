/*
 * Tests the survey, its upload, the click log and the settings pages against a local HTTP server
 * that records each request as "path body" in a queue. Before each test, server_url points at that
 * server, send_survey_result is cleared and the RecommendStore guard is reset, so the survey may
 * open again. await and posted then wait for the asynchronous upload and for the flag the app
 * writes afterwards.
 */
package com.lantatia.perchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lantatia.perchecker.androidsurvey.SurveyActivity;
import com.lantatia.perchecker.util.RecommendStore;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 11: settings, the survey and its upload, the click log, the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    HttpServer server;
    final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posts.add(exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        pointAt(server.getAddress().getPort());
        // Cleared so that a test can wait for the app to set it to true after a successful upload.
        prefs.edit().putBoolean("send_survey_result", false).commit();
        newProcess();
        Start.installSampleApps();
    }

    /** As in a new app process, the survey may open again. */
    static void newProcess() throws Exception {
        // surveyStarted is private and static, so it is reset through reflection to start each
        // test as a new process would.
        Field started = RecommendStore.class.getDeclaredField("surveyStarted");
        started.setAccessible(true);
        started.setBoolean(null, false);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    void pointAt(int port) {
        prefs.edit().putString("server_url", "http://127.0.0.1:" + port + "/").commit();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, so about ten seconds pass before the final
        // assertion fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    JSONObject posted(String path) throws Exception {
        // Waits up to ten seconds for a request; the path check uses the whole post as its
        // message.
        String post = posts.poll(10, TimeUnit.SECONDS);
        assertNotNull(post);
        assertTrue(post, post.startsWith(path + " "));
        return new JSONObject(post.substring(path.length() + 1));
    }

    /** The survey request among the activities that main started; null when there is none. */
    static ShadowActivity.IntentForResult surveyRequest(MainActivity main) {
        ShadowActivity.IntentForResult request;
        // Pops requests until the SurveyActivity one or the end of the queue; the loop body is
        // empty because the condition does the work.
        while ((request = shadowOf(main).getNextStartedActivityForResult()) != null
                && !request.intent.getComponent().getClassName().equals(SurveyActivity.class.getName())) {
        }
        return request;
    }

    static void answer(SurveyActivity survey, String... answers) {
        LinearLayout questions = (LinearLayout) survey.findViewById(R.id.survey_questions);
        int field = 0;
        for (int i = 0; i < questions.getChildCount(); i++) {
            // Only EditText children take answers, in order; fields beyond the given answers stay
            // empty.
            if (questions.getChildAt(i) instanceof EditText && field < answers.length) {
                ((EditText) questions.getChildAt(i)).setText(answers[field++]);
            }
        }
        survey.findViewById(R.id.survey_submit).performClick();
    }

    @Test
    public void answeredSurveyIsSavedAndPostedOnce() throws Exception {
        MainActivity main = Start.launch();
        ShadowActivity.IntentForResult request = surveyRequest(main);
        // 1337 is the request code that RecommendStore passes to startActivityForResult.
        assertEquals(1337, request.requestCode);

        SurveyActivity survey = AppJobsTest.open(SurveyActivity.class, request.intent);
        answer(survey, "Maps", "yes", "no");
        assertTrue(survey.isFinishing());
        // Hands the survey's result back to main as the system would, which saves and uploads the
        // answers.
        shadowOf(main).receiveResult(request.intent, shadowOf(survey).getResultCode(), shadowOf(survey).getResultIntent());

        JSONObject payload = posted("/data-survey/");
        assertEquals("null", payload.getString("publicIP"));
        String question = main.getResources().getStringArray(R.array.survey_questions)[1];
        // Question index 1 was answered "yes", so the result string maps that question's text to
        // "yes".
        assertEquals("yes", new JSONObject(payload.getString("result")).getString(question));
        // The stored recommend data is exactly the posted payload.
        assertEquals(payload.toString(), RecommendStore.readRecommendData(main));
        assertTrue(prefs.getBoolean("have_recommended", false));
        await(() -> prefs.getBoolean("send_survey_result", false));

        // With answers saved, a launch in a new process requests no survey.
        newProcess();
        assertNull(surveyRequest(Start.launch()));
    }

    @Test
    public void emptyAnswerIsRefused() {
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        // The second answer is only a space, which trim makes empty, so submit shows the toast and
        // does not finish.
        answer(survey, "Maps", " ");
        assertFalse(survey.isFinishing());
        assertEquals("Please answer every question", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noSurveyWhenTurnedOffAndNothingPostedWithoutAnswers() throws Exception {
        prefs.edit().putBoolean("take_survey", false).commit();
        MainActivity main = Start.launch();
        assertNull(surveyRequest(main));

        assertFalse(main.fetchRecommendData());
        // Reading with a default of true shows that have_recommended was written as false, not
        // just left absent.
        assertFalse(prefs.getBoolean("have_recommended", true));
        assertNull(posts.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void failedUploadIsRecorded() throws Exception {
        int closedPort;
        // Closing the socket frees a port nobody listens on, so the upload's connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointAt(closedPort);
        prefs.edit().putBoolean("send_survey_result", true).commit();
        MainActivity main = Start.launch();
        // With answers already saved, fetchRecommendData uploads without the survey; the failed
        // upload sets send_survey_result back to false.
        RecommendStore.saveSurveyAnswers(main, "{\"result\":\"{}\"}");
        assertTrue(main.fetchRecommendData());
        await(() -> !prefs.getBoolean("send_survey_result", true));
    }

    PreferenceFragment settings(MainActivity main) {
        main.findViewById(R.id.text3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment settings = (PreferenceFragment) main.getFragmentManager().findFragmentById(R.id.id_content);
        // The settings tab is expected to hold four preferences.
        assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
        return settings;
    }

    @Test
    public void surveyPageFromSettingsLogsTheClickAndOpensTheForm() throws Exception {
        Intent intent = settings(Start.launch()).findPreference("before_survey").getIntent();
        BeforeSurveyActivity page = AppJobsTest.open(BeforeSurveyActivity.class, intent);

        JSONObject click = posted("/data-click/");
        assertEquals("null", click.getString("publicIP"));
        assertEquals("4", click.getString("result"));
        await(() -> prefs.getBoolean("send_survey_result", false));

        page.findViewById(R.id.button_survey).performClick();
        // The form button starts a view intent rather than SurveyActivity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void privacyPolicyFromSettingsLoadsInAWebView() {
        Intent intent = settings(Start.launch()).findPreference("privacy").getIntent();
        PrivacyActivity page = AppJobsTest.open(PrivacyActivity.class, intent);
        // The WebView is the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://policy.example/privacy.html", shadowOf(web).getLastLoadedUrl());
    }
}
