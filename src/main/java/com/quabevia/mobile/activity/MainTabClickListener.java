/*
 * Switches the main tabs. The clicked view's id picks the tabHost page (dial 0, contact 1, find 2,
 * account 3), is stored in the static MainTabActivity.dialTabId, and is marked selected among
 * activity.tabViews. Clicking the tab that is already current does no switching; on the dial tab
 * it flips dialTabVisible through setDialTabVisible.
 */
package com.quabevia.mobile.activity;

import android.view.View;

import com.quabevia.mobile.R;

/**
 *	tab页切换点击事件
 */
class MainTabClickListener implements View.OnClickListener {
    MainTabClickListener(MainTabActivity activity) {
        this.activity = activity;
    }
    
    final MainTabActivity activity;
    @Override
    public void onClick(View v) {
        if (v.getId() == MainTabActivity.dialTabId) {//点击的是当前的菜单切换item
            if (MainTabActivity.dialTabId == R.id.tv_dial) {
                activity.setDialTabVisible(!activity.dialTabVisible);
            }
            return;
        }
        // dialTabId is static, so the current tab is shared by every MainTabActivity instance.
        MainTabActivity.dialTabId = v.getId();
        // An id outside the four cases still becomes dialTabId and updates the selection, but
        // leaves the page unchanged.
        switch (v.getId()) {
            case R.id.tv_dial:
                activity.tabHost.setCurrentTab(0);
                activity.setDialTabVisible(true);
                break;
            case R.id.tv_contact:
                activity.tabHost.setCurrentTab(1);
                break;
            case R.id.tv_find:
                activity.tabHost.setCurrentTab(2);
                break;
            case R.id.tv_account:
                activity.tabHost.setCurrentTab(3);
                break;
        }
        for (View tv : activity.tabViews) {
            tv.setSelected(tv.getId() == v.getId());
        }
    }
}
