/*
 * Handles taps on the keyboard background list. An entry not yet downloaded triggers its row's
 * download button. A downloaded entry shows the preview layout with an enter animation and the
 * large image, and stores the entry's url as the tag of the start button. Any exception on this
 * path is caught and only printed.
 */
package com.quabevia.mobile.activity;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.protocol.pojo.KeyBgPojo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 *	键盘背景项目点击
 */
class KeyboardBgItemClickListener implements AdapterView.OnItemClickListener {
    KeyboardBgItemClickListener(KeyboardBgActivity activity) {
        this.activity = activity;
    }
    
    final KeyboardBgActivity activity;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            final KeyBgPojo pojo = activity.bgList.get(position);
            if (!pojo.downed) {
                // performClick on tv_keyboard_down runs that view's click listener, so the
                // download starts exactly as if the button itself were pressed.
                view.findViewById(R.id.tv_keyboard_down).performClick();
            } else {
                activity.previewLayout.setVisibility(View.VISIBLE);
                activity.themeImageBig.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.translucent_enter));
                String url = pojo.url;
                //第一项显示内置的默认背景
                ImageLoader.getInstance().displayImage(position == 0 ? "drawable://2130837526" : url, activity.themeImageBig);
                // The tag holds pojo.url even for position 0, where a built-in drawable is
                // displayed instead of that url.
                activity.previewLayout.findViewById(R.id.bt_start).setTag(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
