package com.dalvirex.wordpic.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.vending.billing.IInAppBillingService;
import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener;
import com.mopub.mobileads.MoPubView;
import com.dalvirex.wordpic.core.comm.AdRemovalHelper;
import com.dalvirex.wordpic.core.comm.NetworkHelper;
import com.dalvirex.wordpic.core.model.ChallengeManager;
import com.dalvirex.wordpic.core.model.Vocabulary;
import com.dalvirex.wordpic.core.model.Word;
import com.dalvirex.wordpic.core.model.WordChallenge;
import com.dalvirex.wordpic.core.model.WordChallenge.ChallengeType;
import com.dalvirex.wordpic.core.model.WordChallenge.PictureSource;
import com.dalvirex.wordpic.core.model.WordDatabase;
import com.dalvirex.wordpic.core.view.AnswerImageButton;
import com.dalvirex.wordpic.core.view.ChallengeListener;
import com.dalvirex.wordpic.core.view.ChallengeView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ispeech.FreeformType;
import org.ispeech.SpeechRecognizer;
import org.ispeech.SpeechRecognizerEvent;
import org.ispeech.SpeechResult;
import org.ispeech.error.InvalidApiKeyException;

/**
 * Wordpic activity that manages the overall behavior of the app
 */
public class WordPicActivity extends SherlockActivity implements ChallengeListener, AdRemovalHelper.AdRemovalListener {

	/**
	 * Stored in the default shared preferences, so the nag screen stays seen across restarts.
	 */
	private static final String KEY_HAS_SEEN_NAG_SCREEN = "KEY_HAS_SEEN_NAG_SCREEN";

	/**
	 * Request codes let onActivityResult tell apart the screens started for a result.
	 */
	private static final int REQUEST_CODE_SPEECH_INPUT = 1000;

	private static final int REQUEST_CODE_PURCHASE_REMOVE_ADS = 1001;

	private static final int REQUEST_CODE_SHOW_PREFERENCES = 1002;

	private static final int REQUEST_CODE_SHOW_HELP_US = 1003;

	private static final String KEY_ACTIVITY_STATE = "KEY_ACTIVITY_STATE";

	private static final String KEY_CHALLENGE_COUNTER = "KEY_CHALLENGE_COUNTER";

	private enum State {
		ShowChallenge, ShowCorrect
	}

	/**
	 * The word database
	 */
	private WordDatabase db = null;

	/**
	 * Challenge manager
	 */
	private ChallengeManager challengeManager;

	/**
	 * Sound player for feedback
	 */
	private MediaPlayer correctSound;

	/**
	 * Vibrator for feedback
	 */
	private Vibrator vibrator = null;

	/**
	 * Audio manager
	 */
	private AudioManager audioManager = null;

	/**
	 * Flipper for displaying views
	 */
	private ViewFlipper flipper;

	/**
	 * Challenge view
	 */
	private ChallengeView challengeView = null;

	/**
	 * The word recognizer
	 */
	private SpeechRecognizer recognizer = null;

	/**
	 * Preferences
	 */
	private SharedPreferences prefs;

	/**
	 * Panel containing the advertisement
	 */
	private View adPanel = null;

	/**
	 * The advertisement view widget.
	 */
	private MoPubView moPubView;

	/**
	 * Progress bars
	 */
	private ProgressBar pbExposure = null;
	private ProgressBar pbPerformance = null;

	/**
	 * Current activity state (enum)
	 */
	private State activityState;

	/**
	 * Currently active challenge
	 */
	private WordChallenge currentChallenge;

	private AdRemovalHelper adRemovalHelper = null;

	/**
	 * True if user has seen the nag screen. It is only shown once.
	 */
	private boolean hasSeenNagScreen = false;

	/**
	 * Counter to decide on when to show an Interstitial
	 */
	private int challengeCounter = 2;

	private MoPubInterstitial mInterstitial;

	IInAppBillingService mService;

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			// adRemovalHelper is assigned in onCreate before bindService is called, so it is set
			// when this callback runs.
			adRemovalHelper.setInAppBillingService(mService);
			adRemovalHelper.checkPurchasePreference(WordPicActivity.this);
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An IOException skips everything after it in this block, including the content view and
		// the flipper setup.
		try {
			// Set up preferences
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			ConfigurationHelper.initialize(this, prefs);

			adRemovalHelper = AdRemovalHelper.getInstance(this);

			// With readAgain false, XML defaults are only written if they have not been applied
			// before, so user choices are kept.
			PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

			// Make the volume buttons control the system volume
			setVolumeControlStream(AudioManager.STREAM_SYSTEM);

			// Setup system services
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// Setup the word and image databases
			db = new WordDatabase(this);

			// Setup the word list
			int versionCode = -1;
			// versionCode stays -1 if the package lookup fails.
			try {
				versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Vocabulary v = new Vocabulary(getAssets(), prefs, versionCode);
			if (v.hasNewWords()) {
				// Words are written to the database only when new ones are reported and the
				// activity is not being recreated from saved state.
				if (savedInstanceState == null) {
					db.initializeWords(v.getWordList());
				}
			}

			// Setup the challenge manager
			challengeManager = new ChallengeManager(db, this, prefs);
			// Any resource value other than the exact string "true" disables articles. The flag is
			// static and affects every Word.
			Word.useArticles = getString(R.string.use_articles).equals("true");

			// Setup the action bar
			LayoutInflater inflater = LayoutInflater.from(this);
			View customView = inflater.inflate(R.layout.action_bar_info, null);
			pbExposure = (ProgressBar) customView.findViewById(R.id.pbExposure);
			pbPerformance = (ProgressBar) customView.findViewById(R.id.pbPerformance);

			getSupportActionBar().setCustomView(customView);
			getSupportActionBar().setDisplayShowCustomEnabled(true);

			// Setup the sounds for feedback
			AssetFileDescriptor correctFD = getResources().openRawResourceFd(R.raw.success);
			correctSound = new MediaPlayer();
			correctSound.setDataSource(correctFD.getFileDescriptor(), correctFD.getStartOffset(),
					correctFD.getLength());
			// The descriptor can be closed once setDataSource returns, because the player does not
			// rely on it afterwards.
			correctFD.close();
			correctSound.setAudioStreamType(AudioManager.STREAM_SYSTEM);
			// Prepared synchronously here so that start() later plays immediately.
			correctSound.prepare();

			// Load the challenge view
			challengeView = new ChallengeView(this);
			challengeView.addChallengeListener(this);

			// Prepare the "correct" (green) screen
			View viewCorrect = LayoutInflater.from(this).inflate(R.layout.correct, null);
			View.OnClickListener pronounceWord = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// manual pronunciation by click
					pronounceCurrentChallenge(false);
				}
			};

			// Proceed to the next challenge on click
			AnswerImageButton correctButton = (AnswerImageButton) viewCorrect.findViewById(R.id.imageButtonCorrect);
			correctButton.setIsCorrectAnswer(true);
			View.OnClickListener proceedToNewChallenge = new View.OnClickListener() {
				public void onClick(View v) {
					showNextChallenge();
					flipper.setDisplayedChild(0);
				}
			};
			correctButton.setOnClickListener(proceedToNewChallenge);

			Button continueButton = (Button) viewCorrect.findViewById(R.id.button_continue);
			continueButton.setOnClickListener(proceedToNewChallenge);

			// Configure the pronounce button
			challengeView.findViewById(R.id.imageButtonPronounceWord).setOnClickListener(pronounceWord);
			viewCorrect.findViewById(R.id.imageButtonPronounceWord).setOnClickListener(pronounceWord);

			// Set the content view, with or without ads
			if (adRemovalHelper.hasRemovedAds()) {
				// The ad-free layout has no ad view, so moPubView stays null. onDestroy checks for
				// that.
				setContentView(R.layout.challenge_ad_free);
			} else {
				setContentView(R.layout.challenge);
				moPubView = (MoPubView) this.findViewById(R.id.adview);
				moPubView.setAdUnitId(getString(R.string.banner_ad_unit_id));
				moPubView.loadAd();
			}
			// This may be null in the ad-free layout, and onAdRemoval guards against it.
			adPanel = findViewById(R.id.ad_panel);

			VoiceHelper.initialize(this, prefs);

			// If voice recognition is turned off, hide the corresponding button. Otherwise, register a listener
			if ("".equals(getString(R.string.voice_recognition_provider))) {
				challengeView.addRecordButtonListener(null);
			} else {
				View.OnClickListener startSpeechInput = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listenToAnswer();
					}
				};
				challengeView.addRecordButtonListener(startSpeechInput);
			}

			// Add the views to the view flipper
			flipper = (ViewFlipper) findViewById(R.id.flipper);
			flipper.addView(challengeView);
			flipper.addView(viewCorrect);

			hasSeenNagScreen = prefs.getBoolean(KEY_HAS_SEEN_NAG_SCREEN, false);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The recognizer is created only for the iSpeech provider. Otherwise it stays null and
		// listenToAnswer falls back to the Android recognizer intent.
		if ("iSpeech".equals(getString(R.string.voice_recognition_provider))) {
			try {
				// Configure voice recognition
				recognizer = SpeechRecognizer.getInstance(this);
				recognizer.setFreeForm(FreeformType.FREEFORM_DISABLED);
				recognizer.setLocale(getString(R.string.target_locale));

				// Register all words as commands
				for (Word w : db.getAllWords()) {
					recognizer.addCommand(w.getForeignWord());
				}
			} catch (InvalidApiKeyException e) {
				e.printStackTrace();
			}
		}

		// Binding is done last so that the connection callback finds adRemovalHelper ready.
		bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mServiceConn,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Preferences").setIcon(R.drawable.ic_menu_preferences).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// There is only one menu item, so any selection opens the preferences.
		FlurryAgent.logEvent("Show_Preferences");
		// invalidate the cache when user goes to the Preferences page
		challengeManager.invalidateCache();

		Intent intent = new Intent(this, PreferencesActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SHOW_PREFERENCES);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Clear the flipper animations while paused
		flipper.setInAnimation(null);
		flipper.setOutAnimation(null);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Resuming the application
		if (activityState == State.ShowCorrect) {
			showCorrect();
		} else {
			// if currentChallenge is not null, the user is resuming from a bundle state so we don't need create
			// another one.
			if (currentChallenge != null) {
				showCurrentChallenge();
			} else {
				showNextChallenge();
			}

		}

		// Restore the flipper animations
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.flipper_slide_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.flipper_slide_out));

		// Re-applied on every resume so a purchase made elsewhere hides the ad panel.
		if (adRemovalHelper.hasRemovedAds()) {
			onAdRemoval();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (moPubView != null) {
			moPubView.destroy();
		}

		if (mInterstitial != null) {
			mInterstitial.destroy();
		}

		if (correctSound != null) {
			correctSound.release();
		}

		// Close the database connection
		db.close();
		if (mServiceConn != null) {
			unbindService(mServiceConn);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The ordinal is saved, so reordering State changes how existing saved states are read
		// back.
		outState.putInt(KEY_ACTIVITY_STATE, activityState.ordinal());
		outState.putInt(KEY_CHALLENGE_COUNTER, challengeCounter);
		currentChallenge.saveState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState.containsKey(KEY_ACTIVITY_STATE)) {
			activityState = State.values()[savedInstanceState.getInt(KEY_ACTIVITY_STATE)];
			currentChallenge = WordChallenge.fromInstanceState(savedInstanceState, db, currentPictureSource());
			challengeCounter = savedInstanceState.getInt(KEY_CHALLENGE_COUNTER);
		} else {
			activityState = State.ShowChallenge;
		}
	}

	/**
	 * Retrieves the currently selected picture source (config)
	 * 
	 * @return PictureSource
	 */
	private PictureSource currentPictureSource() {
		// valueOf throws IllegalArgumentException if the stored string is not a PictureSource
		// name. It defaults to Local when the preference is unset.
		return PictureSource.valueOf(prefs.getString(getString(R.string.settings_picture_source_key),
				PictureSource.Local.name()));
	}

	/**
	 * Prepares the next challenge
	 */
	protected void showNextChallenge() {
		// The counter is incremented before the check. See the field for the resulting schedule.
		challengeCounter++;

		// Show the nag screen once, otherwise an interstitial every 12th challenge
		if (!hasSeenNagScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
				&& challengeManager.getExposure() > 0.2) {
			startActivityForResult(new Intent(this, HelpUsActivity.class), REQUEST_CODE_SHOW_HELP_US);
			hasSeenNagScreen = true;
			prefs.edit().putBoolean(KEY_HAS_SEEN_NAG_SCREEN, true).commit();
		} else if (!adRemovalHelper.hasRemovedAds() && challengeCounter % ConfigurationHelper.INTERSTITIAL_INTERVAL == 0) {
			showInterstitial();
		}
		// This is set before the challenge is drawn, so onSaveInstanceState records the right
		// screen.
		activityState = State.ShowChallenge;

		PictureSource ps = currentPictureSource();
		currentChallenge = challengeManager.getNextChallenge(ps);
		trackView(ps, currentChallenge.getType());

		showCurrentChallenge();

		// Picture-choice challenges are pronounced when shown. Other types are pronounced on the
		// correct screen in showCorrect. The online check keeps automatic playback from raising
		// the not-connected dialog.
		if (currentChallenge.getType() == ChallengeType.ChoosePicture && ConfigurationHelper.automaticallyPronounce()
				&& NetworkHelper.isOnline(this)) {

			// automatic pronunciation by invocation
			pronounceCurrentChallenge(true);
		}
	}

	private void showInterstitial() {
		mInterstitial = new MoPubInterstitial(this, getString(R.string.interstitial_ad_unit_id));
		mInterstitial.setInterstitialAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialLoaded(MoPubInterstitial interstitial) {
				// The ad is only shown when the SDK reports it ready.
				if (interstitial.isReady()) {
					mInterstitial.show();
				}
			}

			@Override
			public void onInterstitialShown(MoPubInterstitial interstitial) {
				// destroy it after it's shown
				if (mInterstitial != null) {
					mInterstitial.destroy();
				}
			}

			@Override
			public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
				// if interstitial failed to load, destroy it
				if (mInterstitial != null) {
					mInterstitial.destroy();
				}
			}

			@Override
			public void onInterstitialDismissed(MoPubInterstitial interstitial) {
				// destroy interstitial if dismissed
				if (mInterstitial != null) {
					mInterstitial.destroy();
				}
			}

			@Override
			public void onInterstitialClicked(MoPubInterstitial interstitial) {
				// do nothing when clicked
			}
		});

		mInterstitial.load();
	}

	/**
	 * Displays the current challenge
	 */
	protected void showCurrentChallenge() {
		// Update the exposure / performance progress display
		pbExposure.setProgress((int) Math.round(challengeManager.getExposure() * 100.0));
		pbPerformance.setProgress((int) Math.round(challengeManager.getPerformance() * 100.0));

		// Update the display
		challengeView.displayChallenge(currentChallenge);
	}

	/**
	 * Registers a correct or incorrect guess in the database
	 * 
	 * @param correct
	 *            Whether the guess matched the word or not
	 */
	protected void registerGuess(final Word wordToGuess, final boolean correct) {
		// The database write runs off the UI thread, and nothing waits for it to finish.
		new Thread(new Runnable() {
			public void run() {
				Log.d("GUESSED", wordToGuess.getKeyword() + ": " + correct);
				challengeManager.registerGuess(wordToGuess, correct);
			}
		}).start();
	}

	/**
	 * Displays the "correct" (green) screen
	 */
	protected void showCorrect() {
		// Child 1 is the correct screen added in onCreate.
		View viewCorrect = flipper.getChildAt(1);
		ChallengeView.setupTopBar(viewCorrect, currentChallenge.getWordToGuess());

		// Set up the second screen
		flipper.setDisplayedChild(1);
		TextView textView = (TextView) findViewById(R.id.textViewWordCorrect);
		textView.setText(currentChallenge.getWordToGuess().getLocalWord());
		AnswerImageButton imageView = (AnswerImageButton) findViewById(R.id.imageButtonCorrect);
		imageView.setImageDrawable(currentChallenge.getWordToGuess().getImage(this));

		if (ConfigurationHelper.automaticallyPronounce()
				&& currentChallenge.getType() != ChallengeType.ChoosePicture) {

			// automatic pronunciation by invocation
			pronounceCurrentChallenge(true);
		}
	}

	public void onChallengeEvent(WordChallenge question, boolean correctGuess, boolean showCorrectScreen) {
		// Register the guess in the database
		if (correctGuess) {
			// Play a sound (only if the sound setting is turned on)
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
					&& prefs.getBoolean(getString(R.string.key_settings_sound_right_answer), false)) {
				correctSound.start();
			}
			// It counts as correct only if no wrong guess was made earlier in this challenge.
			registerGuess(currentChallenge.getWordToGuess(), !currentChallenge.hasWrongGuess());
		} else {
			// Vibrate only if the setting is on
			if (prefs.getBoolean(getString(R.string.key_settings_vibrate_wrong_answer), true)) {
				// A wrong answer vibrates for 100 ms.
				vibrator.vibrate(100);
			}
			// A wrong tap only hides its answer, but a skip moves on and counts as a wrong guess.
			if (showCorrectScreen) {
				registerGuess(currentChallenge.getWordToGuess(), false);
			}
		}
		// Show the correct screen
		if (showCorrectScreen) {
			activityState = State.ShowCorrect;
			showCorrect();
		}
	}

	/**
	 * Pronounces the word of the current challenge
	 * 
	 * @param automaticallyTriggered
	 *            Whether the pronunciation event was automatically triggered or manually
	 */
	private void pronounceCurrentChallenge(boolean automaticallyTriggered) {
		if (NetworkHelper.isOnline(this)) {
			try {
				Map<String, String> flurryParams = new HashMap<String, String>();
				flurryParams.put("Automatically_Triggered", String.valueOf(automaticallyTriggered));
				FlurryAgent.logEvent("Pronounce_Word", flurryParams);
				// Busy, no-network and not-initialized errors are logged and swallowed.
				VoiceHelper.pronounce(currentChallenge.getWordToGuess().getForeignWord());
			} catch (Exception e) {
				Log.e("pronounceCurrentChallenge", Log.getStackTraceString(e));
			}
		} else {
			showNotConnectedDialog();
		}
	}

	private void showNotConnectedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder.create();
		dialog.setMessage(getString(R.string.text_not_connected));
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
		dialog.show();
	}

	/**
	 * Starts the speech recognition system. If iSpeech recognition is configured, it is used. Otherwise, the Android
	 * speech recognition intent is used.
	 */
	@SuppressLint("InlinedApi")
	protected void listenToAnswer() {
		// The recognizer is non-null only when the iSpeech provider was configured in onCreate.
		if (recognizer != null) {
			if (NetworkHelper.isOnline(this)) {
				try {
					recognizer.startRecord(new SpeechRecognizerEvent() {
						public void onRecordingComplete() {
							// Do nothing
						}

						public void onRecognitionComplete(SpeechResult result) {
							if (result != null) {
								Log.d("SpeechRecognizer", "Result: " + result.getText() + "\n\nconfidence: "
										+ result.getConfidence());
								challengeView.setInputText(result.getText());
							}
						}

						public void onRecordingCancelled() {
							// Do nothing
						}

						public void onError(Exception e) {
							e.printStackTrace();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showNotConnectedDialog();
			}
		} else {
			// Use Google Voice Recognition
			Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(
					RecognizerIntent.EXTRA_LANGUAGE, getString(R.string.target_locale));
			// The calling package extra is only added on Froyo or later.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
				voiceIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
			}
			startActivityForResult(voiceIntent, REQUEST_CODE_SPEECH_INPUT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SPEECH_INPUT && resultCode == RESULT_OK) {
			ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// Show the most likely word
			String topSpeechResult = "";
			if (thingsYouSaid.size() > 0) {
				topSpeechResult = thingsYouSaid.get(0);
			}
			for (int i = 0; i < thingsYouSaid.size(); i++) {
				Log.d("SPEECH", thingsYouSaid.get(i) + ": ");
			}

			// If homophones are enabled, check all options. Otherwise, just input the top result
			if (ConfigurationHelper.hasHomophones()) {
				challengeView.handleAnswers(thingsYouSaid);
			} else {
				challengeView.setInputText(topSpeechResult);
			}
		} else if (requestCode == REQUEST_CODE_PURCHASE_REMOVE_ADS && resultCode == RESULT_OK) {
			adRemovalHelper.processPurchaseResult(data, this);
		} else if (requestCode == REQUEST_CODE_SHOW_PREFERENCES || requestCode == REQUEST_CODE_SHOW_HELP_US) {
			if (adRemovalHelper.hasRemovedAds()) {
				onAdRemoval();
			}
		}
	}

	protected void trackView(PictureSource ps, ChallengeType type) {
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("Picture_Source", ps.toString());
		flurryParams.put("Challenge_Type", type.toString());
		FlurryAgent.logEvent("Challenge_Shown", flurryParams);
		FlurryAgent.onPageView();
	}

	/**
	 * This only hides the panel. The banner view itself is destroyed in onDestroy.
	 */
	public void onAdRemoval() {
		if (adPanel != null) {
			adPanel.setVisibility(View.GONE);
		}
	}
}
