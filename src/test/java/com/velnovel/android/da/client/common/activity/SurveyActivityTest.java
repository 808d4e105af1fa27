package com.velnovel.android.da.client.common.activity;

import static com.velnovel.android.da.client.common.activity.ScreenFlow.find;
import static com.velnovel.android.da.client.common.activity.ScreenFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.ServiceWiringLifecycle;
import com.velnovel.android.da.client.common.survey.fragment.StartFragment;
import com.velnovel.android.da.service.engine.config.ServerConfig;
import com.velnovel.android.daq.R;
import com.velnovel.stubs.servers.SurveyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The onboarding survey against the stand-in survey server (da.server.surveyApiUrl). */
@RunWith(AppTestRunner.class)
public class SurveyActivityTest {

    private static final String QUESTIONS = "["
            + "{\"qid\":7,\"qorder\":1,\"input_type\":\"singleselect\",\"question\":\"Where do you use data most?\","
            + "\"option\":[{\"value\":\"Work\"},{\"value\":\"Home\"}]},"
            + "{\"qid\":9,\"qorder\":2,\"input_type\":\"multiselect\",\"question\":\"What do you use it for?\","
            + "\"option\":[{\"value\":\"Video\"},{\"value\":\"Music\"},{\"value\":\"Maps\"}]}]";

    @Rule
    public final TemporaryFolder files = new TemporaryFolder();

    private final ScreenFlow flow = new ScreenFlow();
    private SurveyServer server;

    @Before
    public void setUp() throws Exception {
        final File questions = files.newFile("questions.json");
        Files.write(questions.toPath(), QUESTIONS.getBytes(StandardCharsets.UTF_8));
        server = new SurveyServer(new URL(ServerConfig.surveyApiUrl).getPort(), questions);
        server.start();
    }

    @After
    public void tearDown() {
        flow.close();
        server.stop();
    }

    /** The survey as the set-up opens it (its id saved first); returns it once its start page shows. */
    private SurveyActivity openSurvey() {
        RuntimeEnvironment.getApplication().getSharedPreferences("mdm_preferences", 0).edit()
                .putInt("OnboardingQuestionnaireSurveyID", 13).commit();
        final Activity survey = flow.start(new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class));
        assertTrue(survey instanceof SurveyActivity);
        ServiceWiringLifecycle.await(() -> page(survey) instanceof StartFragment);
        return (SurveyActivity) survey;
    }

    private static Fragment page(Activity survey) {
        return ((SurveyActivity) survey).getSupportFragmentManager().findFragmentById(R.id.question_fragment_container);
    }

    private static void choose(Activity survey, int position) {
        final ListView list = find(page(survey), android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        ScreenFlow.idle();
    }

    @Test
    public void answeredSurveyReachesTheServer() throws Exception {
        final SurveyActivity survey = openSurvey();
        tap(find(page(survey), R.id.do_survey));
        // A single choice moves on by itself; a multiple choice waits for the next button
        choose(survey, 1);
        choose(survey, 0);
        choose(survey, 2);
        tap(find(survey, R.id.next_btn));
        ServiceWiringLifecycle.await(() -> !server.getSubmissions().isEmpty());

        final JsonObject posted = server.getSubmissions().get(0);
        assertEquals(13, posted.get("sid").getAsInt());
        assertEquals("[{\"qid\":7,\"answer\":[\"Home\"]},{\"qid\":9,\"answer\":[\"Video\",\"Maps\"]}]",
                posted.get("answers").toString());
        assertTrue(server.getDevices().containsKey(posted.get("did").getAsString()));
    }

    @Test
    public void surveyServerDownGoesToSummaryOnce() throws Exception {
        server.stop();
        RuntimeEnvironment.getApplication().getSharedPreferences("mdm_preferences", 0).edit()
                .putInt("OnboardingQuestionnaireSurveyID", 13).commit();
        final SurveyActivity survey = ScreenFlow.open(SurveyActivity.class, null);
        // The failing bind runs on the serial AsyncTask executor: a task queued after it runs once it is over
        final CountDownLatch bindOver = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(bindOver::countDown);
        assertTrue(bindOver.await(10, TimeUnit.SECONDS));
        ScreenFlow.idle();
        assertEquals(SummaryActivity.class.getName(), shadowOf(survey).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(survey).getNextStartedActivity());
    }

    @Test
    public void skippedSurveyGoesToSummary() throws Exception {
        final SurveyActivity survey = openSurvey();
        tap(find(page(survey), R.id.skip_survey));
        assertTrue(flow.follow(survey) instanceof SummaryActivity);
        assertTrue(server.getSubmissions().isEmpty());
    }
}
