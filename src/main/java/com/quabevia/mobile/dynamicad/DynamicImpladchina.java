/*
 * Serves splash and banner ads from the com.adchina SDK through the ADManager.AdProvider
 * interface. createAdView picks a builder by ad type. A banner becomes an AdView that is
 * configured, started and returned for the caller to place. A splash starts an AdFullScreen and
 * returns null, and its progress reaches the caller only as handler messages or a finished
 * activity. Both SDK objects are kept in fields so that onDestroy can stop them and drop the
 * references.
 */
package com.quabevia.mobile.dynamicad;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.adchina.android.ads.AdManager;
import com.adchina.android.ads.api.AdBannerListener;
import com.adchina.android.ads.api.AdFsListener;
import com.adchina.android.ads.api.AdFullScreen;
import com.adchina.android.ads.api.AdView;
import com.quabevia.framework.log.NLog;
import com.quabevia.mobile.app.ADManager;
import com.quabevia.mobile.app.AnalyticsEvents;

public class DynamicImpladchina implements ADManager.AdProvider {
    private static final String TAG = "IADManager";
    private AdView adView;

    @Override
    public String helloDynamic() {
        return "ADManager DynamicImpl";
    }

    @Override
    public View createAdView(Activity activity, ViewGroup adcontainer, ADManager.AdType type, String value, Handler handler) {
        // Stays null for any type other than SPLASH or BANNER, and the splash builder also returns
        // null, so callers must handle a null result.
        View adViewView = null;
        switch (type) {
            case SPLASH:
                adViewView = createSplash(activity, adcontainer, handler);
                break;
            case BANNER:
                adViewView = createBanner(activity, value);
                break;

            default:
                break;
        }

        return adViewView;
    }

    private View createBanner(final Activity activity, final String value) {
        // Stored in the field so onDestroy can stop it later; a later banner call overwrites the
        // reference.
        adView = new AdView(activity, BANNER_ID, false, false);
        adView.setTag("adchina");

        // These are static calls on AdManager rather than settings on this view, and they all run
        // before start() asks for an ad.
        AdManager.setEnableLbs(true);
        AdManager.setRelateScreenRotate(activity, false);
        AdManager.setAnimation(false);
        AdManager.setLogMode(false);
        AdManager.setCanHardWare(false);
        AdManager.setExpandToolBar(false);
        adView.setAdBannerListener(new AdBannerListener() {

            @Override
            public void onReceiveAd(AdView arg0) {
                NLog.i(TAG, "onReceiveAd");
            }

            @Override
            public void onFailedToReceiveAd(AdView arg0) {
                NLog.i(TAG, "onFailedToReceiveAd");
            }

            @Override
            @Deprecated
            public void onClickBanner(AdView arg0) {
                NLog.i(TAG, "onClickBanner");
                // Each click logs an analytics event named "ac" followed by the caller's value,
                // for example value "008" gives "ac008"; a null value gives "acnull" through
                // string concatenation.
                AnalyticsEvents.onEvent("ac" + value);
            }
        });

        adView.start();
        return adView;
    }

    /**
     * Package-private and read from inside the listener below, so the ad is shown through this
     * field; once onDestroy clears it, a late callback skips showFs.
     */
    AdFullScreen adFs;

    private View createSplash(final Activity activity, ViewGroup adcontainer, final Handler handler) {
        NLog.d(TAG, "createSplash %s", handler);
        adFs = new AdFullScreen(activity, FS_ID);
        adFs.setAdFsListener(new AdFsListener() {
            @Override
            public void onStartFullScreenLandPage() {
                NLog.i(TAG, "onStartFullScreenLandPage");
            }

            @Override
            public void onReceiveFullScreenAd() {
                // The null check covers a receive callback that arrives after onDestroy has
                // cleared the field.
                if (adFs != null)
                    adFs.showFs();

                NLog.i(TAG, "onReceiveFullScreenAd");
                // With a handler, receipt sends message 136; without one, the hosting activity is
                // finished. The finish and failure callbacks below make the same choice with
                // messages 153 and 119.
                if (handler != null)
                    handler.sendEmptyMessage(136);
                else
                    activity.finish();
            }

            @Override
            public void onFinishFullScreenAd() {
                NLog.i(TAG, "onFinishFullScreenAd");
                if (handler != null) {
                    handler.sendEmptyMessage(153);
                    // The "acl" event is logged only on the handler path, so the finish-activity
                    // path records nothing.
                    AnalyticsEvents.onEvent("acl");
                } else
                    activity.finish();
            }

            @Override
            public void onFailedToReceiveFullScreenAd() {
                NLog.i(TAG, "onFailedToReceiveFullScreenAd");
                if (handler != null)
                    handler.sendEmptyMessage(119);
                else
                    activity.finish();
            }

            @Override
            public void onEndFullScreenLandpage() {
                NLog.i(TAG, "onEndFullScreenLandpage");
            }

            @Override
            public void onDisplayFullScreenAd() {
                NLog.i(TAG, "onDisplayFullScreenAd");
            }

            @Override
            public void onClickFullScreenAd() {
                NLog.i(TAG, "onClickFullScreenAd");
            }
        });

        adFs.start();
        // The full-screen ad is never returned as a view, so the caller must rely on the handler
        // messages to learn what happened.
        return null;
    }

    @Override
    public void onDestroy() {
        NLog.i(TAG, "onDestroy");
        // Each field is stopped and cleared on its own, so a second onDestroy call, or one made
        // when only one ad exists, does nothing more.
        if (adView != null) {
            adView.stop();
            adView = null;
        }
        if (adFs != null) {
            adFs.stop();
            adFs = null;
        }
    }


    public final static String BANNER_ID = "YOUR_ADCHINA_BANNER_ID";
    public final static String FS_ID = "YOUR_ADCHINA_FULLSCREEN_ID";

}
