/*
 * Shows the account tab: the current balance, shortcuts to balance, password, phone, notice, help,
 * settings and about screens, and an ad flipper. The view tree is built once and kept in rootView,
 * so later onCreateView calls reuse it. onResume shows the badges and calls loadMoney, which
 * requests the balance only while OtherPrefs.moneyInfo is null; the AccountMoneyCallback it hands
 * this fragment to can redraw through refreshBalance, which reads that same shared value.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.base.BaseFragment;
import com.quabevia.mobile.protocol.MoneyProtocol;
import com.quabevia.mobile.view.AdsViewFliper;
import com.quabevia.mobile.view.CircularProgressView;

/**
 * 账户界面
 * 
 */
public class AccountFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only once; later calls skip this block and keep the old views and listeners.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_account, null);
			progressView = (CircularProgressView) rootView
					.findViewById(R.id.progress_view);
			balanceText = (TextView) rootView.findViewById(R.id.tv_balance);
			balanceUnitText = (TextView) rootView
					.findViewById(R.id.tv_balance2);
			newTip = rootView.findViewById(R.id.iv_newtip);
			noticeTip = rootView.findViewById(R.id.iv_newnotice);
			// Every id here is routed to onClick, so an id added to this array also needs a case
			// there.
			int[] ids = new int[] { R.id.rlyt_balance, R.id.tv_detail,
					R.id.tv_setpwd, R.id.tv_findpwd, R.id.tv_bindphone,
					R.id.tv_explain, R.id.tv_notice, R.id.tv_set, R.id.iv_about };
			for (int id : ids) {
				rootView.findViewById(id).setOnClickListener(this);
			}
			// Shows any balance already cached before the network request in onResume finishes.
			refreshBalance();
			View adsView = rootView.findViewById(R.id.ad_account);
			adsFlipper = (AdsViewFliper) adsView.findViewById(R.id.vf_ads);
			adsFlipper.loadAds("009", getActivity(), adsView);
		} else {
			// A View can have only one parent, so the reused rootView is removed from its previous
			// container before it is returned for re-attachment.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	private View newTip;
	private View noticeTip;

	/**
	 * Badges are only ever made visible here; the notice badge is hidden again in onClick.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (OtherPrefs.hasDialTestParams()) {
			newTip.setVisibility(View.VISIBLE);
		}
		if (OtherPrefs.isNoticeNew(getActivity())) { // 查看是否有新公告
			noticeTip.setVisibility(View.VISIBLE);
		}
		loadMoney();
	}

	private View rootView;
	private TextView balanceText;
	private TextView balanceUnitText;
	private AdsViewFliper adsFlipper;
	CircularProgressView progressView;

	/**
	 * Always hands back handling to the host activity and reports the event as consumed.
	 */
	public boolean handleBackPressed() {
		getActivity().onBackPressed();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlyt_balance:
		case R.id.tv_detail:
			startClassWithAnim(BalanceActivity.class);
			AnalyticsEvents.onEvent("money");
			break;
		case R.id.iv_about:
			startClassWithAnim(AboutActivity.class);
			break;
		case R.id.tv_setpwd: // 设置密码
			startClassWithAnim(PasswordSetActivity.class);
			break;
		case R.id.tv_findpwd: // 找回密码
			startClassWithAnim(PasswordFindActivity.class);
			break;
		case R.id.tv_bindphone:
			startClassWithAnim(PhoneBindActivity.class);
			break;
		case R.id.tv_notice: // 公告
			startClassWithAnim(NoticeActivity.class);
			noticeTip.setVisibility(View.GONE);
			break;
		case R.id.tv_explain: { // 使用说明
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", OtherPrefs.getExplainUrl(getActivity()));
			// The title extra is the string resource id as an int, not the text.
			intent.putExtra("title", R.string.explain_chongzi);
			startIntentWithAnim(intent);
			AnalyticsEvents.onEvent("explaincz");
			break;
		}
		case R.id.tv_set: // 高级设置
			startClassWithAnim(DialSetActivity.class);
			break;
		}

	}

	/**
	 * Does nothing while a balance is cached, so the request runs only until one is stored.
	 */
	private void loadMoney() {
		if (OtherPrefs.moneyInfo == null) {
			// The spinner animation is started only on API level 11 and above; older devices get
			// the request without it.
			if (Build.VERSION.SDK_INT >= 11) {
				progressView.setVisibility(View.VISIBLE);
				progressView.startAnimation();
			}
			new MoneyProtocol(UserPrefs.getUid(getActivity()), UserPrefs
					.getPassword(getActivity()),
					new AccountMoneyCallback(this)).send();
		}
	}

	/**
	 * Package-visible so a callback in this package can redraw after the balance arrives.
	 */
	final void refreshBalance() {
		if (OtherPrefs.moneyInfo != null) {
			// Days take priority: left_day 30 shows "30" with the day unit, while left_day 0 falls
			// back to calltime with the minute unit.
			if (OtherPrefs.moneyInfo.left_day > 0) {
				balanceText.setText(OtherPrefs.moneyInfo.left_day + "");
				balanceUnitText.setText(getString(R.string.account_day));
			} else {
				balanceText.setText(OtherPrefs.moneyInfo.calltime);
				balanceUnitText.setText(getString(R.string.account_minute));
			}
			balanceText
					.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							R.anim.translucent_enter));

		}
	}

	/**
	 * Empty or null messages are dropped, unlike the resource-id overload below, which always
	 * shows.
	 */
	void showToast(String msg) {
		if (!TextUtils.isEmpty(msg))
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	void showToast(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}
}
