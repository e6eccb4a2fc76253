/*
 * Turns JSON ad descriptors into views for ad slots. createAd sends ad_type "sdk" to
 * createAdFromJar, which loads a provider class picked at random from the url list and registers
 * it by slot for destroyAd. Every other type goes to createImageAd, which only shows images whose
 * hashed cache file exists. On an exception, createAd sends message 119 to the handler, if any,
 * and returns null. preloadImages fills the image loader's disk cache for five slots and publishes
 * AckData on the channel that subscribeAdEvents uses.
 */
package com.quabevia.mobile.app;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.R;
import com.quabevia.mobile.data.AckData;
import com.quabevia.mobile.view.DynamicImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AD management
 * 
 */
public class ADManager {

	private static final String TAG = "ADManager";

	public static final String AD_SLOT_001 = "001";
	public static final String AD_SLOT_002 = "002";
	public static final String AD_SLOT_SPLASH = "003";
	public static final String AD_SLOT_004 = "004";
	public static final String AD_SLOT_005 = "005";
	public static final String AD_SLOT_006 = "006";
	public static final String AD_SLOT_007 = "007";
	public static final String AD_SLOT_008 = "008";
	public static final String AD_SLOT_NEWS = "010";
	public static final String AD_SLOT_NOTICE = "009";

	private static final String SDK_TYPE = "sdk";
	public static final String SOURCE_INNER = "inner";
	public static final String SOURCE_OUTER = "outer";
	public static final String SOURCE_IN_APP = "in-app";
	public static final String SOURCE_LOADJAR = "loadjar";

	private DisplayImageOptions imageOptions;

	public static enum AdType {
		SPLASH, BANNER, INTERSTITIAL
	}

	/**
	 * Class initialisation of the holder creates the single instance on the first getInstance
	 * call.
	 */
	private static class SingletonHolder {
		public static volatile ADManager INSTANCE = new ADManager();
	}

	private ADManager() {

	}

	public static ADManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void subscribeAdEvents(Subscriber<AckData> subscriber) {
		NotificationCenter.defaultCenter().subscriber(AckData.class, subscriber);
	}

	public void unsubscribeAdEvents(Subscriber<AckData> subscriber) {
		NotificationCenter.defaultCenter().unsubscribe(AckData.class, subscriber);
	}

	/**
	 * Also returns null when createImageAd finds no cached file; handler may be null.
	 */
	public View createAd(Activity act, ViewGroup parent, Handler handler, String page, JSONObject obj) {
		View view = null;
		try {
			// isNull covers both a missing key and JSON null, so each field falls back to "".
			String type = obj.isNull("ad_type") ? "" : obj.getString("ad_type");
			String url = obj.isNull("url") ? "" : obj.getString("url");
			if (type.equals(SDK_TYPE)) {
				// type sdk, the url is the jar names
				view = createAdFromJar(act, parent, page, url, handler);
			} else {
				String img = obj.isNull("img") ? "" : obj.getString("img");
				view = createImageAd(act, page, type, url, img);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				handler.sendEmptyMessage(119);
			}
		}
		return view;
	}

	private View createAdFromJar(Activity act, ViewGroup parent, String page, String jars, Handler handler) {
		try {
			// For example, "A,B,C" gives max 3 and random 0, 1 or 2, since Math.random() stays
			// below 1; the pick becomes the suffix of the DynamicImpl class name.
			String[] array = jars.split(",");
			int max = array.length;
			int random = (int) (Math.random() * max);
			String jar = array[random];

			NLog.d(TAG, "createAdFromJar page=%1$s, jar=%2$s, jars=%3$s", page, jar, jars);

			// newInstance needs an accessible no-argument constructor, and the cast throws unless
			// the class implements AdProvider.
			Class<?> sdkClass = act.getClassLoader().loadClass("com.quabevia.mobile.dynamicad.DynamicImpl" + jar);

			AdProvider ad = (com.quabevia.mobile.app.ADManager.AdProvider) sdkClass.newInstance();
			// Registering before createAdView keeps the provider even if view creation throws, and
			// replaces any earlier provider for this slot.
			registerAdProvider(page, ad);

			AdType adType = AdType.BANNER;
			if (AD_SLOT_SPLASH.equals(page)) {
				adType = AdType.SPLASH;
			}

			View adView = ad.createAdView(act, parent, adType, page, handler);

			return adView;

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (handler != null) {
			handler.sendEmptyMessage(119);
		}
		return null;
	}

	private ImageView createImageAd(Activity act, String page, String type, String url, String img) throws Exception {
		ImageView imageView = null;
		// The same image URL always maps to the same file name; if that file is absent, the method
		// returns null.
		String imgPath = AppConfigure.getDir("image") + File.separator + hashFileName(img);
		File imageFile = new File(imgPath);
		if (imageFile.exists()) {
			if (page.equals(ADManager.AD_SLOT_SPLASH)) {
				// splash ad, full screen
				imageView = new ImageView(act);
				imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				// others ad, we use dynamic image view
				DynamicImageView dyImageView = new DynamicImageView(act, null);
				imageView = dyImageView;
			}
			imageView.setTag(R.string.tag_adtype, type);
			imageView.setTag(R.string.tag_adurl, url);

			if (page.equals(ADManager.AD_SLOT_SPLASH)) {
				// splash ad, full screen views
				ImageLoader.getInstance().displayImage(img, imageView, new DisplayImageOptions.Builder()
						.cacheOnDisk(true).showImageOnLoading(R.drawable.tab_bg).resetViewBeforeLoading(false).build());
			} else {
				// others ad, we use dynamic image view
				ImageLoader.getInstance().displayImage(img, imageView);
			}
		}
		return imageView;
	}

	public void startPush() {
		PushManager.startWork(AppConfigure.getAppContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
	}

	public void stopPush() {
		PushManager.stopWork(AppConfigure.getAppContext());
	}

	public void preloadImages(JSONObject obj) {
		try {
			// Only these five slots are preloaded; absent or null slot keys are skipped.
			String[] page_list = new String[] { AD_SLOT_SPLASH, AD_SLOT_007, AD_SLOT_008, AD_SLOT_NEWS, AD_SLOT_NOTICE };
			// get all ad array
			for (String page : page_list) {
				JSONArray array = obj.isNull(page) ? null : obj.getJSONArray(page);
				if (array != null) {
					preloadImagesFromArray(array, "img");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches entries one after another and publishes one AckData after the whole array, so
	 * preloadImages publishes once per present slot.
	 */
	public void preloadImagesFromArray(JSONArray objList, String key) throws JSONException {
		int count = objList.length();
		for (int index = 0; index < count; index++) {
			JSONObject obj = objList.getJSONObject(index);
			String image = obj.isNull(key) ? "" : obj.getString(key);
			// URLs of ten characters or fewer, including the "" fallback, are skipped.
			if (image != null && image.length() > 10) {
				cacheImage(image);
			}
		}
		NotificationCenter.defaultCenter().publish(new AckData());
	}

	private boolean cacheImage(String imageUrl) {
		// loadImageSync blocks the calling thread until loading ends; a null result becomes false.
		return ImageLoader.getInstance().loadImageSync(imageUrl, getImageOptions()) != null;
	}

	private DisplayImageOptions getImageOptions() {
		if (imageOptions == null) {
			imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
		}
		return imageOptions;
	}

	public String hashFileName(String name) {
		byte[] md5 = md5(name.getBytes());
		// BigInteger reads the digest bytes as a signed number, and abs drops a possible minus
		// sign, so the base-36 name holds only digits and lowercase letters.
		String file = new BigInteger(md5).abs().toString(36);
		return file;
	}

	private byte[] md5(byte[] input) {
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input);
			digest = md.digest();
		} catch (NoSuchAlgorithmException e) {
		}
		return digest;
	}

	/**
	 * createAdView gets the slot, SPLASH or BANNER, and the caller's handler; destroyAd calls
	 * onDestroy for the slot the provider was registered under.
	 */
	public static interface AdProvider {

		String helloDynamic();

		View createAdView(Activity act, ViewGroup parent, AdType adType, String slot, Handler handler);

		void onDestroy();
	}

	/**
	 * Maps each slot to its most recently loaded provider; stays null until the first
	 * registration.
	 */
	public LinkedHashMap<String, AdProvider> adProviders;

	private void registerAdProvider(String page, AdProvider adProvider) {
		try {
			if (adProviders == null) {
				adProviders = new LinkedHashMap<String, ADManager.AdProvider>();
			}
			adProviders.put(page, adProvider);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A slot with no registered provider is ignored.
	 */
	public void destroyAd(String page) {
		try {
			NLog.d(TAG, "onDestroy %s", page);
			if (adProviders != null && adProviders.containsKey(page)) {
				adProviders.get(page).onDestroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
