/*
 * Serves splash and banner ads from the com.qq.e SDK through ADManager.AdProvider. createAdView
 * picks a builder by ad type. A banner AdView is built from the app id and a page-specific
 * position id, requested with an AdRequest, stored in a field and returned; onDestroy destroys it.
 * A splash is a SplashAd handed the caller's container and app ids. It is neither stored nor
 * returned, so its progress reaches the caller only through handler messages or a finished
 * activity.
 */
package com.quabevia.mobile.dynamicad;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.quabevia.framework.log.NLog;
import com.quabevia.mobile.app.ADManager;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.qq.e.splash.SplashAd;
import com.qq.e.splash.SplashAdListener;

public class DynamicImplqq implements ADManager.AdProvider {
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
                adViewView = createQqSplash(activity, adcontainer, handler);
                break;

            case BANNER:
                adViewView = createQqBanner(activity, value);
                break;

            default:
                break;
        }

        return adViewView;
    }

    private View createQqBanner(final Activity activity, final String value) {

        // Picks the position id from the caller's value. "008" selects the find id and "009" the
        // account id. Anything else, including null, keeps the call-log id, and comparing against
        // the literal keeps a null value from throwing.
        String posId = QQ_BANNER_CALLOG;
        if ("008".equals(value)) {
            posId = QQ_BANNER_FIND;
        } else if ("009".equals(value)) {
            posId = QQ_BANNER_ACCOUNT;
        }
        // Stored in the field so onDestroy can destroy it; a later banner call overwrites the
        // reference.
        adView = new AdView(activity, AdSize.BANNER, QQ_APPID, posId);
        adView.setTag("qq");
        // The request passes 30 to setRefresh and hides the close button, and it is only sent by
        // fetchAd after the listener is attached.
        AdRequest adr = new AdRequest();
        adr.setRefresh(30);
        adr.setShowCloseBtn(false);
        adView.setAdListener(new AdListener() {
            @Override
            public void onNoAd() {
                NLog.d(TAG, "onNoAd");
            }

            // Both onNoAd overloads only log; this one also records the int the SDK supplies.
            @Override
            public void onNoAd(int arg0) {
                NLog.d(TAG, "onNoAd=%s", arg0);
            }

            @Override
            public void onAdReceiv() {
                NLog.d(TAG, "onAdReceiv");
            }

            @Override
            public void onBannerClosed() {
                NLog.d(TAG, "onBannerClosed");
            }

            @Override
            public void onAdExposure() {
                NLog.d(TAG, "onAdExposure");
            }

            @Override
            public void onAdClicked() {
                NLog.d(TAG, "onAdClicked");
                // Each click logs "qq" followed by the value, for example "qq008" for the find
                // code.
                AnalyticsEvents.onEvent("qq" + value);
            }
        });
        adView.fetchAd(adr);
        return adView;
    }

    /**
     * 腾讯闪屏
     */
    private View createQqSplash(final Activity activity, ViewGroup adcontainer, final Handler handler) {

        // Not kept in any field, so onDestroy cannot release it; the SDK object receives the
        // container together with the app and splash ids.
        new SplashAd(activity, adcontainer, QQ_APPID, QQ_SPLASH, new SplashAdListener() {

            @Override
            public void onAdPresent() {
                NLog.i(TAG, "present");
                // When a handler exists, presentation sends 136, failure sends 119 and dismissal
                // sends 153. With no handler, each of these callbacks finishes the activity.
                if (handler != null)
                    handler.sendEmptyMessage(136);
                else
                    activity.finish();
            }

            @Override
            public void onAdFailed(int arg0) {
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
                    // The "qql" event is logged only on the handler path.
                    AnalyticsEvents.onEvent("qql");
                } else
                    activity.finish();
            }
        });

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
     * qq appid
     */
    public final static String QQ_APPID = "YOUR_QQ_APP_ID";
    public final static String QQ_SPLASH = "YOUR_QQ_SPLASH_ID";
    /**
     * call log banner id
     */
    public final static String QQ_BANNER_CALLOG = "YOUR_QQ_BANNER_CALLOG_ID";
    /**
     * find page banner id
     */
    public final static String QQ_BANNER_FIND = "YOUR_QQ_BANNER_FIND_ID";
    /**
     * account page banner id
     */
    public final static String QQ_BANNER_ACCOUNT = "YOUR_QQ_BANNER_ACCOUNT_ID";
}
