/*
 * Drives the dialer screen: a keypad edits a number in an input that shows no system keyboard, and
 * two tabs switch between a swipeable call log list and a meeting record list, with a bottom popup
 * bar for placing the call. onCreate registers the fragment with the notification center and three
 * managers, and onDestroy removes each of those registrations. Events arrive through onEvent and
 * are routed by type in handleEvent, which animates the keypad, clears the input or refreshes the
 * lists. Clicks from tabs, keys, the popup bar and meeting rows all land in one onClick switch
 * keyed by view id, where the call button validates the number before opening the call screen.
 */
package com.quabevia.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.R;
import com.quabevia.mobile.adapter.CallLogAdapter;
import com.quabevia.mobile.adapter.ContactFilterAdapter;
import com.quabevia.mobile.adapter.MeetRecordAdapter;
import com.quabevia.mobile.app.CallLogManager;
import com.quabevia.mobile.app.ConfrenceLogManager;
import com.quabevia.mobile.app.ContactManager;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.base.BaseFragment;
import com.quabevia.mobile.data.CallLogData;
import com.quabevia.mobile.data.Confrence;
import com.quabevia.mobile.data.ContactInfo;
import com.quabevia.mobile.data.CountData;
import com.quabevia.mobile.data.ContactEvent;
import com.quabevia.mobile.data.FlagData;
import com.quabevia.mobile.data.ModeData;
import com.quabevia.mobile.data.PairData;
import com.quabevia.mobile.data.StateData;
import com.quabevia.mobile.data.base.LegacyData;
import com.quabevia.mobile.util.DeviceInfoUtil;
import com.quabevia.mobile.util.KeyVoiceUtil;
import com.quabevia.mobile.util.PhoneNumberUtil;
import com.quabevia.swipelistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DialFragment extends BaseFragment implements View.OnClickListener,Subscriber
{
    private static final String TAG = "DialFragment";

    /**
     * Positions match the key order of keyids in onCreateView, so ll_dial_0, tagged 9, lines up
     * with the value 0 at index 9.
     */
    static final int[] DIAL_KEY_VALUES = new int[]
                                                 {1, 2, 3, 4, 5, 6, 7, 8, 9, 0}; // 输入号码拨号键键值

    private View rootView;// 窗口

    View dialpad;// 键盘
    View meetCallView;
    View callLogTab;// 拨号记录tab
    View meetTab;// 会议记录tab
    EditText numberInput;// 电话号码输入框
    TextView areaText;// 区属地文字
    ImageView dialpadBg;// 键盘背景图片

    ListView filterList;// 过滤列表(输入电话时的匹配联系人显示列表)
    SwipeMenuListView callLogList;// 通话记录列表，可滑动
    ListView meetRecordList;// 会议记录列表
    View noMeetRecordView;// 会议记录页面下，无会议记录时页面的提示信息显示
    PopupWindow dialPopup;// 下方弹出的条状拨号栏

    /**
     * Last visibility taken from a FlagData event; starts true, handleEvent compares against it to
     * decide whether to animate, and hideDialPopup acts only while it is true.
     */
    private boolean keypadShown = true;// 键盘是否可见

    List<CallLogData> callLogs;
    List<ContactInfo> matchedContacts;
    CallLogAdapter callLogAdapter;
    ContactFilterAdapter filterAdapter;
    private MeetRecordAdapter meetRecordAdapter;
    /**
     * Meeting records cached from the latest ModeData event; stays null until one arrives, and the
     * meeting tab treats null like an empty list.
     */
    private List<Confrence> meetings;

    /**
     * Sized 12: slots 0 to 9 follow keyids, 10 is delete and 11 is settings; onResume restyles all
     * twelve, so onCreateView must have filled them first.
     */
    private View[] keyViews;// 0~9数字键、del、set

    /**
     * Background URL last applied in onResume; comparing against it skips reloading the image and
     * restyling the keys when the preference is unchanged.
     */
    String currentBg="";

    // 通话记录列表的侧滑菜单
    private com.quabevia.swipelistview.SwipeMenuCreator swipeMenuCreator;
    // 列表触摸监听
    View.OnTouchListener touchListener = new DialPadTouchListener(this);

    // 数字键点击监听
    View.OnClickListener keyClickListener = new DialKeyClickListener(this);

    // 删除键长按监听
    View.OnLongClickListener keyLongClickListener = new DialClearLongClickListener(this);

    TextWatcher textWatcher = new DialNumberWatcher(this);

    // 拨号记录列表点击监听
    AdapterView.OnItemClickListener callLogItemClickListener = new CallLogItemClickListener(this);

    AdapterView.OnItemClickListener filterItemClickListener = new DialContactItemClickListener(this);

    public DialFragment()
    {
    }

    @Override
    public void onEvent(Object event) {
        // Every subscribed event type must extend LegacyData, or this cast throws
        // ClassCastException.
        handleEvent((LegacyData) event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each registration here is matched by a removal in onDestroy.
        NotificationCenter.defaultCenter().subscriber(FlagData.class, this);
        NotificationCenter.defaultCenter().subscriber(CountData.class, this);
        CallLogManager.getInstance().addListener(this);
        ContactManager.getInstance().addListener(this);
        ConfrenceLogManager.getInstance().addListener(this);
        // Loading starts only after this fragment has been added as a listener above.
        ConfrenceLogManager.getInstance().loadRecords();
        KeyVoiceUtil.getInstance().initFromSettings(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
        try{
            // Any exception while reading or applying the background is printed and ignored, so
            // resuming carries on.
            String bg = OtherPrefs.getKeyboardBgUrl(getActivity());
            if(!bg.equals(currentBg)){
                currentBg =bg;
                ImageLoader.getInstance().displayImage(bg, dialpadBg);
                for(View v : keyViews){
                    // URLs starting with "draw" get the sl_bg_key selector and all others get
                    // sl_bg_key2; for example a URL starting with "http" gets sl_bg_key2.
                    v.setBackgroundResource(currentBg.startsWith("draw")?R.drawable.sl_bg_key:R.drawable.sl_bg_key2);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The inflated view is kept across onCreateView calls, so views, adapters and listeners
        // are wired only once per fragment instance.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_dial, null);

            meetCallView = rootView.findViewById(R.id.v_meetcall);

            callLogTab = rootView.findViewById(R.id.tv_calllog);
            callLogTab.setSelected(true);
            callLogTab.setOnClickListener(this);

            meetTab = rootView.findViewById(R.id.tv_meet);
            meetTab.setOnClickListener(this);

            rootView.findViewById(R.id.iv_addcontact).setOnClickListener(this);

            numberInput = (EditText) rootView.findViewById(R.id.et_call_num);
            numberInput.setCursorVisible(false);
            // TYPE_NULL together with the hidden cursor keeps the system keyboard from opening,
            // while text changes still reach textWatcher.
            numberInput.setInputType(InputType.TYPE_NULL);
            numberInput.addTextChangedListener(textWatcher);

            areaText = (TextView) rootView.findViewById(R.id.tv_area_dial);
            dialpadBg = (ImageView) rootView.findViewById(R.id.dialpad_bg);

            dialpad = rootView.findViewById(R.id.dialpad);
            dialpad.setOnClickListener(this);// 防止点击穿透

            int[] keyids = new int[]{R.id.ll_dial_1, R.id.ll_dial_2,R.id.ll_dial_3, R.id.ll_dial_4, R.id.ll_dial_5, R.id.ll_dial_6, R.id.ll_dial_7, R.id.ll_dial_8,R.id.ll_dial_9,R.id.ll_dial_0};
            keyViews = new View[12];
            int i = 0;
            for(int id: keyids){
                keyViews[i] = rootView.findViewById(id);
                keyViews[i].setOnClickListener(keyClickListener);
                // The post-increment tags each key with its own index before i advances, so the
                // first key gets tag 0 and ll_dial_0 gets 9.
                keyViews[i].setTag(Integer.valueOf(i++));
            }

            keyViews[10] = rootView.findViewById(R.id.ll_dial_del);
            keyViews[11] = rootView.findViewById(R.id.ll_dial_set);

            keyViews[10].setOnLongClickListener(keyLongClickListener);
            // Delete takes a plain click through onClick and a long click through
            // keyLongClickListener.
            keyViews[10].setOnClickListener(this);
            keyViews[11].setOnClickListener(this);


            //会议记录为空时提示
            noMeetRecordView = rootView.findViewById(R.id.ll_no_meetrecord);
            rootView.findViewById(R.id.bt_gotomeetimg).setOnClickListener(this);

            //通话记录
            callLogList = (SwipeMenuListView) rootView.findViewById(R.id.lv_calllog);
            callLogList.setOnItemClickListener(callLogItemClickListener);
            // The same touch listener watches both the call log and the filter list.
            callLogList.setOnTouchListener(touchListener);
            // create a MenuCreator
            swipeMenuCreator = new DialSwipeMenuCreator(this);
            // set creator
            callLogList.setMenuCreator(swipeMenuCreator);
            callLogList.setOnMenuItemClickListener(new CallLogSwipeDeleteListener(this));

            //会议记录
            meetRecordList = (ListView) rootView.findViewById(R.id.lv_meetrecord);

            filterList = (ListView) rootView.findViewById(R.id.lv_filter);
            filterList.setOnItemClickListener(filterItemClickListener);
            filterList.setOnTouchListener(touchListener);
            callLogAdapter = new CallLogAdapter(getActivity());
            callLogList.setAdapter(callLogAdapter);

            callLogs = CallLogManager.getInstance().getCallLogs();
            // An empty log only refreshes the adapter as it is; a non-empty one is handed over
            // through setCallLogs.
            if(callLogs.size()==0){
                callLogAdapter.notifyDataSetChanged();
            }else{
                callLogAdapter.setCallLogs(callLogs);
            }
            filterAdapter = new ContactFilterAdapter();
            filterList.setAdapter(filterAdapter);

            meetRecordAdapter = new MeetRecordAdapter();
            // Meeting rows report clicks back to this fragment's onClick, which is why
            // item_meetrc, iv_detail and iv_del appear in its switch.
            meetRecordAdapter.setOnItemClickListener(this);
            meetRecordList.setAdapter(meetRecordAdapter);


            View dialBar = inflater.inflate(R.layout.include_dial_call, null);
            // The call bar spans the full width and wraps its height; this class builds and wires
            // it, and dismisses it in iv_dial_contact and hideDialPopup.
            dialPopup = new PopupWindow(dialBar, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

            dialPopup.setAnimationStyle(R.style.anim_pop_dialpad);

            dialBar.findViewById(R.id.iv_dialout).setOnClickListener(this);
            dialBar.findViewById(R.id.iv_dial_gone).setOnClickListener(this);
            dialBar.findViewById(R.id.iv_dial_contact).setOnClickListener(this);

        }
        else
        {
            // A reused view may still be attached to the container from the previous view
            // creation; it is detached first because Android throws IllegalStateException when
            // adding a view that already has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
            {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        NotificationCenter.defaultCenter().unsubscribe(FlagData.class, this);
        NotificationCenter.defaultCenter().unsubscribe(CountData.class, this);
        CallLogManager.getInstance().removeListener(this);
        ContactManager.getInstance().removeListener(this);
        // The conference manager is released before its listener is removed.
        ConfrenceLogManager.getInstance().release();
        ConfrenceLogManager.getInstance().removeListener(this);
        KeyVoiceUtil.getInstance().release();
        super.onDestroy();
    }

    public void handleEvent(LegacyData event)
    {
        NLog.d(TAG, "onEvent %s", event);
        if (event instanceof FlagData)
        {
            final boolean keypadShowNew = ((FlagData) event).flag;// 键盘是否可见

            final boolean keypadShowOld = keypadShown;

            // The animation runs unless the keypad was shown and stays shown; for example old true
            // and new false plays the hide animation, and old false and new false plays it again.
            if (keypadShowNew && keypadShowOld)// 当键盘可见时，防止多次可见动画重复播放
            {

            }
            else
            {
                animateKeypad(keypadShowNew);
            }

            // The new state is stored whether or not an animation ran.
            keypadShown = keypadShowNew;
        }
        else if (event instanceof CountData)
        {
            // A CountData event only clears the number, which also passes through textWatcher.
            numberInput.setText("");
        }
        else if (event instanceof StateData)//每次有通话记录数据更新时更新列表
        {
            StateData data = (StateData) event;
            // Value 202 only redraws the current rows; any other value fetches the list again from
            // CallLogManager and hands it to the adapter.
            if(data.value==202){
                callLogAdapter.notifyDataSetChanged();
            }else{
                callLogs = CallLogManager.getInstance().getCallLogs();
                callLogAdapter.setCallLogs(callLogs);
            }
        }
        else if (event instanceof ContactEvent)//有部分联系人信息更新时刷新列表
        {
            ContactEvent data = (ContactEvent) event;
            // Only value 201 redraws the call log rows; other values change nothing.
            if(data.value==201){
                callLogAdapter.notifyDataSetChanged();
            }
        } else if (event instanceof ModeData)
        {//会议记录更新
            // Meetings are cached even while the meeting tab is hidden, so a later switch to that
            // tab can use them.
            meetings = ConfrenceLogManager.getInstance().getConfrences();
            // If the list is showing it is refreshed, and replaced by the empty view when no
            // records remain; if the empty view is showing, arriving records swap the list back
            // in. When neither is visible, as on the call log tab, only the cache changes.
            if (meetRecordList.getVisibility() == View.VISIBLE)
            {
                meetRecordAdapter.setConferences(meetings);
                if (meetings.size() == 0)
                {
                    meetRecordList.setVisibility(View.GONE);
                    noMeetRecordView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (noMeetRecordView.getVisibility() == View.VISIBLE)
                {
                    if (meetings.size() != 0)
                    {
                        meetRecordList.setVisibility(View.VISIBLE);
                        noMeetRecordView.setVisibility(View.GONE);
                        meetRecordAdapter.setConferences(meetings);
                    }
                }
            }
        }
    }

    // 键盘显示和隐藏动画
    private void animateKeypad(final boolean modeNew) {

        int anim ;
        anim = modeNew?R.anim.keypad_show:R.anim.keypad_hidden;

        final Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getActivity(), anim);
        dialpad.startAnimation(hyperspaceJumpAnimation);

        // The target mode is handed to DialAnimationListener together with this fragment, after
        // the animation has been started.
        hyperspaceJumpAnimation.setAnimationListener(new DialAnimationListener(this,modeNew));
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId()){

            case R.id.bt_gotomeetimg:
                startClassWithAnim(MeettingActivity.class);
                break;
            case R.id.iv_dial_gone:
                hideDialPopup();
                break;

            case R.id.iv_dialout:
                // Spaces are stripped first because the delete key writes formatted text back into
                // the input.
                String callnumber = numberInput.getText().toString().replaceAll(" ", "");
                // Checks run in order and the first failure shows a toast and stops: fewer than 7
                // digits, then a leading 1 that is not a mobile number, then a leading 0 that is
                // not a fixed-line number, then no network. For example "12345" fails the length
                // check, while "10089" passes the length and mobile checks and needs only a
                // network.
                if(callnumber.length()<7&&!("10089".equals(callnumber))){
                    Toast.makeText(getActivity(), R.string.short_num, Toast.LENGTH_SHORT).show();
                    return;
                }
                else if(callnumber.startsWith("1")&&!PhoneNumberUtil.isMobileNumber(callnumber)&&!("10089".equals(callnumber))){
                    Toast.makeText(getActivity(), R.string.tip_errormobile, Toast.LENGTH_SHORT).show();
                    return;
                }else if(callnumber.startsWith("0")&&!PhoneNumberUtil.isFixedLineNumber(callnumber)){
                    Toast.makeText(getActivity(), R.string.tip_errorphone, Toast.LENGTH_SHORT).show();
                    return;
                }else if(!DeviceInfoUtil.isNetworkAvailable()){
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent call = new Intent(getActivity(), CallWaitActivity.class);
                // When exactly one contact matched and its displayPhone equals the typed number,
                // the contact is passed under "conatct"; otherwise the number alone goes under
                // "phone", so CallWaitActivity gets one of the two extras.
                if(matchedContacts!=null && matchedContacts.size() == 1 && callnumber .equals(matchedContacts.get(0).displayPhone) ){
                    call.putExtra("conatct", matchedContacts.get(0));
                }else{
                    call.putExtra("phone",  callnumber);
                }
                startIntentWithAnim(call);
                break;
            case R.id.iv_dial_contact:
                PairData data = new PairData();
                // Publishes a PairData with second set to 1, then dismisses the call bar.
                data.second = 1;
                NotificationCenter.defaultCenter().publish(data);
                dialPopup.dismiss();
                break;
            case R.id.iv_addcontact:
                String number = numberInput.getText().toString().replaceAll(" ", "");
                // The stripped number is passed with an empty third argument.
                ContactManager.addContact(getActivity(),number,"");
                break;
            case R.id.tv_calllog:
                // Showing the call log hides both meeting views and moves the selected state to
                // the call log tab.
                meetRecordList.setVisibility(View.GONE);
                noMeetRecordView.setVisibility(View.GONE);
                callLogList.setVisibility(View.VISIBLE);
                callLogTab.setSelected(true);
                meetTab.setSelected(false);
                break;
            case R.id.tv_meet:
                callLogList.setVisibility(View.GONE);
                // Uses the cached meetings; null, as before any ModeData event, counts as empty
                // and shows the empty view.
                if(meetings==null||meetings.size()==0){
                    meetRecordList.setVisibility(View.GONE);
                    noMeetRecordView.setVisibility(View.VISIBLE);
                }else{
                    meetRecordList.setVisibility(View.VISIBLE);
                    noMeetRecordView.setVisibility(View.GONE);
                    meetRecordAdapter.setConferences(meetings);
                }
                // Switching to meetings also hides the keypad and the call bar through
                // hideDialPopup.
                hideDialPopup();
                callLogTab.setSelected(false);
                meetTab.setSelected(true);
                break;
            case R.id.ll_dial_set:
                startClassWithAnim(DialSetActivity.class);
                break;
            case R.id.ll_dial_del:
                // Removes the last digit and reformats; for example "138 0013" becomes "1380013",
                // then "138001", which is formatted again. With nothing left to delete it only
                // makes the call log list visible.
                String number1 = numberInput.getText().toString().replaceAll(" ", "");
                int end = number1.length();
                if (end > 0)
                {
                    number1 = number1.substring(0, end - 1);
                    numberInput.setText(PhoneNumberUtil.formatPhoneNumber(number1));
                }else{
                    callLogList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.item_meetrc:
                // The clicked row's tag is another view, and that view's tag holds the Confrence.
                View tagView1 = (View)v.getTag();
                Confrence meetData = (Confrence) tagView1.getTag();
                Intent intent= new Intent(getActivity(), MeettingActivity.class);
                intent.putExtra("meetData", meetData);
                startIntentWithAnim(intent);
                break;
            case R.id.iv_detail:
                Confrence detialMeetdata = (Confrence) v.getTag();
                Intent detail = new Intent(getActivity(), MeetDetialActivity.class);
                detail.putExtra("meetData", detialMeetdata);
                startIntentWithAnim(detail);
                break;
            case R.id.iv_del:
                // The delete button hides itself at once, then the record is deleted by id; the
                // list is not redrawn here.
                View view = (View) v;
                view.setVisibility(View.GONE);
                Confrence data2 = (Confrence)view.getTag();
                ConfrenceLogManager.getInstance().delete(data2.id);
                break;
            default:
                break;
        }
    }

    public void hideDialPopup() {
        // Does nothing when the keypad is already hidden. Otherwise it publishes a FlagData with
        // flag false; as a FlagData subscriber this fragment receives it in handleEvent, which
        // plays the hide animation and updates keypadShown.
        if(keypadShown){
            FlagData data = new FlagData();
            data.flag = false;
            NotificationCenter.defaultCenter().publish(data);
            try{
                // The popup is dismissed only while the activity is not finishing and the popup is
                // showing; any exception, such as from a null activity after detaching, is printed
                // and swallowed.
                if (!getActivity().isFinishing() && dialPopup != null && dialPopup.isShowing()){
                    dialPopup.dismiss();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
