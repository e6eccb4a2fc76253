/*
 * Shows the signed-in account's system notices as a list. onCreate clears the unread flag, then
 * loadNotices reads the account's rows from the content provider and groups them: each row with a
 * positive date starts a new group. It passes the groups to showNotices, which shows either the
 * empty hint or NoticeAdapter. syncNoticesIfStale then asks the server for newer notices unless
 * the last query was under ten minutes ago, and NoticeMsgCallback reloads the list once the reply
 * is stored. The adapter draws a one-message group as plain text or as a card, and a larger group
 * as a stack of entries.
 */
package com.quabevia.mobile.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.data.ServiceMsg;
import com.quabevia.mobile.db.DbContract;
import com.quabevia.mobile.protocol.ServiceMsgProtocol;
import com.quabevia.mobile.util.TimeFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息页面
 */
public class NoticeActivity extends BaseActivity {
    /**
     * Created on the first non-empty showNotices call and kept afterwards, so later reloads only
     * notify it.
     */
    private NoticeAdapter adapter;
    /**
     * Each inner list starts with a dated message followed by the undated ones after it.
     * loadNotices replaces the whole list on each load, and the adapter reads it by row position.
     */
    private List<List<ServiceMsg>> groups;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        setupTitleBarRes(R.string.notice_title, R.drawable.ic_back, 0, this);
        // 清除未读标记
        OtherPrefs.setNoticeNew(this, false);
        // Cached notices are shown before the sync starts; a finished sync leads to another
        // loadNotices call through its callback.
        loadNotices();
        syncNoticesIfStale();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
            default:
                break;
        }
    }

    /**
     * 显示消息
     */
    private void showNotices() {
        // Null means the query returned no cursor; both null and empty show the placeholder text.
        if (groups == null || groups.size() == 0) {
            findViewById(R.id.tv_notice_null).setVisibility(View.VISIBLE);
            return;
        }
        findViewById(R.id.tv_notice_null).setVisibility(View.GONE);
        // The adapter reads the groups field directly, so after the first attach a data change
        // only needs a notify.
        if (adapter == null) {
            adapter = new NoticeAdapter();
            ((ListView) findViewById(R.id.lv_notice)).setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 消息列表
     */
    class NoticeAdapter extends BaseAdapter {
        /**
         * A transparent drawable fills the image while loading, for an empty URI and on failure;
         * images are cached on disk but not in memory.
         */
        private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.transparent).showImageForEmptyUri(R.drawable.transparent)
                .showImageOnFail(R.drawable.transparent).cacheInMemory(false).cacheOnDisk(true).build();

        public NoticeAdapter() {

        }

        @Override
        public int getCount() {
            // One list row per group, not per message.
            return groups == null ? 0 : groups.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound from groups by position in getView, so the position itself serves as
            // the item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are looked up once per inflated row and kept in the tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = RelativeLayout.inflate(parent.getContext(), R.layout.item_notice_msg, null);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
                holder.headView = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.msgView = (TextView) convertView.findViewById(R.id.tv_msg);
                holder.contentView = convertView.findViewById(R.id.rl_content);
                holder.serverTitleView = (TextView) convertView.findViewById(R.id.tv_server_title);
                holder.serverImageView = (ImageView) convertView.findViewById(R.id.iv_server);
                holder.serverDesView = (TextView) convertView.findViewById(R.id.tv_server_des);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                List<ServiceMsg> msgGroup = groups.get(position);
                // The first message of a group is the dated one that opened it in loadNotices, so
                // it supplies the row's date.
                ServiceMsg msg = msgGroup.get(0);
                holder.dateView.setText(TimeFormat.formatRelativeWithTime(parent.getContext(), msg.date));
                // A single message picks its look by type. Only types 0 and 4 are handled; any
                // other type gets just its date set.
                if (msgGroup.size() == 1) {
                    // 消息类型
                    switch (msg.type) {
                        case 0:
                            // 纯文字提示
                            holder.contentView.setVisibility(View.GONE);
                            holder.contentLayout.setVisibility(View.GONE);
                            holder.headView.setVisibility(View.VISIBLE);
                            holder.msgView.setVisibility(View.VISIBLE);
                            holder.msgView.setText(msg.describe);
                            break;
                        // Type 4 draws a card with title, description and an optional image on the
                        // bg_flow_list background.
                        case 4:
                            holder.contentLayout.setVisibility(View.GONE);
                            holder.msgView.setVisibility(View.GONE);
                            holder.headView.setVisibility(View.GONE);
                            holder.contentView.setVisibility(View.VISIBLE);
                            holder.contentView.setBackgroundResource(R.drawable.bg_flow_list);
                            holder.serverTitleView.setText(msg.title);
                            holder.serverDesView.setText(msg.describe);
                            // A null URL or one of 10 characters or fewer is not loaded.
                            if (msg.imgUrl != null && msg.imgUrl.length() > 10) {
                                ImageLoader.getInstance().displayImage(msg.imgUrl, holder.serverImageView, imageOptions);
                            }
                            // The click URL travels in the view tag; with no URL the tag and
                            // listener from an earlier recycled row are cleared.
                            if (!TextUtils.isEmpty(msg.actionUrl)) {
                                holder.contentView.setTag(msg.actionUrl);
                                holder.contentView.setOnClickListener(new NoticeLinkClickListener(this));
                            } else {
                                holder.contentView.setTag(null);
                                holder.contentView.setOnClickListener(null);
                            }
                            break;
                    }
                } else {
                    // For a multi-message group all single-message views are hidden, and the inner
                    // LinearLayout is rebuilt on every bind.
                    holder.msgView.setVisibility(View.GONE);
                    holder.headView.setVisibility(View.GONE);
                    holder.contentView.setVisibility(View.GONE);
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    // A recycled row still holds the entries of its previous group; without this
                    // the new entries would be appended after them.
                    holder.contentLayout.removeAllViews();
                    int count = msgGroup.size();
                    for (int i = 0; i < count; i++) {
                        msg = msgGroup.get(i);
                        // The first entry uses item_servermsg1 and the rest item_servermsg2. For
                        // example, a group of three gets one header entry and two plain entries.
                        View convertView2 = RelativeLayout.inflate(parent.getContext(),
                                i == 0 ? R.layout.item_servermsg1 : R.layout.item_servermsg2, null);
                        if (msg.imgUrl != null && msg.imgUrl.length() > 10) {
                            ImageView imageImageView = (ImageView) convertView2.findViewById(R.id.iv_server);
                            ImageLoader.getInstance().displayImage(msg.imgUrl, imageImageView, imageOptions);
                        }
                        TextView titleView = (TextView) convertView2.findViewById(R.id.tv_server_title);
                        titleView.setText(msg.title);
                        // In the header entry the title moves to tv_server_title2 and the
                        // description is hidden.
                        if (i == 0) {
                            convertView2.findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
                            convertView2.findViewById(R.id.tv_server_des).setVisibility(View.GONE);
                            titleView = (TextView)convertView2.findViewById(R.id.tv_server_title2);
                            titleView.setVisibility(View.VISIBLE);
                            titleView.setText(msg.title);
                            convertView2.findViewById(R.id.tv_server_title).setVisibility(View.GONE);
                        }
                        // Each entry view is newly inflated, so one without an action URL simply
                        // gets no listener and has nothing stale to clear.
                        if (!TextUtils.isEmpty(msg.actionUrl)) {
                            convertView2.setTag(msg.actionUrl);
                            convertView2.setOnClickListener(new NoticeTagClickListener(this));
                        }
                        holder.contentLayout.addView(convertView2);
                    }
                }
            } catch (Exception e) {
                // A binding error is only printed, and the row is returned as far as it was
                // filled.
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds the row's child views found in the first getView call for that row.
         */
        final class ViewHolder {
            LinearLayout contentLayout;
            TextView dateView;
            TextView msgView;
            View headView;
            TextView serverTitleView;
            ImageView serverImageView;
            TextView serverDesView;
            View contentView;
        }
    }

    /**
     * 读取消息
     */
    final void loadNotices() {
        Cursor cursor = null;
        try {
            // Filters by the current account's UID and passes no sort order, so grouping follows
            // the order in which the provider returns the rows.
            cursor = getContentResolver().query(
                    DbContract.SERVER_MSGS_URI,
                    null,
                    "accountid=?",
                    new String[]{UserPrefs.getUid(this)}, null);
            if (cursor != null) {
                // A fresh list on every load drops the groups from the previous load.
                groups = new ArrayList<List<ServiceMsg>>(10);
                int id, type;
                long date;
                String title;
                String describe;
                String imgUrl;
                String actionUrl;
                List<ServiceMsg> group = null;
                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndex("id"));
                    type = cursor.getInt(cursor.getColumnIndex("type"));
                    title = cursor.getString(cursor.getColumnIndex("title"));
                    // The message time is read from the date2 column; a value of 0 or less marks a
                    // message that joins the current group.
                    date = cursor.getLong(cursor.getColumnIndex("date2"));
                    describe = cursor.getString(cursor.getColumnIndex("describe"));
                    imgUrl = cursor.getString(cursor.getColumnIndex("imgurl"));
                    actionUrl = cursor.getString(cursor.getColumnIndex("actionurl"));
                    ServiceMsg msg = new ServiceMsg(id, title, describe, imgUrl, actionUrl, date, type);
                    // 带日期的消息开始新的一组
                    if (date > 0) {
                        // Example: rows with dates 5, 0, 0, 7 give the groups [5, 0, 0] and [7]; a
                        // group is stored only when the next dated row closes it.
                        if (group != null) {
                            groups.add(group);
                        }
                        group = new ArrayList<ServiceMsg>(3);
                    }
                    group.add(msg);
                }
                // The last group has no later dated row to close it, so it is added here.
                if (group != null) {
                    groups.add(group);
                }
            }
            // Runs even when the cursor is null, which shows the placeholder because groups is
            // then still null.
            showNotices();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the normal path and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 如果缓存的消息过期，则进行资料更新
     */
    private void syncNoticesIfStale() {
        // The saved query time is compared in milliseconds: 600000 ms is ten minutes. For example,
        // a query four minutes ago returns here, while one eleven minutes ago sends a request.
        if (System.currentTimeMillis() - OtherPrefs.getServerMsgQueryTime(this) < 600000) {
            return;
        }
        // NoticeMsgCallback reloads the list when the reply has been stored.
        new ServiceMsgProtocol(UserPrefs.getUid(this), OtherPrefs.getServerMsgLastTime(this),
                new NoticeMsgCallback(this)).send();
    }
}
