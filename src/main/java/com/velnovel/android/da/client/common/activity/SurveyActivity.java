/*
 * Runs an onboarding questionnaire. Once the engine connection is up, it switches notifications
 * off and binds the device to the survey server in a background task. On success it fetches the
 * questions in a second task, then shows the start page. The next button and the skip link both
 * call goToNextQuestion, which picks the following question from the chosen option and reads the
 * path so far from the wizard's history, while back navigation pops that history. At the end the
 * answers are posted and the end page shown, and finishOnboarding restores notifications, clears
 * the stored survey id and opens the summary screen as a new task.
 */
package com.velnovel.android.da.client.common.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovel.android.da.client.common.application.ActivityType;
import com.velnovel.android.da.client.common.data.DataSource;
import com.velnovel.android.da.client.common.survey.SurveyListener;
import com.velnovel.android.da.client.common.survey.SurveyWizard;
import com.velnovel.android.da.client.common.survey.exception.SurveyException;
import com.velnovel.android.da.client.common.survey.fragment.EndFragment;
import com.velnovel.android.da.client.common.survey.fragment.StartFragment;
import com.velnovel.android.da.client.common.survey.model.Answer;
import com.velnovel.android.da.client.common.survey.model.AnswerOption;
import com.velnovel.android.da.client.common.survey.model.Question;
import com.velnovel.android.da.client.common.survey.rest.AddressResolver;
import com.velnovel.android.da.client.common.survey.rest.SurveyApiClient;
import com.velnovel.android.da.client.common.survey.rest.model.post.AnswerPostData;
import com.velnovel.android.da.client.common.survey.rest.model.post.BindDevicePostData;
import com.velnovel.android.da.client.common.survey.rest.model.response.BaseResponse;
import com.velnovel.android.da.client.common.survey.rest.model.response.QuestionResponse;
import com.velnovel.android.da.client.common.view.AnimatingProgressBar;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.RegionUtils;
import com.velnovel.android.da.common.util.StringUtils2;
import com.velnovel.android.da.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.service.engine.config.ServerConfig;
import com.velnovel.android.daq.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;

import retrofit.RetrofitError;

public class SurveyActivity extends UsageViewBaseActivity implements SurveyListener {

	private static final String LOG_TAG = SurveyActivity.class.getSimpleName();

	String deviceId;
	/**
	 * Stays -1 when no survey id is stored, and initOnResume then calls finishOnboarding instead
	 * of binding.
	 */
	int surveyId = -1;
	private SurveyApiClient restClient;
	/**
	 * Null until the question fetch succeeds; navigateBack treats null as "no survey loaded" and
	 * falls back to the default back behaviour.
	 */
	SurveyWizard navigator;

	CustomTypeFaceButton nextButton;
	private TextView skipText;
	AnimatingProgressBar progressBar2;
	private CircularProgressBar circularProgress;
	ViewGroup buttonWrapper;
	private boolean showNoThanks;
	private boolean notificationsEnabled;
	/**
	 * Set once the pre-survey notification state has been captured, so later resumes, which switch
	 * notifications off again, do not overwrite it with false.
	 */
	private boolean notificationsStateSaved = false;
	private AsyncTask bindTask;
	private AsyncTask fetchTask;
    /**
     * Written in onPostExecute and read in onResume to decide whether a task that was cancelled in
     * onPause must be started again.
     */
    private volatile boolean bindDone = false;
    private volatile boolean fetchDone = false;
	/**
	 * Keeps the landing event to one per activity instance, although initOnResume runs on every
	 * resume.
	 */
	private boolean firstLaunch = true;
	String endPageText;

	@Override
	protected final DataSource createDataSource() {
		return null;
	}

	@Override
	protected final boolean shouldFetchAlerts() {
		return false;
	}

	@Override
	protected final boolean isSharedPlanSupported() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey);
		Bundle extras = getIntent().getExtras();
		// Defaults to showing the "no thanks" choice when the launching intent has no extras or
		// lacks the key.
		showNoThanks = true;
		if (extras != null) {
			if (extras.containsKey("survey.show.no.thanks")) {
				showNoThanks = extras.getBoolean("survey.show.no.thanks");
			}
			if (extras.containsKey("survey.end.page.text")) {
				endPageText = extras.getString("survey.end.page.text");
			}
		}

		nextButton = (CustomTypeFaceButton) findViewById(R.id.next_btn);
		skipText = (TextView) findViewById(R.id.txt_skip);
		progressBar2 = (AnimatingProgressBar) findViewById(R.id.progress);
        // Circular spinner shown while binding and fetching; setDataDisabledMsgDisplayed toggles
        // it.
        circularProgress = (CircularProgressBar) findViewById(com.zendesk.sdk.R.id.progress_circular);
		buttonWrapper = (ViewGroup) findViewById(R.id.button_wrapper);
		// All survey controls start hidden; the fetch result, onStepReady and setAnswered reveal
		// them step by step.
		nextButton.setVisibility(View.INVISIBLE);
		skipText.setVisibility(View.INVISIBLE);
		progressBar2.setVisibility(View.INVISIBLE);
		buttonWrapper.setVisibility(View.GONE);
		restClient = new SurveyApiClient();

		// The survey id comes from shared preferences, and
		// onSaveInstanceState/onRestoreInstanceState carry it across recreation.
		if (preferences != null) {
			if (preferences.contains("OnboardingQuestionnaireSurveyID")) {
				surveyId = preferences.getInt("OnboardingQuestionnaireSurveyID", -1);
			}
		}
	}

	@Override
	protected final void initOnResume() {
		super.initOnResume();
		if(firstLaunch) {
			trackEvent(LeanplumEventsEnum.EVENT_ON_BOARDING_SURVEY_LANDING);
			firstLaunch = false;
		}

		// Repeats on each resume until a fetch has completed, so a fetch that failed or was
		// cancelled leads to a new bind attempt here.
		if (isEngineConnected() && !fetchDone) {
			// Notifications are switched off for the survey. The previous state is kept so
			// finishOnboarding can restore it. Only the state seen on the first pass is kept.
			boolean previousNotificationsState = syncEnableOrDisableNotifications(false);
			if (!notificationsStateSaved) {
				notificationsEnabled = previousNotificationsState;
				notificationsStateSaved = true;
			}

			// Uses the shared mobile plan when a shared plan is active, otherwise the first entry
			// of the mobile plan list.
			IPlanConfig planConfig = syncGetIsSharedPlanActive() ? syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile)
					: (IPlanConfig) syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
			setPlanConfig(planConfig);

			// The stored guid, empty if absent, becomes the device id sent with the bind, fetch
			// and submit requests.
			String tempId = syncFetchPreference("guid", "");
			if ((deviceId == null) || (deviceId.compareTo(tempId) != 0)) {
				deviceId = tempId;
			}
			if (surveyId >= 0) {
				startBindDevice();
			} else {
				finishOnboarding();
			}
		}
	}

	@Override
	protected final void refetchAllUsage() {
		// No usage data is loaded here, so a refetch only clears the loading state and notifies
		// listeners.
		setLoading(false);
		notifyIfSeriesLoaded();
	}

	@Override
	protected void onPause() {
		super.onPause();
		setDataDisabledMsgDisplayed(false);
		// A cancelled AsyncTask does not run onPostExecute, so bindDone/fetchDone stay false and
		// onResume restarts the interrupted step.
		if (isTaskActive(bindTask)) {
			bindTask.cancel(true);
		}

		if (isTaskActive(fetchTask)) {
			fetchTask.cancel(true);
		}
	}

	/**
	 * Shows the circular spinner for true and removes it from layout for false.
	 */
	private void setDataDisabledMsgDisplayed(boolean displayed) {
        if (displayed) {
            circularProgress.setVisibility(View.VISIBLE);
        } else {
            circularProgress.setVisibility(View.GONE);
        }
	}

	/**
	 * PENDING and RUNNING count as active; a FINISHED task, including one that completed after
	 * cancellation, does not.
	 */
	private static boolean isTaskActive(AsyncTask task) {
		return task != null && (task.getStatus().equals(AsyncTask.Status.RUNNING)
				|| task.getStatus().equals(AsyncTask.Status.PENDING));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The bind is restarted if it was started but never delivered a result and is not running;
		// only otherwise is an unfinished fetch restarted, so at most one task starts here. On the
		// first resume both tasks are null and initOnResume starts the work instead.
		if ((bindTask != null) && (!bindDone) && !bindTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			startBindDevice();
		} else if ((fetchTask != null) && (!fetchDone) && !fetchTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			startFetchQuestions();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("survey.id.key", surveyId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if ((savedInstanceState != null) && savedInstanceState.containsKey("survey.id.key")) {
			surveyId = savedInstanceState.getInt("survey.id.key");
		}
	}

	private void startFetchQuestions() {
		// fetch survey questions
		fetchTask = new FetchQuestionsTask().execute(getString(R.string.iso639LanguageCode));
	}

	private void startBindDevice() {
		bindTask = new BindDeviceTask().execute();
	}

	private String getCarrierName() {
		String networkOperatorName = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkOperatorName();
		// A null or empty operator name is sent as "N/A".
		return networkOperatorName == null || networkOperatorName.equals("") ? "N/A" : networkOperatorName;
	}

	/**
	 * Needs the navigator built by a successful fetch. Question 0 goes on the back stack and the
	 * buttons and progress appear; a wizard error shows a toast and ends onboarding.
	 */
	public final void showFirstQuestion() {
		try {
			Fragment f = navigator.createFragment(0);
			showFragment(f, true);
			buttonWrapper.setVisibility(View.VISIBLE);
			updateProgress();
		} catch (SurveyException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			finishOnboarding();
		}
	}

	public final void finishOnboarding() {
		// Restores the state captured in initOnResume; if none was captured, notificationsEnabled
		// is still false.
		syncEnableOrDisableNotifications(notificationsEnabled);
		// Removing the id means a later start finds no survey (surveyId stays -1) and goes
		// straight to the summary.
		preferencesEditor.remove("OnboardingQuestionnaireSurveyID").commit();
		Intent intent = new Intent(SurveyActivity.this, ActivityType.Summary.activityClass);
		intent.putExtra("activity_drawer_id", ActivityType.fromActivityClassName(ActivityType.Summary.activityClass.getName()).displayName);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// CLEAR_TASK with NEW_TASK makes the summary screen the only activity in a fresh task, so
		// back cannot return to the survey. The completed event is tracked on every path here,
		// including skips and failures.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        trackEvent(LeanplumEventsEnum.EVENT_ON_BOARDING_SURVEY_COMPLETED);
		startActivity(intent);
	}

	private void showFragment(Fragment f, boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.question_fragment_container, f);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	/**
	 * For a branching question, the option whose value equals the first answer element decides: it
	 * either ends the survey or names the next question id. Example: the answer is "b" and option
	 * "b" has nextQId 7, so nextIndex is the index of question 7. No matching option, a null
	 * nextQId or an unknown id gives a negative index and falls back to the question after the
	 * history top. Non-branching questions always take top + 1.
	 */
	private void goToNextQuestion() {
		SurveyWizard wizard = navigator;
		int nextIndex;
		// -100 marks the end of the survey
		if (wizard.currentQuestion.isLastQuestion()) {
			wizard.completed = true;
			nextIndex = -100;
		} else if (wizard.currentQuestion.hasNextQId()) {
			int nextQuestionId = -1;
			boolean endReached = false;
			for (AnswerOption option : wizard.currentQuestion.getOption()) {
				String[] answer = wizard.currentQuestion.getAnswer().getAnswer();
				if (!option.getValue().equals(answer[0])) {
					continue;
				}
				if (option.isLastQuestion()) {
					endReached = true;
				} else {
					nextQuestionId = option.getNextQId() == null ? -1 : option.getNextQId().intValue();
				}
				break;
			}
			if (endReached) {
				nextIndex = -100;
			} else {
				nextIndex = wizard.indexOfQuestion(nextQuestionId);
				if (nextIndex < 0) {
					nextIndex = wizard.history.peek().intValue() + 1;
				}
			}
		} else {
			nextIndex = wizard.history.peek().intValue() + 1;
		}

		if (nextIndex == -100) {
			// End of survey: the progress bar is filled and next is disabled so the answers cannot
			// be submitted twice.
			progressBar2.setProgress(100);
			nextButton.setEnabled(false);
			AnswerPostData postData = new AnswerPostData();
			Answer.AnswerList answers = new Answer.AnswerList();
			// Collects the answer of each question index recorded in the history.
			for (int index : navigator.history) {
				answers.add(navigator.questions.get(index).getAnswer());
			}
			postData.setAnswers(answers);
			postData.setsID(surveyId);
			postData.setLanguage(getString(R.string.iso639LanguageCode));
			postData.setRegion(RegionUtils.getRegion(this));
			postData.setDeviceID(deviceId);
			postData.setSdkBundleId("YOUR_SDK_BUNDLE_ID");
			postData.setSdkPublisherId("YOUR_SDK_PUBLISHER_ID");
			// The submit runs without waiting; its result is ignored and the end page appears
			// whatever the outcome. The end page is kept off the back stack.
			new SubmitAnswersTask().execute(postData);
			showFragment(endPageText == null ? EndFragment.newInstance() : EndFragment.newInstance(endPageText), false);
			buttonWrapper.setVisibility(View.GONE);
		} else {
			try {
				showFragment(navigator.createFragment(nextIndex), false);
				updateProgress();
			} catch (SurveyException e) {
				Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void navigateBack() {
		if (navigator != null) {
			// After completion, back leaves the survey entirely instead of revisiting answered
			// questions.
			if (navigator.completed) {
				finishOnboarding();
			} else {
				SurveyWizard wizard = navigator;
				int previousIndex;
				// -300 means there is no previous question to return to
				if (wizard.history != null && wizard.history.size() != 0) {
					// With one entry, only that entry is popped, leaving the history empty before
					// the start page is shown.
					if (wizard.history.size() == 1) {
						wizard.history.pop();
						previousIndex = -300;
					} else {
						// The current index is discarded and the previous one popped too, so the
						// history holds only earlier entries when that question's fragment is
						// created again.
						wizard.history.pop();
						previousIndex = wizard.history.pop().intValue();
					}
				} else {
					previousIndex = -300;
				}
				if (previousIndex == -300) {
					buttonWrapper.setVisibility(View.GONE);
					showFragment(StartFragment.newInstance(showNoThanks), false);
				} else {
					try {
						showFragment(navigator.createFragment(previousIndex), false);
						updateProgress();
					} catch (SurveyException e) {
						Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {
			super.onBackPressed();
		}
	}

	private final class BindDeviceTask extends AsyncTask<Void, Void, BaseResponse> {

		private String language;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            setDataDisabledMsgDisplayed(true);
			// Read on the main thread in onPreExecute so doInBackground does not touch resources.
			this.language = getString(R.string.iso639LanguageCode);
		}

		@Override
		protected BaseResponse doInBackground(Void... arg0) {
			return bindDevice();
		}

		private BaseResponse bindDevice() {
			final String androidId = deviceId;
			final String carrier = getCarrierName();
			final BindDevicePostData bindDevicePostData = new BindDevicePostData(androidId, carrier, language, getResources().getDisplayMetrics());
			BaseResponse response = null;
			try {
				String address = ServerConfig.surveyApiUrl;
				// The host is resolved first with a two-second limit; if it does not resolve, no
				// request is made and the null result ends onboarding.
				InetAddress adr = resolveHost(address);
				if(adr != null) {
					response = restClient.apiService.bindDevice(StringUtils2.encode(androidId), bindDevicePostData);
					// Any status other than 200 counts as failure, the same as a network error.
					if (response.getStatus() != 200) {
						response = null;
					}
				}
			} catch (RetrofitError error) {
				Logger.error(LOG_TAG, "Error while binding device", error);
			}
			return response;
		}

		@Override
		protected void onPostExecute(BaseResponse response) {
			super.onPostExecute(response);
            // Set even on failure, so onResume will not retry the bind; a failed bind ends
            // onboarding unless the activity is already finishing.
            bindDone = true;
			if (response != null) {
				startFetchQuestions();
			} else {
				if (!isFinishing()) {
					finishOnboarding();
				}
			}
		}

	}

	private final class SubmitAnswersTask extends AsyncTask<AnswerPostData, Object, BaseResponse> {

		@Override
		protected BaseResponse doInBackground(AnswerPostData... params) {
			return postAnswers(params);
		}

		private BaseResponse postAnswers(AnswerPostData... params) {
			AnswerPostData pd;
			BaseResponse result = null;
			pd = params[0];
			try {
				// The device id is sent both encoded and raw, together with the platform string.
				result = restClient.apiService.postAnswers(StringUtils2.encode(deviceId),
                        pd, "android", deviceId);
			} catch (RetrofitError error) {
				Logger.error(LOG_TAG, "Error while posting answers", error);
			}

			return result;

		}

		@Override
		protected void onPostExecute(BaseResponse result) {
            super.onPostExecute(result);
		}
	}

	/**
	 * Sets the bar from the highest question index in the history over questionCount - 1. Example
	 * with 5 questions and history 0,1,2 (top 2): 2/4 = 0.5, the top is the maximum, so 50. With
	 * history 0,3,1: the maximum is 3, p1 = 0.75, the top 1 differs, so p2 = 0.75 + 0.25/(5 - 2) ≈
	 * 0.833, which becomes 83.
	 */
	void updateProgress() {
		float x1 = progressBar2.getProgress();
		int questionIndex = navigator.history.peek();
		for (int i : navigator.history) {
			questionIndex = Math.max(i, questionIndex);
		}
		float p1 = questionIndex * 1.0f / (navigator.questionCount - 1);
		float p2;
		if (questionIndex == navigator.history.peek()) {
			p2 = p1;
		} else {
			p2 = p1 + (1 - p1) * 1.0f / (navigator.questionCount - (navigator.history.size() - 1));
		}
		// x1 still holds the current progress, so this equals 100 * p2; the int cast truncates.
		x1 = 100 * p2 - progressBar2.getProgress() + x1;
		progressBar2.setProgress((int) x1);
	}

	private final class FetchQuestionsTask extends AsyncTask<String, Void, QuestionResponse> {

		@Override
		protected QuestionResponse doInBackground(String... params) {
			return fetchQuestions(params);
		}

		private QuestionResponse fetchQuestions(String... params) {
			if (params.length != 1) {
				return null;
			}
			String lang;
			QuestionResponse response = null;
			try {
				lang = params[0];
				response = restClient.apiService.fetchQuestions(
						StringUtils2.encode(deviceId), deviceId,
						Integer.valueOf(surveyId),
						lang, "YOUR_SDK_BUNDLE_ID", "YOUR_SDK_PUBLISHER_ID");
				if (response.getStatus() != 200) {
					response = null;
				}
			} catch (RetrofitError error) {
				Logger.error(LOG_TAG, "Error while fetching survey", error);
				Logger.error(LOG_TAG, "Error while binding device", error);
			}
			return response;
		}

		@Override
		protected void onPostExecute(QuestionResponse response) {
			super.onPostExecute(response);
			// Set on every outcome; a null response or an empty question list ends onboarding.
			fetchDone = true;
			if ((response != null) && (response.getQuestions().size() != 0)) {
				final SurveyActivity activity = SurveyActivity.this;
				final Question.QuestionList questions = response.getQuestions();
				// Records that the survey was shown before any question is displayed.
				activity.syncUpdatePreference("on_boarding_survey_presented", "true");
				activity.navigator = new SurveyWizard(activity, questions);
				activity.navigator.isLoading = true;
				activity.nextButton.setEnabled(true);
				activity.nextButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						activity.goToNextQuestion();
					}

				});

				activity.progressBar2.setMax(100);
				activity.progressBar2.setProgress(0);

				// The whole skip text becomes one clickable span that advances exactly like the
				// next button; LinkMovementMethod is required for the span to receive clicks.
				ClickableSpan clickableSpan = new ClickableSpan() {

					@Override
					public void onClick(View view) {
						view.invalidate();
						activity.goToNextQuestion();
					}

				};
				String rawText = activity.skipText.getText().toString();
				SpannableString spannableText = new SpannableString(rawText);
				spannableText.setSpan(clickableSpan, 0, rawText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				activity.skipText.setText(spannableText, TextView.BufferType.SPANNABLE);
				activity.skipText.setMovementMethod(LinkMovementMethod.getInstance());
				activity.skipText.setLinkTextColor(activity.resolveThemeAttribute(R.attr.color_primary_1));
				activity.progressBar2.setVisibility(View.VISIBLE);
                // The start page is kept off the back stack; showFirstQuestion, not this task,
                // shows question 0.
                StartFragment f = StartFragment.newInstance(showNoThanks);
                activity.showFragment(f, false);
                setDataDisabledMsgDisplayed(false);
			} else {
                setDataDisabledMsgDisplayed(false);
				finishOnboarding();
			}
		}

	}

	// Resolves the host of the given URL on a separate thread, waiting at most two seconds.
	private static InetAddress resolveHost(String urlString) {
		// A malformed URL leaves resolver null and returns null. A timeout interrupts the lookup
		// thread and returns null. An interrupted wait returns whatever the resolver holds at that
		// moment.
		Thread dnsThread;
		AddressResolver resolver = null;
		try {
			URL url = new URL(urlString);
			resolver = new AddressResolver(url.getHost());
			dnsThread = new Thread(resolver);
			dnsThread.start();
			dnsThread.join(2000);
			if(resolver.getResolvedAddress() == null) {
				dnsThread.interrupt();
				return null;
			}
		} catch (InterruptedException e) {
			Logger.error(LOG_TAG, "Error while resolving DNS: ", e);
		} catch (MalformedURLException e) {
			Logger.error(LOG_TAG, "Error while resolving DNS: ", e);
		}
		return resolver == null ? null : resolver.getResolvedAddress();
	}

	@Override
	public void onBackPressed() {
		navigateBack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar home button goes back through the same survey history as the system back
		// key.
		case android.R.id.home:
			navigateBack();
			return true;

			// we must return true to prevent ActionBar from
			// handling event
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onStepReady() {
		nextButton.setVisibility(View.INVISIBLE);
		skipText.setVisibility(View.VISIBLE);
	}

	@Override
	public final void setAnswered(boolean answered) {
		nextButton.setEnabled(answered);
		if (answered) {
			// Single-select questions advance as soon as an option is picked by clicking next
			// programmatically; other types reveal the next button instead.
			if (navigator.currentQuestion.getInputType().equals(Question.QuestionType.singleselect)) {
				nextButton.performClick();
			} else {
				if (nextButton.getVisibility() != View.VISIBLE) {
					View v = nextButton;
					// Check that the device is Lollipop or higher
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// previously invisible view
						// Get the center for the clipping circle
						int cx = (v.getLeft() + v.getRight()) / 2;
						int cy = (v.getTop() + v.getBottom()) / 2;
						// Get the final radius for the clipping circle
						int finalRadius = Math.max(v.getWidth(), v.getHeight());
						// Create and start the animator for this view
						Animator anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, finalRadius);
						v.setVisibility(View.VISIBLE);
						anim.start();
					}
				}
				skipText.setVisibility(View.INVISIBLE);
				nextButton.setVisibility(View.VISIBLE);
			}
		}
	}

}
