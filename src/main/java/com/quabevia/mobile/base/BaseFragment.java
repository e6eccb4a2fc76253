/*
 * Base for the app's fragments: fills a shared title bar layout, starts activities with a
 * right-to-left slide, and reports page start and end to the analytics agent under the subclass's
 * simple name.
 */
package com.quabevia.mobile.base;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements View.OnClickListener {
	public Dialog dialog;

	/**
	 * A zero image id hides that side's button with INVISIBLE, so it still takes space and the
	 * title keeps its place; both sides share one listener, which must tell them apart by view id.
	 */
	protected void initTitleBar(View root, int textId, int picLId, int picRId, View.OnClickListener listenerLcr) {
		((TextView) root.findViewById(R.id.tv_title)).setText(textId);
		if (picLId != 0) {
			final ImageView titleLeft = (ImageView) root.findViewById(R.id.iv_title_left);
			titleLeft.setImageResource(picLId);
			titleLeft.setOnClickListener(listenerLcr);
		} else {
			root.findViewById(R.id.iv_title_left).setVisibility(View.INVISIBLE);
		}
		if (picRId != 0) {
			final ImageView titleRight = (ImageView) root.findViewById(R.id.iv_title_right);
			titleRight.setImageResource(picRId);
			titleRight.setOnClickListener(listenerLcr);
		} else {
			root.findViewById(R.id.iv_title_right).setVisibility(View.INVISIBLE);
		}
	}

	public void startIntentWithAnim(Intent intent) {
		startActivity(intent);
		// Must follow startActivity so the slide replaces the default transition for that launch.
		getActivity().overridePendingTransition(R.anim.fling_in_right2left, R.anim.fling_out_right2left);
	}

	public void startClassWithAnim(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
		getActivity().overridePendingTransition(R.anim.fling_in_right2left, R.anim.fling_out_right2left);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
}
