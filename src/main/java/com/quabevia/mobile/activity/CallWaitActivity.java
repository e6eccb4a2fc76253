/*
 * Shows the outgoing-call waiting screen: it reads the number or contact to dial from the
 * launching intent, shows the name and avatar, and decides how the call is placed. onCreate loads
 * the background, sizes the spacers for the screen height, starts the pulse and entry animations,
 * then runs handleIntent, which checks the number, adds the stored area code to 7- or 8-digit
 * numbers and requires a saved login. checkNetworkAndStart then either starts a network speed test
 * that reports to SpeedTestCallback, or attaches a CallingController as the fallback path. The
 * hang-up button and the pause, resume and destroy callbacks go to whichever controller exists.
 * The controllers report progress back through the status-text methods.
 */
package com.quabevia.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.ContactManager;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.SipManager;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.data.ContactInfo;
import com.quabevia.mobile.protocol.NetworkSpeedTest;
import com.quabevia.mobile.util.DeviceInfoUtil;
import com.quabevia.mobile.util.PhoneNumberUtil;
import com.quabevia.mobile.util.SwitchAnimationUtil;
import com.quabevia.mobile.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Random;

public class CallWaitActivity extends BaseActivity {

    /**
     * Base step in milliseconds. Each pulse cycle lasts three times this (1500 ms), and the
     * delayed handler messages in startAnimations fire at one and two steps (500 and 1000 ms).
     */
    private static final int ANIMATION_DURATION = 500;
    private ImageView bgImage;
    public RoundedImageView avatar;
    public TextView phoneText;
    public TextView nameText;
    /**
     * The number to dial. handleIntent sets it from the contact's displayPhone with spaces
     * removed, from the phone extra, or from the normalized intent data, and may then prefix the
     * area code.
     */
    public String number = "";
    public ContactInfo contact;
    private NetworkSpeedTest speedTest;
    /**
     * Set by startFallbackCall, including when onSpeedTestFailed abandons the direct path.
     */
    private CallingController fallbackCall;
    /**
     * Set by startCallController and cleared by onSpeedTestFailed. Every forwarding call checks it
     * for null first.
     */
    DirectCallControl callController;
    private AnimationSet pulse1;
    AnimationSet pulse2;
    AnimationSet pulse3;
    public ImageView wave1;
    public ImageView wave2;
    public ImageView wave3;

    @SuppressLint("HandlerLeak")
    private Handler handler = new CallWaitHandler(this);
    /**
     * Passed to NetworkSpeedTest.startTest in checkNetworkAndStart.
     */
    private NetworkSpeedTest.OnNetworkSpeetTestCallback speedTestCallback = new SpeedTestCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views must exist before handleIntent, because bindContact writes to
        // nameText and avatar. handleIntent may finish the activity after the animations have
        // already started.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_wait);
        initBackground();
        initViews();
        handleIntent();
    }

    private void initBackground() {
        bgImage = (ImageView) findViewById(R.id.iv_bg_calling);
        // If decoding the large background runs out of memory, the image is cleared and a plain
        // white background is used instead, so the screen still renders.
        try {
            bgImage.setImageResource(R.drawable.bg_calling);
        } catch (OutOfMemoryError e) {
            bgImage.setImageResource(0);
            bgImage.setBackgroundColor(0xFFFFFFFF);
            e.printStackTrace();
        } catch (Exception e) {
            // 未知异常，抓Exception
        }
    }

    private void startAnimations() {
        // Three identical pulse sets are built, but only wave1 starts now. Messages 546 and 819 go
        // to the handler after 500 and 1000 ms.
        pulse1 = CallWaitActivity.createPulseAnimation(ANIMATION_DURATION);
        pulse2 = createPulseAnimation(ANIMATION_DURATION);
        pulse3 = createPulseAnimation(ANIMATION_DURATION);
        wave1 = (ImageView) findViewById(R.id.wave1);
        wave2 = (ImageView) findViewById(R.id.wave2);
        wave3 = (ImageView) findViewById(R.id.wave3);
        wave1.startAnimation(pulse1);
        
        handler.sendEmptyMessageDelayed(546, ANIMATION_DURATION);
        handler.sendEmptyMessageDelayed(819, ANIMATION_DURATION + ANIMATION_DURATION);
        
        // Entry animations with their own durations in milliseconds: speaker and mute slide in
        // from opposite sides, keypad, avatar and first wave scale in, and the two texts fade in.
        animateViewsWithDuration(1000, SwitchAnimationUtil.AnimationType.HORIZION_LEFT,
                findViewById(R.id.tv_call_speaker));
        animateViewsWithDuration(1000, SwitchAnimationUtil.AnimationType.HORIZION_RIGHT,
                findViewById(R.id.tv_call_mute));
        animateViewsWithDuration(800, SwitchAnimationUtil.AnimationType.SCALE,
                findViewById(R.id.tv_call_keypad));
        animateViewsWithDuration(2000, SwitchAnimationUtil.AnimationType.SCALE, avatar);
        animateViewsWithDuration(2000, SwitchAnimationUtil.AnimationType.SCALE, wave1);
        animateViewsWithDuration(2500, SwitchAnimationUtil.AnimationType.ALPHA, phoneText);
        animateViewsWithDuration(2500, SwitchAnimationUtil.AnimationType.ALPHA, nameText);
    }

    /**
     * Scales from 1x to 1.8x around the view's centre while fading from alpha 1 to 0.1, and both
     * repeat forever. The alpha child sets no duration of its own and relies on the set's
     * setDuration, so with 500 both parts run 1500 ms per cycle.
     */
    public static AnimationSet createPulseAnimation(int duration) {
        AnimationSet pulse = new AnimationSet(true);
        ScaleAnimation contractor = new ScaleAnimation(1, 1.8f, 1, 1.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        contractor.setDuration(duration * 3);
        contractor.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alpha = new AlphaAnimation(1, 0.1f);
        alpha.setRepeatCount(Animation.INFINITE);
        pulse.setDuration(duration * 3);
        pulse.addAnimation(contractor);
        pulse.addAnimation(alpha);
        return pulse;

    }

    /**
     * Runs when the call connects. The waves are stopped and hidden. On screens at least 800 px
     * tall, the call-info block slides up by distance2's height minus 15dip over 500 ms; for
     * example, a 120 px spacer and a 45 px dimension give -75 px. LayoutAnimationListener receives
     * the same views and distance.
     */
    private void animateCallInfo() {
        wave1.clearAnimation();
        wave2.clearAnimation();
        wave3.clearAnimation();
        wave1.setVisibility(View.GONE);
        wave2.setVisibility(View.GONE);
        wave3.setVisibility(View.GONE);
        
        if (AndroidUtil.getWindowHeight(this) >= 800) {
            final View callinfosView = findViewById(R.id.ll_callinfo);
            final View distance2View = findViewById(R.id.v_distance2);
            final int distance = (int) getResources().getDimension(R.dimen.dimen_15dip);
            TranslateAnimation up = new TranslateAnimation(0, 0, 0, -(distance2View.getHeight() - distance));
            up.setDuration(ANIMATION_DURATION);
            callinfosView.startAnimation(up);
            up.setAnimationListener(new LayoutAnimationListener(this, callinfosView, distance, distance2View));
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        nameText = (TextView) findViewById(R.id.tv_call_name);
        phoneText = (TextView) findViewById(R.id.tv_call_phone);
        avatar = (RoundedImageView) findViewById(R.id.iv_usericon);
        findViewById(R.id.tv_call_hangup).setOnClickListener(this);

        // Spacer heights by window height: below 800 px they are 40dip and 10dip, from 800 to 999
        // px they are 50dip and 40dip, and from 1000 px up the layout's own values stay. New
        // LayoutParams drop the XML rules, so BELOW iv_usericon is added again for distance2.
        View distanceView = findViewById(R.id.v_distance);
        View distance2View = findViewById(R.id.v_distance2);
        int windowHeight = AndroidUtil.getWindowHeight(this);
        if (windowHeight < 800) {
            distanceView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
                            R.dimen.dimen_40dip)));
            RelativeLayout.LayoutParams distance2Params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
                            R.dimen.dimen_10dip));
            distance2Params.addRule(RelativeLayout.BELOW, R.id.iv_usericon);
            distance2View.setLayoutParams(distance2Params);
        } else if (windowHeight < 1000) {
            distanceView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
                            R.dimen.dimen_50dip)));
            RelativeLayout.LayoutParams distance2Params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
                            R.dimen.dimen_40dip));
            distance2Params.addRule(RelativeLayout.BELOW, R.id.iv_usericon);
            distance2View.setLayoutParams(distance2Params);
        }
        // Called at the end of initViews so that avatar, phoneText and nameText are already found
        // when their animations start.
        startAnimations();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Only the URI branch validates the number. The contact and phone extras are used as
            // given.
            if (intent.hasExtra("conatct")) { // 联系人中传的对象
                contact = (ContactInfo) intent
                        .getSerializableExtra("conatct");
                number = contact.displayPhone.replaceAll(" ", "");
            } else if (intent.hasExtra("phone")) { // 标准传的
                number = intent.getStringExtra("phone");
            } else {
                Uri uri = intent.getData();
                // 从 Intent 数据中解析号码
                number = PhoneNumberUtil.normalizePhoneNumber(String.valueOf(uri));
                // matches needs the whole string to be 3 to 12 digits: "12345" passes and looks up
                // a local contact, while "12-34" or null is rejected. The one exception is the
                // literal "10089", which goes ahead without a contact.
                if (number != null && number.matches("^\\d{3,12}")) {
                    // 判断这个号码是否在本地联系人中存在
                    contact = ContactManager.getInstance().findByPhone(number);
                } else {
                    if (!"10089".equals(number)) {// 检测是否为不合法的号码，10089除外
                        showToastRes(R.string.tip_errorphone);
                        finish();
                        return;
                    }
                }
            }
            
            // 绑定联系人信息
            bindContact();

            // 检测是否是本地电话
            if (number.length() == 8
                    || number.length() == 7) {
                if (TextUtils.isEmpty(OtherPrefs.getLocationCode(this))) {// 没有设置长途地区码，提示需要设置
                    showToastRes(R.string.tip_localcode);
                    finish();
                    return;
                } else {
                    number = OtherPrefs.getLocationCode(this) + number;// 补充长途地区码
                }
            }

            // 登录检测
            if (TextUtils.isEmpty(UserPrefs.getUid(this))
                    || TextUtils.isEmpty(UserPrefs.getPassword(this))) {
                showToastRes(R.string.tip_login);
                finish();
                return;
            }

            checkNetworkAndStart();
        }
    }

    private void bindContact() {
        if (contact != null) {
            if (contact.photoId > 0) {
                nameText.setText(contact.displayName);
                ImageLoader.getInstance().displayImage(
                        "yx_photo://" + contact.photoId, avatar);
            } else {
                nameText.setText(contact.displayName);
                Random random = new Random();
                int index = random.nextInt(7);
                avatar.setImageResource(ContactManager.getInstance().getAvatarDrawable(index));
                TextView shortText = (TextView) findViewById(R.id.tv_name_short);
                shortText.setText(contact.displayName.substring(
                        contact.displayName.length() < 2 ? 0 : contact.displayName.length() - 2));
            }
        } else {
            nameText.setText(number);
            avatar.setImageResource(R.drawable.ic_direct_photo);
        }
    }

    /**
     * The direct path needs both the Wi-Fi toggle preference and the direct-call preference. It
     * then needs Wi-Fi, or mobile data with the 3G/4G direct preference, and the native library
     * marked as loaded. Any failed check uses the fallback call instead.
     */
    private void checkNetworkAndStart() {
        if (!OtherPrefs.getWifiToggleStates(this) || !OtherPrefs.isOpenDirectCall(this)) {
            startFallbackCall();// 直拨功能关闭，使用间接呼叫
            return;
        }
        if (!(DeviceInfoUtil.isWifiConnected(this)
                || (DeviceInfoUtil.isMobileDataConnected(this) && OtherPrefs.isDirect34g(this)))
                || !SipManager.soLoaded) {
            startFallbackCall();// 网络不满足或直拨库没加载上
            return;
        }else{
            // 检测网络
            speedTest = new NetworkSpeedTest();
            // Logs the "decall1" analytics event once the test has started.
            speedTest.startTest(speedTestCallback);
            AnalyticsEvents.onEvent("decall1");
        }
    }

    private void startFallbackCall() {
        fallbackCall = new CallingController();
        fallbackCall.attach(this);
    }

    /**
     * Creates a fresh DirectCallControl and starts it with this activity.
     */
    final void startCallController() {
        callController = new DirectCallControl();
        callController.start(this);
    }

    /**
     * Abandons the direct path: it drops the controller, stops the running test and switches to
     * the fallback call.
     */
    public void onSpeedTestFailed() {
        callController = null;
        speedTest.stopTest();
        startFallbackCall();
    }

    @Override
    protected void onPause() {
        // Pause and resume go to each controller that exists. On pause, the direct controller gets
        // onStopCall.
        super.onPause();
        if (fallbackCall != null) {
            fallbackCall.pauseCall();
        }
        if (null != callController) {
            callController.onStopCall();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fallbackCall != null) {
            fallbackCall.resumeCall();
        }
        if (null != callController) {
            callController.onResumeCall();
        }
    }

    @Override
    public void onDestroy() {
        // The direct controller saves its call record before it is dropped. Clearing the
        // background releases the bitmap, and the speed test is stopped before the base class
        // tears down.
        if (null != fallbackCall) {
            fallbackCall.destroyCall();
            fallbackCall = null;
        }
        if (null != callController) {
            callController.saveCallRecord();
            callController = null;
        }

        bgImage.setImageResource(0);
        if (null != speedTest) {
            speedTest.stopTest();
        }
        super.onDestroy();
    }

    /**
     * The message shows in the phone line, and message 101 is queued for the handler 1500 ms
     * later. setStatusText does not queue it.
     */
    public void showStatusMessage(String message) {
        phoneText.setText(message);
        handler.sendEmptyMessageDelayed(101, 1500);
    }

    public void showStatusResource(int strid) {
        phoneText.setText(strid);
        handler.sendEmptyMessageDelayed(101, 1500);
    }

    public void setStatusText(String str) {
        phoneText.setText(str);
    }

    /**
     * Only R.string.call_success starts the connected-call animation; other ids just change the
     * text.
     */
    public void showSuccessStatus(int id) {
        phoneText.setText(id);
        if (id == R.string.call_success) {
            animateCallInfo();// 通话成功的动画效果
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // Hang-up goes to both controllers if both exist.
            case R.id.tv_call_hangup:
                if (null != callController) {
                    callController.hangUp();
                }
                if (null != fallbackCall) {
                    fallbackCall.hangUp();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys and the first back press go to the direct call controller, whose return value decides
        // whether the back press is consumed; repeats and other keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != callController) {
                return callController.onVolumeKey(keyCode, event);
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
