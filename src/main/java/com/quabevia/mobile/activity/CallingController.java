/*
 * Runs one callback call from the wait screen. attach sends the dial request and writes the call
 * log entry; on a code-0 reply DialCallback stores the call id, switches to the recall view,
 * subscribes this controller to TypeData events, schedules message 101 and may play the ringtone.
 * A TypeData value of 200 shows the call screen and closes the activity, and hangUp ends the call
 * through the server when a call id exists. destroyCall clears the activity reference that the
 * callbacks check.
 */
package com.quabevia.mobile.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.CallLogManager;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.data.TypeData;
import com.quabevia.mobile.protocol.DialProtocol;
import com.quabevia.mobile.protocol.HangupProtocol;
import com.quabevia.mobile.util.LocationUtil;
import com.quabevia.mobile.view.CallScreen;

import java.io.IOException;

public class CallingController implements Subscriber {

    private static final String TAG = "CallingControl";

    CallWaitActivity activity;
    TextView stateText;
    Handler handler;

    AlphaAnimation[] stateAnimations;
    View[] stateViews;

    /**
     * Set only by DialCallback on a successful dial; hangUp uses its emptiness to choose between a
     * server hang-up and finishing directly.
     */
    String callId;

    private MediaPlayer player;
    /**
     * Set by pauseCall and never cleared here; once set, playRingtone does nothing and resumeCall
     * finishes the activity.
     */
    private boolean paused;

    public void attach(CallWaitActivity activity) {
        this.activity = activity;
        stateText = (TextView) activity.findViewById(R.id.tv_call_state);
        sendDialRequest();
        showCallerName();
    }

    private void showCallerName() {
        // Logs the contact's display phone and name when a contact was chosen, otherwise the raw
        // number with an empty name.
        if (this.activity.contact != null) {
            CallLogManager.getInstance().insertRecord(activity.contact.displayPhone, this.activity.contact.displayName);
        } else {
            CallLogManager.getInstance().insertRecord(this.activity.number, "");
        }
    }


    /**
     * 发送拨打请求
     */
    private void sendDialRequest() {
        AnalyticsEvents.onEventSimple("recall");
        DialProtocol protocol = new DialProtocol(UserPrefs.getUid(activity),
                UserPrefs.getPassword(activity), this.activity.number, OtherPrefs.isDisplay(activity), OtherPrefs.isFast(activity), LocationUtil.getLocationString(),
                new DialCallback(this));
        protocol.send();
    }

    public void hangUp() {
        AnalyticsEvents.onEventSimple("recallhu");
        // Without a call id the server is not contacted: the screen closes and the analytics event
        // ends as nocallid.
        if (!TextUtils.isEmpty(callId)) {
            new HangupProtocol(callId, new HangupCallback(this)).send();
        } else {
            activity.finish();
            AnalyticsEvents.endEvent("recallhu", "nocallid");
        }
    }

    @SuppressLint("HandlerLeak")
    private void startStateAnimations() {
        // Created only here, so before a successful dial handler is null, which is why pauseCall
        // and destroyCall check it.
        handler = new AnimationHandler(this);

        int[] stateIds = { R.id.tv_call_state1, R.id.tv_call_state2, R.id.tv_call_state3, R.id.tv_call_state4 };
        stateViews = new View[stateIds.length];
        stateAnimations = new AlphaAnimation[stateIds.length];
        for (int i = 0; i < stateIds.length; i++) {
            stateViews[i] = activity.findViewById(stateIds[i]);
            AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
            animation.setDuration(400);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            stateAnimations[i] = animation;
            // Posts one message per label whose what is its index i, delayed 200 + 100·i ms: 200,
            // 300, 400 and 500 ms for the four labels.
            handler.sendEmptyMessageDelayed(i, 200 + 100 * i);
        }
    }

    final void switchToRecallView() {
        View decallView = activity.findViewById(R.id.decallview);
        decallView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.translucent_exit));
        decallView.setVisibility(View.GONE);
        View recallView = activity.findViewById(R.id.recallview);
        recallView.setVisibility(View.VISIBLE);
        recallView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.translucent_enter));
        startStateAnimations();
    }

    @Override
    public void onEvent(Object data) {
        handlePhoneState((TypeData) data);
    }

    final void playRingtone() {
        try {
            // Plays only when the media preference is on and the call has not been paused; any
            // exception, including one from MediaPlayer.create, is swallowed.
            if (OtherPrefs.isMedia(activity) && !paused) {
                player = MediaPlayer.create(activity, R.raw.ring);
                player.setLooping(false);
                try {
                    player.prepare();
                } catch (IllegalStateException e) {

                } catch (IOException e) {
                    e.printStackTrace();
                }
                player.start();
            }
        } catch (Exception e) {
        }
    }

    private void stopRingtone() {
        try {
            if (player != null && (player.isPlaying() || player.isLooping())) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    public void pauseCall() {
        NLog.d(TAG, "onPause");
        paused = true;
        stopRingtone();
        if (handler != null) {
            handler.removeMessages(101);
        }
    }

    public void resumeCall() {
        NLog.d(TAG, "onResume");
        // Returning to an activity that was paused during the call closes it instead of resuming.
        if (paused) {
            activity.finish();
        }
    }

    public void destroyCall() {
        NLog.d(TAG, "onDestroy");
        stopRingtone();
        if (handler != null) {
            handler.removeMessages(101);
        }
        // Unsubscribing and nulling the activity make later network callbacks see null and stop
        // touching the screen.
        NotificationCenter.defaultCenter().unsubscribe(TypeData.class, this);
        this.activity = null;
    }

    public void handlePhoneState(TypeData data) {
        NLog.d(TAG, "PhoneStateEvent ", data.value);
        // Only value 200 is acted on: the call screen gets the contact's name, or an empty one,
        // with the number, then the activity finishes and cached money info is cleared.
        if (data.value == 200) {
            if (activity != null) {
                try {
                    CallScreen.show((activity.contact == null ? "" : activity.contact.displayName), activity.number);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AnalyticsEvents.onEvent("ring");
            activity.finish();
            OtherPrefs.moneyInfo = null;
        }
    }
}
