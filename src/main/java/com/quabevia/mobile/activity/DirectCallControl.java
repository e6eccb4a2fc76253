/*
 * Runs one outgoing call for the call wait screen, from dialing to teardown. start wires the
 * views, subscribes to StatusCodeData events, saves and raises stream volumes, and dials with a
 * 15-second timeout posted to CallTimeoutHandler. onCallStateEvent moves callState through
 * ringing, connected and ended, cancels that timeout and drives the chronometer. The helper
 * listener classes read and write the package-visible fields to react to taps, sensor readings and
 * animation ends. Any end of the call animates the controls away; release then restores audio,
 * drops the subscription and clears activity.
 */
package com.quabevia.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.SipPrefs;
import com.quabevia.mobile.app.SipManager;
import com.quabevia.mobile.data.CountData;
import com.quabevia.mobile.data.StatusCodeData;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytsip.sytsua.sytsua;

/**
 * Drives a direct call shown in the call wait screen: dials the number,
 * reacts to call state events and handles the in-call controls.
 */
public class DirectCallControl implements View.OnClickListener, Subscriber {

	private static final String TAG = "DirectCallControl";

	/**
	 * CallTimeoutHandler compares callState against the literal 13, so STATE_USER_HANGUP must keep
	 * that value.
	 */
	private static final int STATE_IDLE = 10;
	private static final int STATE_ERROR = 11;
	private static final int STATE_USER_HANGUP = 13;
	private static final int STATE_LOCAL_HANGUP = 16;

	private static final int STATE_RINGING = 18;
	private static final int STATE_CONNECTED = 19;
	private static final int STATE_ENDED = 20;

	/**
	 * This shares the value 18 with STATE_RINGING, but it is only a Handler what-code, and
	 * CallTimeoutHandler matches it literally.
	 */
	private static final int MSG_TIMEOUT = 18;

	/**
	 * Used as both the notification id and the PendingIntent request code, so
	 * cancelCallNotification removes what showCallNotification posted.
	 */
	private static final int NOTIFY_ID = 98259;

	/**
	 * The start time of the call.
	 */
	private long callStartTime;

	/**
	 * Call mode stored with the call record.
	 */
	private int callMode;

	/**
	 * The order matches the dial key ids in initViews, whose loop index becomes each key's tag.
	 */
	static final char[] DTMF_KEYS = { '1', '2', '3', '4', '5', '6',
			'7', '8', '9', '0', '*', '#' };
	/**
	 * Indexed by a key's position in DTMF_KEYS.
	 */
	static final int[] DTMF_TONES = new int[12];
	static {
		// Each entry is the ToneGenerator DTMF tone for the key at the same index. Digits map to
		// their own value, so '0' at index 9 gives 0, while '*' and '#' take 10 and 11, the star
		// and pound tones.
		DTMF_TONES[0] = 1;
		DTMF_TONES[1] = 2;
		DTMF_TONES[2] = 3;
		DTMF_TONES[3] = 4;
		DTMF_TONES[4] = 5;
		DTMF_TONES[5] = 6;
		DTMF_TONES[6] = 7;
		DTMF_TONES[7] = 8;
		DTMF_TONES[8] = 9;
		DTMF_TONES[9] = 0;
		DTMF_TONES[10] = 10;
		DTMF_TONES[11] = 11;
	}

	/**
	 * Current call state, one of the STATE_ constants.
	 */
	int callState;

	/**
	 * The duration of time when the call is connected.
	 */
	int durationSeconds;

	/**
	 * Read-only display of the digits sent; it is cleared when the keypad closes.
	 */
	EditText dtmfInput;

	/**
	 * Overlay that ProximitySensorListener shows while the sensor reports zero distance.
	 */
	View blackScreen;

	private AudioManager audioManager;
	/**
	 * DtmfKeyClickListener creates this on the first tone and reuses it afterwards.
	 */
	ToneGenerator toneGenerator;
	/**
	 * Carries only MSG_TIMEOUT, posted with a delay by startTimeout or at once by the line button.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new CallTimeoutHandler(this);
	private View.OnClickListener keyClickListener = new DtmfKeyClickListener(this);

	private Chronometer callTimer;
	private View userIconLayout;
	private View keyboardLayout;
	TextView speakerButton;
	TextView keypadButton;
	TextView muteButton;
	private TextView hangupButton;
	private TextView lineButton;
	/**
	 * True only while the connected-call chronometer is shown, so showCallControls fades the timer
	 * only in that case.
	 */
	private boolean timerVisible = false;
	/**
	 * The voice-call level that onVolumeKey steps from; it is first read after setCallVolumes has
	 * raised the streams.
	 */
	private int currentVolume;

	private SensorManager sensorManager;
	SensorEventListener proximityListener = new ProximitySensorListener(this);
	private Sensor proximitySensor;

	CallWaitActivity activity;

	/**
	 * Stream levels and audio mode captured by saveVolumes before the call raises them;
	 * setCallVolumes(false) writes them back.
	 */
	private int savedMusicVolume;
	private int savedVoiceVolume;
	private int savedSystemVolume;
	private int savedRingVolume;
	private int savedAudioMode;
	/**
	 * Rx level captured before the first mute. 0 means there is nothing to restore, and release
	 * writes it back only when it is nonzero.
	 */
	private int savedRxLevel;

	private MediaPlayer mediaPlayer;

	/**
	 * AnimationEndListener sets this when the slide-out ends; once both this and muteHidden are
	 * true, the keypad button scales out.
	 */
	boolean speakerHidden;

	boolean muteHidden;

	/**
	 * Per-code error texts from the dial-message preference, keyed as c followed by the status
	 * code.
	 */
	private JSONObject callInfo;

	// set once the call has been hung up locally
	private boolean hungUp;

	@Override
	public void onEvent(Object data) {
		// start subscribes only for StatusCodeData, but onCallStateEvent still checks the type
		// before using it.
		onCallStateEvent((com.quabevia.mobile.data.base.LegacyData) data);
	}

	/**
	 * Initiate a call.
	 * 
	 * @param activity
	 *            The screen showing the call.
	 */
	public void start(CallWaitActivity activity) {
		// Stored first because initViews and every later helper reach views and services through
		// it.
		this.activity = activity;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initViews();

		// Subscribed before dialing so events raised by the call reach onEvent; release
		// unsubscribes.
		NotificationCenter.defaultCenter().subscriber(StatusCodeData.class, this);
		
		// The proximity sensor is used only when the black-screen preference is on. Otherwise
		// sensorManager stays null, which release checks.
		if(OtherPrefs.isBlackScreen(activity)){
			sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		}

		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Saving must come before raising, or release would restore the raised levels.
		saveVolumes();
		setCallVolumes(true);

		audioManager.setSpeakerphoneOn(false);
		// Rx starts at 1, the same value the unmute path writes.
		sytsua.sytUaSetRx(1);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

		// Error texts are loaded before dialing, since a failure event can arrive as soon as
		// startCall runs.
		loadCallInfo();
		startCall();

	}

	private void initViews() {
		callTimer = (Chronometer) activity.findViewById(R.id.chronometer);
		// Base 0 marks the call as not yet connected. Later code treats getBase() > 0 as proof
		// that event 201 set a real start time.
		callTimer.setBase(0);

		blackScreen = activity.findViewById(R.id.v_screen_black);
		dtmfInput = (EditText) activity.findViewById(R.id.et_dtmf);
		dtmfInput.setCursorVisible(false);
		// Input type 0 keeps the soft keyboard from opening, so digits come only from the key
		// listener.
		dtmfInput.setInputType(0);
		int[] keyIds = new int[] { R.id.iv_dial_1, R.id.iv_dial_2, R.id.iv_dial_3, R.id.iv_dial_4, R.id.iv_dial_5, R.id.iv_dial_6, R.id.iv_dial_7, R.id.iv_dial_8,
				R.id.iv_dial_9, R.id.iv_dial_0, R.id.iv_dial_xing, R.id.iv_dial_jing, };
		View child;
		for (int i = 0; i < keyIds.length; i++) {
			child = activity.findViewById(keyIds[i]);
			child.setOnClickListener(keyClickListener);
			// DtmfKeyClickListener parses this tag to index DTMF_KEYS and DTMF_TONES, so keyIds
			// must keep the same order.
			child.setTag(i);
		}
		activity.findViewById(R.id.ll_smk).setVisibility(View.VISIBLE);
		speakerButton = (TextView) activity.findViewById(R.id.tv_call_speaker);
		keypadButton = (TextView) activity.findViewById(R.id.tv_call_keypad);
		muteButton = (TextView) activity.findViewById(R.id.tv_call_mute);
		speakerButton.setOnClickListener(this);
		keypadButton.setOnClickListener(this);
		muteButton.setOnClickListener(this);
		hangupButton = (TextView) activity.findViewById(R.id.tv_call_hangup);

		lineButton = (TextView) activity.findViewById(R.id.tv_call_line);
		lineButton.setVisibility(View.VISIBLE);
		lineButton.setOnClickListener(this);

		keyboardLayout = activity.findViewById(R.id.ll_keyboard_layout);
		userIconLayout = activity.findViewById(R.id.ll_usericon_layout);
	}

	private void loadCallInfo() {
		String info = OtherPrefs.getDialMsg(activity);
		// An empty preference or invalid JSON leaves callInfo null, and getErrorText then falls
		// back to the generic text.
		if (!TextUtils.isEmpty(info)) {
			try {
				callInfo = new JSONObject(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private String getErrorText(int code) {
		// For code 404 the lookup key is c404. A missing or JSON-null entry, or a read error,
		// gives the dial_msg_no string instead.
		if (callInfo != null && !callInfo.isNull("c" + code)) {
			try {
				return callInfo.getString("c" + code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return activity.getString(R.string.dial_msg_no);
	}

	private void startCall() {
		// The display preference chooses which SIP prefix is put in front of the number.
		String prefix = OtherPrefs.isDisplay(activity) ? SipPrefs.getPrefixDisplay(activity) : SipPrefs.getPrefixHide(activity);
		callStartTime = System.currentTimeMillis();
		callMode = 2;
		callState = STATE_IDLE;
		SipManager.makeCall(prefix + activity.number);
		// Events 200, 201 and 202 cancel this 15-second timeout; if none of them arrives,
		// CallTimeoutHandler tears the call down.
		startTimeout();
		AnalyticsEvents.onEvent("decall2");
		NotificationCenter.defaultCenter().publish(new CountData());
	}

	private void releaseMediaPlayer() {
		try {
			// Stops and frees the player only while it is playing or looping, and ignores any
			// exception from doing so.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Hung up the call.
	 */
	public void hangUp() {
		// The flag turns repeat calls into no-ops. It also lets release skip a second
		// SipManager.hangUp and keeps event 200 from replaying the exit animation.
		if (!hungUp) {
			hungUp = true;
			callState = STATE_LOCAL_HANGUP;
			SipManager.hangUp();
			showCallControls();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Each view's tag holds the time of its last accepted click, and a tap within 500 ms
			// of it is dropped. For example, with taps at 1000 and 1400 ms only the first counts.
			Object tag = v.getTag();
			if (tag != null) {
				long time = System.currentTimeMillis() - Long.parseLong(String.valueOf(tag));
				if (time < 500) {
					return;
				}
			}
			v.setTag(System.currentTimeMillis());

			switch (v.getId()) {
			case R.id.tv_call_speaker:
				// The selected state mirrors whether the speakerphone is on.
				v.setSelected(!v.isSelected());
				audioManager.setSpeakerphoneOn(v.isSelected());
				break;
			case R.id.tv_call_mute:
				v.setSelected(!v.isSelected());
				try {
					// Captured once, before the first mute, so release can put the level back.
					if (savedRxLevel == 0) {// keep the original rx level for restoring it later
						savedRxLevel = sytsua.sytUaGetRxLevel();
						NLog.d("test", "-----------rx=%s", savedRxLevel);
					}

					if (v.isSelected()) { // muted
						sytsua.sytUaSetRx(0);
					} else { // unmute
						// When unmute returns 0, the saved level is cleared so release will not
						// write it again.
						int r = sytsua.sytUaSetRx(1);
						if (r == 0) {
							savedRxLevel = 0;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.tv_call_keypad:
				v.setSelected(!v.isSelected());
				if (v.isSelected()) {
					keyboardLayout.setVisibility(View.VISIBLE);
					userIconLayout.setVisibility(View.GONE);
				} else {
					// Closing the keypad clears the typed digits and swaps the avatar area back
					// in.
					dtmfInput.setText("");
					userIconLayout.setVisibility(View.VISIBLE);
					keyboardLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.tv_call_line:
				v.setVisibility(View.GONE);
				activity.findViewById(R.id.ll_smk).setVisibility(View.GONE);
				// 不提示，直接挂断
				callState = STATE_USER_HANGUP;
				// The timeout message is sent at once rather than delayed. CallTimeoutHandler sees
				// state 13 and saves or releases; this path does not run showCallControls.
				handler.sendEmptyMessage(MSG_TIMEOUT);
				SipManager.hangUp();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPauseCall() {
	}

	protected void onResumeCall() {

	}

	/**
	 * Posts the ongoing-call notification when the screen stops while the call is idle, ringing or
	 * connected; ended and error states get none.
	 */
	protected void onStopCall() {
		if (callState == STATE_IDLE || callState == STATE_RINGING || callState == STATE_CONNECTED) {
			showCallNotification();
		}
	}

	/**
	 * Animates the call screen views and buttons out.
	 */
	private void showCallControls() {
		// Speaker and mute then slide toward the keypad button, and their end listener scales the
		// keypad out once both have finished.
		activity.wave2.setVisibility(View.GONE);
		activity.wave3.setVisibility(View.GONE);
		animateScaleOut(activity.wave1);

		// hide nameText,phoneText,avatar
		fadeOut(activity.nameText, 500);
		fadeOut(activity.phoneText, 500);
		// The timer fades only if the connected event made it visible.
		if (timerVisible) {
			fadeOut(callTimer, 500);
		}
		animateScaleOut(activity.avatar);
		animateScaleOut(activity.wave1);

		// hide speaker, mute , keypad
		animateToKeypad(speakerButton);
		animateToKeypad(muteButton);

		// hide line and hangup buttons
		fadeOut(lineButton, 1000);
		fadeOut(hangupButton, 1000);

	}

	private void animateToKeypad(TextView v) {
		int[] startLoc = new int[2];
		keypadButton.getLocationInWindow(startLoc);
		int[] endLoc = new int[2];
		v.getLocationInWindow(endLoc);

		AnimationSet animSet = new AnimationSet(true);
		// The x offset is the keypad's x minus v's x: with the keypad at 300 and v at 100, the
		// view moves 200 pixels right. The y position does not change.
		TranslateAnimation move = new TranslateAnimation(0, startLoc[0] - endLoc[0], 0, 0);
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		animSet.addAnimation(move);
		animSet.addAnimation(alpha);
		animSet.setDuration(500);
		animSet.setRepeatCount(0);
		animSet.setRepeatMode(Animation.REVERSE);
		v.startAnimation(animSet);
		// The end listener hides v and marks it hidden on this control; after both buttons are
		// hidden, it scales the keypad out.
		animSet.setAnimationListener(new AnimationEndListener(this, v));
	}

	void animateScaleOut(View v) {
		AnimationSet animationSet = new AnimationSet(true);

		// Over 500 ms, the view shrinks from full size to zero about its own center (0.5 of its
		// width and height) while fading out.
		ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		animationSet.addAnimation(scale);
		animationSet.addAnimation(alpha);
		animationSet.setDuration(500);
		v.startAnimation(animationSet);
		animationSet.setAnimationListener(new ScaleOutEndListener(this, v));
	}

	private void fadeOut(View v, int duration) {
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(duration);
		v.startAnimation(alpha);
		alpha.setAnimationListener(new FadeOutEndListener(this, v));
	}

	protected void saveCallRecord() {
		NLog.d(TAG, "------------direct_onDestroy");
		try {
			// If event 200 never filled durationSeconds but the chronometer was started, the
			// duration is derived here the same way. A base 65.5 s in the past gives 65 - 1 = 64.
			if (durationSeconds == 0 && callTimer.getBase() > 0) {
				int delta = (int) ((SystemClock.elapsedRealtime() - callTimer.getBase()) / 1000);
				durationSeconds = delta - 1;
			}

			// The contact name falls back to an empty string; duration and mode are stored as
			// strings.
			com.quabevia.mobile.app.CallLogManager.getInstance().insertCall(activity.number, activity.contact == null ? "" : activity.contact.displayName, callStartTime,
					durationSeconds + "", callMode + "");

			// release clears activity, so everything that needs it happens before this call.
			release();

			// Only a call that lasted clears the cached moneyInfo.
			if (durationSeconds > 0) {
				OtherPrefs.moneyInfo = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void release() {
		// cancelCallNotification reads activity, so these steps run before activity is cleared at
		// the end.
		cancelTimeout();
		cancelCallNotification();
		if (savedRxLevel != 0) {
			sytsua.sytUaSetRx(savedRxLevel);
		}

		releaseMediaPlayer();
		if (sensorManager != null && proximityListener != null) {
			sensorManager.unregisterListener(proximityListener);
		}
		if (audioManager != null) {
			audioManager.setSpeakerphoneOn(false);
			setCallVolumes(false);
			// Nulling audioManager makes a later release skip the audio restore.
			audioManager = null;
		}
		NotificationCenter.defaultCenter().unsubscribe(StatusCodeData.class, this);
		// A call that was not already hung up locally is hung up here.
		if (!hungUp) {
			SipManager.hangUp();
		}
		activity = null;
	}

	public boolean onVolumeKey(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Steps the voice-call stream up or down from currentVolume and shows the system
			// volume UI. It then re-reads the level so currentVolume follows what the system
			// holds. Returns true for any key code.
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume + 1, AudioManager.FLAG_SHOW_UI);
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume - 1, AudioManager.FLAG_SHOW_UI);
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			break;
		}

		return true;
	}

	/**
	 * Handles call state events: 200 call ended, 201 connected, 202 ringing,
	 * 205 call setup errors.
	 */
	public void onCallStateEvent(com.quabevia.mobile.data.base.LegacyData data) {

		if (data instanceof StatusCodeData) {
			StatusCodeData callEvent = (StatusCodeData) data;
			NLog.d(TAG, "CallStateEvent eventCode=%1$s; result=%2$s", callEvent.value, callEvent.defaultCode);
			int eventCode = callEvent.value;
			switch (eventCode) {
			case 200:
				cancelTimeout();
				String errorText;
				// defaultCode / 100 == 2 picks out 2xx codes. 200 gives 2 and counts as a normal
				// end, while 486 gives 4 and shows the per-code text from getErrorText.
				if (callEvent.defaultCode / 100 == 2) {// 成功呼叫的结束
					// A local hang-up shows call_end; any other 2xx end shows caller_hangup.
					if (callState == STATE_LOCAL_HANGUP) {
						errorText = activity.getString(R.string.call_end);
					} else {
						errorText = activity.getString(R.string.caller_hangup);
					}
				} else {// 请求失败的情况
					errorText = getErrorText(callEvent.defaultCode);
				}
				activity.setStatusText(errorText);
				callState = STATE_ENDED;
				callTimer.stop();
				timerVisible = false;

				if (!hungUp) {
					showCallControls();
				}

				// A positive base means event 201 started the timer: 65.5 s since the base gives
				// delta 65 and durationSeconds 64. Otherwise the earlier value is kept.
				if (callTimer.getBase() > 0) {
					int delta = (int) ((SystemClock.elapsedRealtime() - callTimer.getBase()) / 1000);
					durationSeconds = delta - 1;
				}
				// bucket the call duration for the statistics event
				int level = 0;
				// Under 60 s gives 1, under 300 gives 5, under 600 gives 10, under 1200 gives 20,
				// and anything longer gives 0. The 64 s call above lands in 5.
				if (durationSeconds < 60) {
					level = 1;
				} else if (durationSeconds < 5 * 60) {
					level = 5;
				} else if (durationSeconds < 10 * 60) {
					level = 10;
				} else if (durationSeconds < 20 * 60) {
					level = 20;
				} else {
					level = 0;
				}
				AnalyticsEvents.onEventWithValue("decall5", callEvent.defaultCode + "(" + level + ")");

				break;
			case 201:
				callState = STATE_CONNECTED;
				// Mode 3 is rewritten to 1 once the call connects.
				if (callMode == 3) {
					callMode = 1;
				}
				activity.showSuccessStatus(R.string.call_success);

				// Connecting cancels the dial timeout. The chronometer then starts from now, which
				// gives getBase() the positive value later used for the duration.
				cancelTimeout();
				callTimer.setBase(SystemClock.elapsedRealtime());
				callTimer.setVisibility(View.VISIBLE);
				timerVisible = true;
				callTimer.start();
				AnalyticsEvents.onEvent("decall4");
				break;
			case 202:
				callState = STATE_RINGING;
				activity.showSuccessStatus(R.string.call_ring);
				// Ringing also cancels the timeout, so a ringing call is not cut off by it.
				cancelTimeout();
				AnalyticsEvents.onEvent("decall3");
				break;
			case 205:
				// Codes 100 and 101 and any other nonzero code each show their own message and
				// animate the controls away; 0 changes nothing. The dial timeout stays pending in
				// every case.
				if (callEvent.defaultCode == 100) {
					callState = STATE_ERROR;
					activity.showSuccessStatus(R.string.call_service_null);
					showCallControls();
				} else if (callEvent.defaultCode == 101) {
					callState = STATE_ERROR;
					activity.showSuccessStatus(R.string.call_exception);
					showCallControls();
				} else if (callEvent.defaultCode != 0) {
					callState = STATE_ERROR;
					activity.showSuccessStatus(R.string.call_so_exception);
					showCallControls();
				}
				break;
			}
		}

	}

	private void startTimeout() {
		handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 15000);
	}

	private void cancelTimeout() {
		// Removes any pending timeout message and does nothing if none is queued.
		handler.removeMessages(MSG_TIMEOUT);
	}

	public boolean isRinging() {
		return callState == STATE_RINGING;
	}

	private void showCallNotification() {
		// Create a status bar notification
		Notification notification = new Notification(R.drawable.icon, null, System.currentTimeMillis());

		// The PendingIntent to launch our activity if the user selects this
		// notification. Note that we pass
		// the FLAG_ACTIVITY_SINGLE_TOP flag so that if our activity is running,
		// it will not be relaunched simply
		// because the notification was selected.
		// A PendingIntent will be fired when the notification is clicked. The
		// FLAG_UPDATE_CURRENT flag specifies
		// that if the described PendingIntent already exists, then keep it but
		// replace its extra data with what is in this new Intent.

		notification.flags |= Notification.FLAG_NO_CLEAR;

		Intent intent = new Intent(activity, CallWaitActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(activity, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The title is the contact's display name, or the raw number when no contact is known.
		notification.setLatestEventInfo(activity, activity.contact == null ? activity.number : activity.contact.displayName, activity.getString(R.string.notify_calling),
				contentIntent);

		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing NOTIFY_ID replaces an earlier call notification instead of adding another.
		notificationManager.notify(NOTIFY_ID, notification);
	}

	private void cancelCallNotification() {
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFY_ID);
	}

	/**
	 * Must run before setCallVolumes(true); these are the values setCallVolumes(false) writes
	 * back.
	 */
	private void saveVolumes() {
		savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		savedVoiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		savedSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		savedAudioMode = audioManager.getMode();
	}

	/**
	 * With incall true, each of the four streams goes to its maximum and the mode to normal, with
	 * flag 0 so no volume UI shows. With false, the saved levels and mode are written back.
	 */
	private void setCallVolumes(boolean incall) {
		if (incall) {
			int musicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int voiceVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			int systemVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
			int ringVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, voiceVolume, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, systemVolume, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVoiceVolume, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, savedSystemVolume, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);
			audioManager.setMode(savedAudioMode);
		}
	}
}
