/*
 * Opens WebViewActivity for a tapped notice tag. The view's tag text is passed as the "url" extra,
 * the tag_object string resource id as "title", and "ischat" is set to true.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.view.View;

import com.quabevia.mobile.R;

class NoticeTagClickListener implements View.OnClickListener {
	final NoticeActivity.NoticeAdapter holder;
	
	NoticeTagClickListener(NoticeActivity.NoticeAdapter holder) {
		this.holder = holder;
	}
	
	@Override
	public void onClick(View v) {
		Intent it=new Intent(v.getContext(), WebViewActivity.class);
		// Precondition: the tapped view carries a tag, because calling toString on a null tag
		// throws.
		it.putExtra("url", v.getTag().toString());
		it.putExtra("title", R.string.tag_object);
		it.putExtra("ischat", true);
		v.getContext().startActivity(it);
	}

}
