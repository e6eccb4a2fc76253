/*
 * Fullscreen splash screen that records the launch time in OtherPrefs and starts the device-info
 * reader when no credentials are stored. It shows a welcome image, tries to load ads into the
 * flipper, and sends message 153 to LoadingHandler after 2000 ms. The back key is swallowed, and
 * onDestroy clears the image and releases the flipper.
 */
package com.quabevia.mobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.util.DeviceInfoUtil;
import com.quabevia.mobile.view.AdsViewFliper;

public class LoadingActivity extends BaseActivity {

    private AdsViewFliper adsFlipper;
    Handler handler = new LoadingHandler(this);
    ImageView loadingImage;
    private ImageView welcomeImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added before super.onCreate and setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        OtherPrefs.lastUpdateTime = System
                .currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        if (!UserPrefs.hasCredentials(this)) {
            DeviceInfoUtil.startDeviceInfoReader();
        }

        loadingImage = (ImageView) findViewById(R.id.loading);
        try {
            loadingImage.setImageResource(R.drawable.bg_welcome);
        } catch (OutOfMemoryError e) {
            loadingImage.setImageResource(0);
            loadingImage.setBackgroundColor(0xffffffff);
            e.printStackTrace();
        }
        adsFlipper = (AdsViewFliper) findViewById(R.id.vf_ads_load);
        if (adsFlipper.loadAds("003", LoadingActivity.this, null, handler)) {
            loadingImage.setVisibility(View.VISIBLE);
        }

        handler.sendEmptyMessageDelayed(153, 2000);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns true for the back key, so it never reaches the activity; every other key goes
        // through the normal dispatch.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super
                .dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Clearing the image drops this view's reference to the welcome drawable before teardown.
        loadingImage.setImageResource(0);
        super.onDestroy();
        adsFlipper.release();
    }
}
