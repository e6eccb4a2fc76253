/*
 * Serves splash and banner ads from the com.baidu.mobads SDK through ADManager.AdProvider.
 * createAdView picks a builder by ad type, and both builders first register the app credentials
 * with static AdView setters. A banner AdView is chosen by a page code, stored in a field and
 * returned, and onDestroy destroys it. A splash is a SplashAd handed the caller's container. It is
 * neither stored nor returned, so its progress reaches the caller only through handler messages or
 * a finished activity.
 */
package com.quabevia.mobile.dynamicad;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.AdSize;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.quabevia.framework.log.NLog;
import com.quabevia.mobile.app.ADManager;
import com.quabevia.mobile.app.AnalyticsEvents;

import org.json.JSONObject;

public class DynamicImplbd implements ADManager.AdProvider {
    private static final String TAG = "IADManager";
    private AdView adView;

    @Override
    public String helloDynamic() {
        return "ADManager DynamicImpl";
    }

    @Override
    public View createAdView(Activity activity, ViewGroup adcontainer, ADManager.AdType type, String value, Handler handler) {
        // Null for any type other than SPLASH or BANNER, and also for SPLASH, because the splash
        // builder returns null.
        View adViewView = null;
        switch (type) {
            case SPLASH:
                adViewView = createBdSplash(activity, adcontainer, handler);
                break;

            case BANNER:
                adViewView = createBdBanner(activity, value);
                break;

            default:
                break;
        }

        return adViewView;
    }

    private View createBdBanner(final Activity activity, final String value) {
        // These static calls are repeated in the splash builder, so the credentials are set
        // whichever ad type is created first.
        AdView.setAppSid(activity, BD_APPID);
        AdView.setAppSec(activity, BD_APPID);

        // Picks the ad slot from the caller's value. "008" selects the find id and "009" the
        // account id. Anything else, including null, keeps the call-log id. equals is called on
        // the literal, so a null value cannot throw here.
        String codeId = BD_BANNER_CALLOG;
        if ("008".equals(value)) {
            codeId = BD_BANNER_FIND;
        } else if ("009".equals(value)) {
            codeId = BD_BANNER_ACCOUNT;
        }

        // Kept in the field so onDestroy can destroy it; a later banner call overwrites the
        // reference.
        adView = new AdView(activity, AdSize.Banner, codeId);
        adView.setTag("bd");
        adView.setListener(new AdViewListener() {

            @Override
            public void onAdSwitch() {
                NLog.d(TAG, "onAdSwitch");
            }

            @Override
            public void onAdShow(JSONObject arg0) {
                NLog.d(TAG, "onAdShow %s", arg0.toString());
            }

            @Override
            public void onAdReady(AdView arg0) {
                NLog.d(TAG, "onAdReady %s", arg0);
            }

            @Override
            public void onAdFailed(String arg0) {
                NLog.d(TAG, "onAdFailed %s", arg0);
            }

            @Override
            public void onAdClick(JSONObject arg0) {
                NLog.d(TAG, "onAdClick %s", arg0.toString());
                // Each click logs "bd" followed by the value, for example "bd009" for the account
                // code.
                AnalyticsEvents.onEvent("bd" + value);
            }
        });

        return adView;
    }

    /**
     * 百度闪屏
     */
    private View createBdSplash(final Activity activity, ViewGroup adcontainer, final Handler handler) {

        AdView.setAppSid(activity, BD_APPID);
        AdView.setAppSec(activity, BD_APPID);

        // The SplashAd is kept in no field, so onDestroy has nothing to release for it. The
        // trailing arguments pass the splash slot id, a true flag and the REAL_TIME splash type.
        new SplashAd(activity, adcontainer, new SplashAdListener() {
            @Override
            public void onAdPresent() {
                NLog.d(TAG, "onAdPresent");
                // When a handler exists, presentation sends 136, failure sends 119 and dismissal
                // sends 153. With no handler, each of these callbacks finishes the activity
                // instead.
                if (handler != null)
                    handler.sendEmptyMessage(136);
                else
                    activity.finish();
            }

            @Override
            public void onAdFailed(String arg0) {
                NLog.i(TAG, "onAdFailed=%s", arg0);
                if (handler != null)
                    handler.sendEmptyMessage(119);
                else
                    activity.finish();
            }

            @Override
            public void onAdDismissed() {
                NLog.i(TAG, "onAdDismissed %s", handler);
                if (handler != null) {
                    handler.sendEmptyMessage(153);
                    // The "bdl" event is logged only on the handler path.
                    AnalyticsEvents.onEvent("bdl");
                } else
                    activity.finish();
            }

            @Override
            public void onAdClick() {
                NLog.d(TAG, "onAdClick");
            }
        }, BD_SPLASH, true, SplashAd.SplashType.REAL_TIME);
        // The splash is never returned as a view; the caller learns its outcome only from the
        // listener's messages or the activity finishing.
        return null;
    }

    @Override
    public void onDestroy() {
        NLog.i(TAG, "onDestroy");
        // Only the banner is released. The null check and reset make a repeated call a no-op.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }


    /**
     * baidu appId
     */
    public final static String BD_APPID = "YOUR_BAIDU_APP_ID";
    public final static String BD_SPLASH = "YOUR_BAIDU_SPLASH_ID";
    /**
     * call log banner id
     */
    public final static String BD_BANNER_CALLOG = "YOUR_BAIDU_BANNER_CALLOG_ID";
    /**
     * find page banner id
     */
    public final static String BD_BANNER_FIND = "YOUR_BAIDU_BANNER_FIND_ID";
    /**
     * account page banner id
     */
    public final static String BD_BANNER_ACCOUNT = "YOUR_BAIDU_BANNER_ACCOUNT_ID";

}
