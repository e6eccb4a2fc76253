/*
 * Runs a phone conference screen. It builds a member grid from contacts passed in or picked, sends
 * create, invite, mute, unmute, kick, end and list requests through ConferenceProtocol, and
 * applies each reply to the shared confrences list and the buttons. The list is laid out with the
 * user at index 0, invited members after it and a null add-members slot at the end, and
 * selectedIndex points into it for per-member actions. A successful create sets inMeeting,
 * subscribes for phone-state events and starts list polling through the handler; each poll reply
 * schedules the next until the meeting ends, a poll returns 404 or the screen is destroyed.
 */
package com.quabevia.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.network.AsyncHttpResponseVolleyHandler;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.ConfrenceLogManager;
import com.quabevia.mobile.app.ContactManager;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.data.Confrence;
import com.quabevia.mobile.data.ContactInfo;
import com.quabevia.mobile.data.TypeData;
import com.quabevia.mobile.protocol.ConferenceProtocol;
import com.quabevia.mobile.protocol.ConferenceProtocol.EventType;
import com.quabevia.mobile.protocol.pojo.ConferencePojo;
import com.quabevia.mobile.util.DeviceInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements Subscriber so that phone-state TypeData events reach onEvent once a conference has
 * been created.
 */
public class MeettingActivity extends BaseActivity implements Subscriber {
    private static final String TAG = "MeettingActivity";

    /**
     * Shared by onPause, which posts the ongoing notification, and finishMeeting, which cancels
     * it, so both must use the same id.
     */
    public static final int NOTIFICATION_ID = 98253;

    private static final int MSG_TIMEOUT = 101;
    /**
     * Message that makes the handler send one list poll; finishMeeting and onDestroy remove it to
     * stop polling.
     */
    private static final int MSG_POLL_LIST = 102;

    private TextView callMeetButton;
    private View endMeetButton;
    private View speakerButton;
    private View muteButton;

    private View allLayout;
    private View confrenceLayout;
    private ImageView headView;
    private View stateView;
    private TextView nameText;
    private TextView nameText2;

    private TextView muteTheButton;
    private TextView hangupTheButton;
    MemberAdapter memberAdapter;
    private AudioManager audioManager;
    /**
     * Seven tile backgrounds chosen by position % 7, so position 8 uses bg_member2 at index 1.
     */
    private int[] memberBackgrounds = {R.drawable.bg_member1, R.drawable.bg_member2, R.drawable.bg_member3, R.drawable.bg_member4,
            R.drawable.bg_member5, R.drawable.bg_member6, R.drawable.bg_member7};

    /**
     * Grid model: the user at index 0, invited members after it, and a trailing null that the
     * adapter draws as the add-members tile.
     */
    private ArrayList<Confrence> confrences = new ArrayList<>();
    ArrayList<ContactInfo> contacts = new ArrayList<>();
    /**
     * Index into confrences that the per-member buttons and the invite, kick, mute and unmute
     * replies act on; -1 until a member is chosen.
     */
    int selectedIndex = -1;
    /**
     * Comma-separated phones of the invited members, without the user, such as "p1,p2"; sent with
     * create, end and list requests.
     */
    String phoneList;
    /**
     * Set by a successful create and cleared by finishMeeting and onDestroy; it gates polling, the
     * waiting dots, the back key and the notification.
     */
    boolean inMeeting;
    ConferenceProtocol protocol;

    AdapterView.OnItemClickListener onItemClickListener = new MeetingItemClickListener(this);

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // pollCount is raised after the send, and the reply uses it to pick the next
                // delay.
                case MSG_POLL_LIST:
                    sendRequest(EventType.list, phoneList);
                    pollCount++;
                    break;
            }
        }
    };

    /**
     * Count of list polls sent, read only to switch the poll interval from 3 s to 15 s.
     */
    int pollCount = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned intent carries the picked contacts; during a meeting only the new ones are
        // invited, otherwise the whole grid is rebuilt from them.
        if (data != null) {
            contacts = (ArrayList<ContactInfo>) data.getSerializableExtra("conatct");
            if (inMeeting) {
                inviteNewContacts();
            } else {
                refreshContacts();
            }
        } else {
            // Without a result, the user and the add slot are added again when the list has fewer
            // than two entries or its last entry is not the null slot.
            if (confrences == null || confrences.size() < 2 || confrences.get(confrences.size() - 1) != null) {
                addSelfAndPlaceholder();
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onEvent(Object event) {
        // TypeData is the only class subscribed, in handleResponse, so this cast matches what
        // arrives.
        onPhoneStateEvent((TypeData) event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the adapter is created, so the first getCount already sees the loaded
        // members.
        loadMeetData();
        setContentView(R.layout.activity_meeting);
        GridView membersGridView = (GridView) findViewById(R.id.gv_members);
        membersGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除黄色高亮
        memberAdapter = new MemberAdapter();
        membersGridView.setAdapter(memberAdapter);
        membersGridView.setOnItemClickListener(onItemClickListener);

        callMeetButton = (TextView) findViewById(R.id.tv_call_meet);
        callMeetButton.setOnClickListener(this);
        endMeetButton = findViewById(R.id.tv_end_meet);
        endMeetButton.setOnClickListener(this);
        allLayout = findViewById(R.id.ll_confrenceall);
        confrenceLayout = findViewById(R.id.ll_confrence);
        stateView = findViewById(R.id.v_confrence_state);
        muteTheButton = (TextView) findViewById(R.id.tv_mute_the);
        muteTheButton.setOnClickListener(this);

        hangupTheButton = (TextView) findViewById(R.id.tv_hangup_the);
        hangupTheButton.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.tv_name);
        nameText2 = (TextView) findViewById(R.id.tv_name2);
        headView = (ImageView) findViewById(R.id.iv_head);
        muteButton = findViewById(R.id.tv_mute);
        muteButton.setOnClickListener(this);
        speakerButton = findViewById(R.id.tv_speaker);
        speakerButton.setOnClickListener(this);

        findViewById(R.id.iv_meeting_tips).setOnClickListener(this);
    }

    /**
     * Rebuilds the members from a saved Confrence whose phones field is comma separated; a phone
     * not found in contacts is left out of both the grid and phoneList. substring(1) drops the
     * leading comma, so ",p1,p2" becomes "p1,p2".
     */
    private void loadMeetData() {
        //携带数据进入时，加载会议信息
        if (getIntent().hasExtra("meetData")) {
            Confrence meetData = (Confrence) getIntent().getSerializableExtra("meetData");
            if (meetData != null) {
                StringBuilder stringBuffer = new StringBuilder();
                String[] phones = meetData.phones.split(",");
                for (String phone : phones) {
                    ContactInfo contacInfo = ContactManager.getInstance().findByPhone(phone);
                    if (contacInfo != null) {

                        Confrence confrence = new Confrence();
                        confrence.displayName = contacInfo.displayName;
                        confrence.displayPhone = contacInfo.displayPhone;
                        confrence.photoId = contacInfo.photoId;
                        confrences.add(confrence);
                        stringBuffer.append(",").append(confrence.displayPhone);
                        contacts.add(contacInfo);
                    }
                }
                phoneList = stringBuffer.length() > 0 ? stringBuffer.substring(1) : "";
            }
        }

        addSelfAndPlaceholder();
    }

    /**
     * Replaces the grid with the picked contacts. A 7 or 8 digit number gets the stored location
     * code in front, so with code 10 the number 5551234 becomes 105551234. The list is created
     * anew first, so the user and the add slot are added only once.
     */
    private void refreshContacts() {
        confrences = new ArrayList<Confrence>();
        StringBuilder stringBuffer = new StringBuilder();
        for (ContactInfo contact : contacts) {
            Confrence confrence = new Confrence();
            confrence.displayName = contact.displayName;
            if (contact.displayPhone.length() == 7 || contact.displayPhone.length() == 8) {
                confrence.displayPhone = new StringBuilder(String.valueOf(OtherPrefs.getLocationCode(this))).append(contact.displayPhone).toString();
            } else {
                confrence.displayPhone = contact.displayPhone;
            }
            confrence.photoId = contact.photoId;
            confrences.add(confrence);
            stringBuffer.append(",").append(confrence.displayPhone);
        }
        phoneList = stringBuffer.length() > 0 ? stringBuffer.substring(1) : "";
        addSelfAndPlaceholder();
        // 刷新联系人列表
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * The user entry carries only a photo id, with no name or phone, which is why later code skips
     * it by its null phone and the adapter labels position 0 itself.
     */
    private void addSelfAndPlaceholder() {
        Confrence self = new Confrence();
        ContactInfo info = ContactManager.getInstance().findByPhone(UserPrefs.getPhone(this));
        if (info != null) {
            self.photoId = info.photoId;
        }
        confrences.add(0, self);

        confrences.add(confrences.size(), null);
    }

    // 邀请新增联系人
    private void inviteNewContacts() {
        // Invites each picked contact whose phone is not already found in phoneList, inserting it
        // just before the null add slot. The check is a substring search on the comma list and
        // uses the number before any location code is added.
        StringBuilder stringBuffer = new StringBuilder();
        for (ContactInfo info : contacts) {
            // 找到新增的联系人
            if (!phoneList.contains(info.displayPhone)) {
                Confrence confrence = new Confrence();
                confrence.displayName = info.displayName;
                if (info.displayPhone.length() == 7 || info.displayPhone.length() == 8) {
                    confrence.displayPhone = new StringBuilder(String.valueOf(OtherPrefs.getLocationCode(this))).append(info.displayPhone).toString();
                } else {
                    confrence.displayPhone = info.displayPhone;
                }
                confrence.photoId = info.photoId;


                // Each new contact gets its own invite request, and all of them share the one
                // loading dialog.
                sendRequest(EventType.invite, confrence.displayPhone);
                confrences.add(confrences.size() - 1, confrence);
                // the invite reply updates the entry at selectedIndex: the member just invited
                selectedIndex = confrences.size() - 2;
                stringBuffer.append(",").append(confrence.displayPhone);
            }
        }
        // New phones are appended with their leading commas, so "p1" plus ",p3" gives "p1,p3".
        phoneList = new StringBuilder(String.valueOf(phoneList)).append(stringBuffer.toString()).toString();
        // 刷新联系人列表
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_meeting_tips:
                showLongToast(getString(R.string.meeting_tip));
                break;
            case R.id.tv_speaker:
            case R.id.tv_mute:
                toggleAudioOption(v);
                break;
            case R.id.tv_call_meet:
                // Create needs at least one member; with an empty phoneList a hint is shown
                // instead.
                if (!TextUtils.isEmpty(phoneList)) {
                    sendRequest(EventType.create, phoneList);
                } else {
                    showToastRes(R.string.tip_confrence_add);
                }
                break;
            case R.id.tv_end_meet:
                sendRequest(EventType.end, phoneList);
                break;
            case R.id.tv_mute_the:
                // Mute acts only on a joined member; its current mute flag picks mute or unmute,
                // and the reply updates the icon.
                Confrence confrence = confrences.get(selectedIndex);
                if (confrence.join) {
                    if (confrence.mute) {
                        sendRequest(EventType.unmute, confrence.displayPhone);//取消静音
                    } else {
                        sendRequest(EventType.mute, confrence.displayPhone);//静音
                    }
                } else {
                    // 提示等待
                    showToastRes(R.string.tip_wait_confrence);
                }

                break;
            case R.id.tv_hangup_the:
                // A joined member is kicked. One who has not joined can be called again only once
                // waitTime reaches 7, which a kick reply or being absent from a poll sets at once,
                // and which otherwise takes repeated polls.
                Confrence confrence2 = confrences.get(selectedIndex);
                if (confrence2.join) {
                    sendRequest(EventType.kick, confrence2.displayPhone);//挂断
                } else {
                    if (confrence2.waitTime >= 7) {
                        sendRequest(EventType.invite, confrence2.displayPhone);//呼叫
                    } else {
                        showToastRes(R.string.tip_wait_confrence);
                    }
                }
                break;
        }
    }

    /**
     * Swaps the grid for the single-member panel and draws the entry at selectedIndex by the grid
     * tile's rules: a photo when photoId is positive, else the last two characters of the name, so
     * "Alexander" shows "er". A joined member gets hang up and a live mute icon; otherwise mute is
     * gray and the button reads call or wait by waitTime.
     */
    final void showSelectedMember() {
        Confrence confrence = confrences.get(selectedIndex);
        if (confrence != null) {
            allLayout.startAnimation(AnimationUtils.loadAnimation(MeettingActivity.this, R.anim.translucent_exit));
            allLayout.setVisibility(View.GONE);
            confrenceLayout.setVisibility(View.VISIBLE);
            confrenceLayout.startAnimation(AnimationUtils.loadAnimation(MeettingActivity.this, R.anim.translucent_enter));
            if (confrence.photoId > 0) {
                nameText.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("yx_photo://" + confrence.photoId, headView);
            } else {
                // selectedIndex % 7 picks the same background as the member's grid tile.
                headView.setImageResource(memberBackgrounds[selectedIndex % 7]);
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(confrence.displayName.substring(confrence.displayName.length() < 2 ? 0 : confrence.displayName.length() - 2));
            }
            stateView.setVisibility(confrence.join ? View.GONE : View.VISIBLE);
            nameText2.setText(confrence.displayName);
            if (confrence.join) {
                hangupTheButton.setText(R.string.hangup_the);
                hangupTheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_hangup_the, 0, 0);
                muteTheButton.setCompoundDrawablesWithIntrinsicBounds(0, confrence.mute ? R.drawable.ic_mute_on : R.drawable.ic_mute_off, 0, 0);
            } else {
                muteTheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mute_gray, 0, 0);
                if (confrence.waitTime >= 7) {
                    hangupTheButton.setText(R.string.call_the);
                    hangupTheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_the, 0, 0);
                } else {
                    hangupTheButton.setText(R.string.call_wait);
                    hangupTheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_wait_the, 0, 0);
                }
            }
        }
    }

    /**
     * Adapter over confrences in which each position is the list index itself.
     */
    class MemberAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getConfrenceAt(position);
        }

        @Override
        public int getCount() {
            return confrences == null ? 0 : confrences.size();
        }

        public Confrence getConfrenceAt(int position) {
            return confrences.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder = null;
            if (convertView == null) {
                holder = new MemberViewHolder();
                // Views are inflated once and their children cached in a holder; recycled views
                // reuse it, so each branch below resets visibility and text.
                convertView = RelativeLayout.inflate(MeettingActivity.this, R.layout.item_gridview_members, null);
                holder.headView = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.nameText2 = (TextView) convertView.findViewById(R.id.tv_name2);
                holder.stateView = convertView.findViewById(R.id.v_confrence_state);
                convertView.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }
            Confrence confrence = getConfrenceAt(position);
            // The null entry is the add-members tile: its name view carries the plus background,
            // and the photo and status views are hidden.
            if (confrence == null) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText("");
                holder.nameText.setBackgroundResource(R.drawable.ic_add_member);
                holder.nameText2.setText(getString(R.string.add_members));
                holder.headView.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.GONE);
            } else {
                if (confrence.photoId > 0) {
                    holder.nameText.setVisibility(View.GONE);
                    holder.headView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("yx_photo://" + confrence.photoId, holder.headView);
                } else {
                    holder.headView.setVisibility(View.GONE);
                    holder.nameText.setBackgroundResource(memberBackgrounds[position%7]);
                    holder.nameText.setVisibility(View.VISIBLE);
                    // Position 0 is the user, whose entry has no name, so fixed labels are shown
                    // instead.
                    holder.nameText.setText(position == 0? getString(R.string.confrence_me) :
                    confrence.displayName.substring(confrence.displayName.length() < 2 ? 0 : confrence.displayName.length() - 2));
                }
                holder.nameText2.setText(position == 0? getString(R.string.confrence_me2) : confrence.displayName);
                // The waiting indicator shows only during a meeting, for a member who has not
                // joined, and never for the user.
                holder.stateView.setVisibility(position == 0? View.GONE : (confrence.join || !inMeeting ? View.GONE : View.VISIBLE));
            }
            return convertView;
        }

        class MemberViewHolder {
            ImageView headView;
            TextView nameText;
            TextView nameText2;
            View stateView;
        }
    }

    /**
     * Shows a loading dialog unless this is a list poll, logs an analytics event, and sends one
     * request whose reply reaches handleResponse with this same eventType.
     */
    void sendRequest(final EventType eventType, final String phoneList) {
        // List polls run in the background with no loading dialog, so repeated polling never
        // blocks the screen. Requests sent together (several invites) share the dialog showing.
        if (!EventType.list.equals(eventType) && (progressDialog == null || !progressDialog.isShowing())) {
            progressDialog = DeviceInfoUtil.createLoadingDialog(this, getString(R.string.net_request));
            progressDialog.show();
        }

        AnalyticsEvents.beginEvent("conference8", eventType.toString());
        // The protocol field is replaced on every request; each callback keeps the type of the
        // request it answers.
        protocol = new ConferenceProtocol(UserPrefs.getUid(this), UserPrefs.getPassword(this), eventType, phoneList, new Callback(this, eventType));
        protocol.send();
    }

    /**
     * Static, and holding the activity only weakly, so a pending request does not keep a closed
     * screen in memory.
     */
    private static class Callback extends AsyncHttpResponseVolleyHandler<ConferencePojo> {
        WeakReference<MeettingActivity> mActivity;
        final EventType eventType;

        Callback(MeettingActivity activity, EventType eventType) {
            mActivity = new WeakReference<>(activity);
            this.eventType = eventType;
        }

        /**
         * hashCode is the parsed response body, passed on with no error text.
         */
        @Override
        public void onSuccess(int statusCode, ConferencePojo hashCode) {
            // The activity is held weakly, so a response that arrives after it is gone is dropped.
            MeettingActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleResponse(eventType, null, hashCode);
            }
        }

        /**
         * A failure passes the error content and a null body, which handleResponse handles like a
         * non-zero code.
         */
        @Override
        public void onFailure(Throwable error, String content) {
            MeettingActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleResponse(eventType, content, null);
            }
        }
    }

    /**
     * Closes any loading dialog, then treats a null body or a non-zero code as failure. On success
     * it updates state by eventType; for invite, kick, mute and unmute it writes to the entry at
     * selectedIndex, so that index must still name the member the request was for.
     */
    void handleResponse(EventType eventType, String errorDesc, ConferencePojo responseBo) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        // 返回错误提示
        if (responseBo == null || responseBo.code != 0) {
            // A failed create restores the call button and leaves inMeeting false, so no polling
            // starts.
            if (EventType.create.equals(eventType)) {
                this.endMeetButton.setVisibility(View.GONE);
                callMeetButton.setVisibility(View.VISIBLE);
                callMeetButton.setText(R.string.call_meet);
            } else if (EventType.list.equals(eventType) && responseBo != null && responseBo.code == 404) {
                finishMeeting();
            } else if (EventType.list.equals(eventType) && inMeeting) {
                // Any other failed poll is tried again at the same pace.
                handler.sendEmptyMessageDelayed(MSG_POLL_LIST, pollCount <= 3 ? 3000 : 15000);
            }
            // With no response body the toast shows the error passed in, as there is no server message.
            showToast(responseBo != null ? responseBo.msg : errorDesc);
            return;
        }
        if (EventType.create.equals(eventType)) {
            // Create succeeded: the call button gives way to end, mute and speaker, the meeting is
            // logged with its phones, and the first poll waits 10 s.
            inMeeting = true;
            // 开启轮询
            callMeetButton.setVisibility(View.GONE);
            this.endMeetButton.setVisibility(View.VISIBLE);
            this.muteButton.setVisibility(View.VISIBLE);
            this.speakerButton.setVisibility(View.VISIBLE);
            // Subscribing here means the 200 phone-state event in onPhoneStateEvent is handled
            // only after a conference exists.
            NotificationCenter.defaultCenter().subscriber(TypeData.class, this);
            OtherPrefs.lastCheckTime = System.currentTimeMillis();
            ConfrenceLogManager.getInstance().insertConfrence(this.phoneList);
            handler.sendEmptyMessageDelayed(MSG_POLL_LIST, 10 * 1000);
        } else if (EventType.end.equals(eventType)) {
            finishMeeting();
        } else if (EventType.invite.equals(eventType)) {
            // waitTime 1 starts counting the polls in which this member has not joined, and the
            // button shows hang up at once.
            confrences.get(selectedIndex).waitTime = 1;
            hangupTheButton.setText(R.string.hangup_the);
            hangupTheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_hangup_the, 0, 0);
        } else if (EventType.kick.equals(eventType)) {
            confrences.get(selectedIndex).join = false;
            // waitTime 7 lets the same button call the member again right away.
            confrences.get(selectedIndex).waitTime = 7;
            hangupTheButton.setText(R.string.call_the);
            hangupTheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_the, 0, 0);
        } else if (EventType.mute.equals(eventType)) {
            confrences.get(selectedIndex).mute = true;
            muteTheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mute_on, 0, 0);
        } else if (EventType.unmute.equals(eventType)) {
            confrences.get(selectedIndex).mute = false;
            muteTheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mute_off, 0, 0);
        } else if (EventType.list.equals(eventType)) {
            // updateMembers leaves the grid unchanged if the reply lists no members.
            updateMembers(responseBo.member);
            // The first four polls come every 3 s, later ones every 15 s, while the meeting runs on
            // this screen.
            if (inMeeting) {
                // Because pollCount is raised at send time, the waits run 10 s after create, 3 s
                // after polls 1 to 3, then 15 s from poll 4 on.
                handler.sendEmptyMessageDelayed(MSG_POLL_LIST, pollCount <= 3 ? 3000 : 15000);
            }
        }
        if (!EventType.list.equals(eventType)) {
            // List replies show no toast, so polling stays silent; every other success shows the
            // server message.
            showToast(responseBo.msg);
        }
    }

    /**
     * Stops polling, clears the notification posted by onPause and closes the screen; an end reply
     * and a 404 poll both lead here.
     */
    private void finishMeeting() {
        handler.removeMessages(MSG_POLL_LIST);
        inMeeting = false;
        endMeetButton.setVisibility(View.GONE);
        callMeetButton.setVisibility(View.VISIBLE);
        callMeetButton.setText(R.string.call_meet);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        finish();
    }

    /**
     * Merges a poll reply in two passes. First each server member is matched by phone to a local
     * entry: the strings "true" set mute and join, a joined member resets waitTime to 0 and one
     * not joined adds 1, so six waiting polls after an invite take it from 1 to 7. Then each local
     * member with a phone but absent from the reply is marked hung up with waitTime 7. Entries
     * with no phone, such as the user, are skipped.
     */
    private void updateMembers(ArrayList<ConferencePojo.Member> serverMembers) {
        if (serverMembers == null || serverMembers.size() == 0) {
            return;
        }
        Confrence selectedMember = null;
        // When the single-member panel is open, its buttons are refreshed in place if its member
        // appears in the reply.
        if (confrenceLayout.getVisibility() == View.VISIBLE) {
            selectedMember = confrences.get(selectedIndex);
        }
        for (ConferencePojo.Member serverMember : serverMembers) {
            for (Confrence localMember : confrences) {
                if (localMember != null && !TextUtils.isEmpty(localMember.displayPhone) &&
                        serverMember.member.equals(localMember.displayPhone)) {
                    localMember.mute = serverMember.metu.equals("true");
                    localMember.join = serverMember.join.equals("true");
                    if (serverMember.join.equals("true")) {
                        localMember.waitTime = 0;
                    } else {
                        localMember.waitTime++;
                    }
                    //更新当前选中的会员状态
                    if (selectedMember != null && localMember.displayPhone.equals(selectedMember.displayPhone)) {
                        if (localMember.join) {
                            hangupTheButton.setText(R.string.hangup_the);
                            hangupTheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_hangup_the, 0, 0);
                            muteTheButton.setCompoundDrawablesWithIntrinsicBounds(0, localMember.mute ? R.drawable.ic_mute_on : R.drawable.ic_mute_off, 0, 0);
                        } else {
                            muteTheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mute_gray, 0, 0);
                            if (localMember.waitTime >= 7) {
                                hangupTheButton.setText(R.string.call_the);
                                hangupTheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_the, 0, 0);
                            } else {
                                hangupTheButton.setText(R.string.call_wait);
                                hangupTheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_wait_the, 0, 0);
                            }
                        }
                    }
                    // Stops at the first local entry with that phone.
                    break;
                }
            }
        }

        //在本地存在，服务器没有回传的成员，表示其已经挂断
        for (Confrence localMember : confrences) {
            if (localMember == null || localMember.displayPhone == null) {
                continue;
            }
            boolean notFound = true;
            for (ConferencePojo.Member serverMember : serverMembers) {
                if (serverMember.member.equals(localMember.displayPhone)) {
                    notFound = false;
                    break;
                }
            }
            if (notFound) {
                localMember.mute = false;
                localMember.join = false;
                localMember.waitTime = 7;
            }

        }
        memberAdapter.notifyDataSetChanged();
    }

    private void showNotification(Context context, Intent intent, String title, String message, int notifyId) {
        // FLAG_NO_CLEAR keeps the notification from being swiped away while the meeting runs.
        Notification notification = new Notification(R.drawable.ic_logo_dialog, null, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // The notification id is also the request code, and FLAG_UPDATE_CURRENT replaces the
        // extras of an earlier intent with the same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.setLatestEventInfo(context, title, message, pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notifyId, notification);
    }

    /**
     * The button's selected state is the toggle: it flips first, then speakerphone or microphone
     * mute is set to match it. The AudioManager is fetched once and kept for onDestroy to reset.
     */
    private void toggleAudioOption(View v) {
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            v.setSelected(!v.isSelected());
            switch (v.getId()) {
                case R.id.tv_speaker:
                    audioManager.setSpeakerphoneOn(v.isSelected());
                    break;
                case R.id.tv_mute:
                    audioManager.setMicrophoneMute(v.isSelected());
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posts the notification on each pause during a meeting; SINGLE_TOP reuses this instance
        // only when it is at the top of its task.
        if (inMeeting) {
            Intent intent = new Intent(this, MeettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            showNotification(this, intent, getString(R.string.notify_title), getString(R.string.notify_content), NOTIFICATION_ID);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Undoes any microphone mute from toggleAudioOption and sets the ringtone audio mode;
            // skipped when no audio button was used.
            if (audioManager != null) {
                audioManager.setMicrophoneMute(false);
                audioManager.setMode(AudioManager.MODE_RINGTONE);
            }
            handler.removeMessages(MSG_POLL_LIST);
            // A poll reply that comes after this schedules no next poll.
            inMeeting = false;
            NotificationCenter.defaultCenter().unsubscribe(TypeData.class, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 查看成员权限返回
        if (confrenceLayout.getVisibility() == View.VISIBLE) {
            // Back first closes the single-member panel; on the grid it does nothing while a
            // meeting runs, so the end button is the way out.
            confrenceLayout.startAnimation(AnimationUtils.loadAnimation(MeettingActivity.this, R.anim.translucent_exit));
            confrenceLayout.setVisibility(View.GONE);
            allLayout.setVisibility(View.VISIBLE);
            allLayout.startAnimation(AnimationUtils.loadAnimation(MeettingActivity.this, R.anim.translucent_enter));
        } else {
            if (!inMeeting) {
                super.onBackPressed();
            }
        }
    }

    public void onPhoneStateEvent(TypeData phoneEvent) {
        NLog.d(TAG, "PhoneStateEvent ", phoneEvent.value);
        // Value 200 marks the conference as actually started; unsubscribing right away makes the
        // toast appear once.
        if (phoneEvent.value == 200) {
            NotificationCenter.defaultCenter().unsubscribe(TypeData.class, this);
            // 到这里，表示会议真正开始了
            Toast.makeText(this, R.string.tip_confrence_ing, Toast.LENGTH_LONG).show();
        }
    }
}
