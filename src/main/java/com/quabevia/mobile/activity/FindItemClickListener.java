/*
 * Routes a tap on the discovery list. Row ids 0 and 1 open fixed screens, and every other row is
 * read by position from fragment.discoverList and opened according to its type field. Inner links
 * go to WebViewActivity with url and title_bar extras, and 'loadjar' entries are passed to
 * DynamicManager.loadDynamic with the tapped view. Anything else goes to the system as an
 * ACTION_VIEW intent.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.DynamicManager;
import com.quabevia.mobile.protocol.pojo.DiscoverPojo;

/**
 * 点击item打开相关页面
 */
class FindItemClickListener implements AdapterView.OnItemClickListener {
    FindItemClickListener(FindFragment fragment) {
        this.fragment = fragment;
    }

    final FindFragment fragment;
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The fixed entries are chosen by the adapter id, while the other entries are looked up by
        // position, so the adapter must keep the two consistent.
        if (id == 0 ) {
            fragment.startClassWithAnim(MeettingActivity.class);
        } else if(id == 1){
            fragment.startClassWithAnim(RechargeActivity.class);
            AnalyticsEvents.onEvent("recharge1");
        } else {
            final DiscoverPojo pojo = fragment.discoverList.get(position);
            if (TextUtils.isEmpty(pojo.url) || pojo.url.length() < 10) {
                return;
            }
            if ("inner".equals(pojo.type)) {
                Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
                intent.putExtra("url", pojo.url);
                intent.putExtra("title_bar", pojo.title_bar);
                fragment.startIntentWithAnim(intent);
            } else if ("loadjar".equals(pojo.type)) {
                DynamicManager.loadDynamic(v, pojo.url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(pojo.url));
                fragment.startIntentWithAnim(intent);
            }
            // Sent only for list entries that were opened. The value is 'po' plus the position, so
            // position 4 gives 'po4'.
            AnalyticsEvents.onEventWithValue("discovery", "po" + position);
        }
    }
}
