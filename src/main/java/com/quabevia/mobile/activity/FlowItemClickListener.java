/*
 * Starts a data-plan purchase when a goods row is tapped. The phone number typed in FlowActivity
 * must first pass PhoneNumberUtil.isMobileNumber. The ConfPojo.FlowGoods at that position is then
 * handed to RechargeWayActivity as intent extras, with isflow set to true.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.protocol.pojo.ConfPojo;
import com.quabevia.mobile.util.PhoneNumberUtil;

/**
 *	流量项目点击
 */
class FlowItemClickListener implements AdapterView.OnItemClickListener {
    
    FlowItemClickListener(FlowActivity activity) {
        this.activity = activity;
    }
    
    final FlowActivity activity;
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!PhoneNumberUtil.isMobileNumber(activity.phoneEdit.getText().toString())) {
            activity.showToastRes(R.string.login_phone_pro) ;
            return;
        }
        ConfPojo.FlowGoods fg = activity.goodsList.get(position);
        Intent intent = new Intent(activity, RechargeWayActivity.class);
        intent.putExtra("goodsid", fg.goodsid);
        // price is held in hundredths, so 1500 is sent as 15.0. The cast to double keeps the
        // fraction, so 1550 becomes 15.5 rather than 15.
        intent.putExtra("money", (double) fg.price / 100);
        intent.putExtra("detail", fg.des);
        intent.putExtra("paytype", fg.paytype);
        intent.putExtra("account", activity.phoneEdit.getText().toString());
        intent.putExtra("isflow", true);
        activity.startActivityWithAnim(intent);
        // The event value joins isp and price with no separator.
        AnalyticsEvents.onEventWithValue("flow2", fg.isp+""+fg.price);
    }
}
