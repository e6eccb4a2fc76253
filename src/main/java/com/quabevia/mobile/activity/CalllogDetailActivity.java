/*
 * Shows one call-log entry passed in the intent: a header with the contact's name and avatar, the
 * number and its area, the list of individual call records, an ad flipper, and a pop-up menu to
 * add a contact or delete the log. Scrolling drives a collapsing header. The header view moves up
 * until it meets the title bar, while the avatar and name texts scale and slide toward a
 * placeholder view, and a pinned copy of the call row stays visible at the top. initViews
 * subscribes to ContactManager and CallLogManager, and onDestroy unsubscribes. Events with value
 * 201 reload the log or contact and rebind. Tapping either call row opens CallWaitActivity with
 * the contact extra or the phone extra.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.R;
import com.quabevia.mobile.adapter.CallRecordAdapter;
import com.quabevia.mobile.app.CallLogManager;
import com.quabevia.mobile.app.ContactManager;
import com.quabevia.mobile.app.LocatHelper;
import com.quabevia.mobile.data.CallLogData;
import com.quabevia.mobile.data.ContactEvent;
import com.quabevia.mobile.data.ContactInfo;
import com.quabevia.mobile.data.StateData;
import com.quabevia.mobile.data.base.LegacyData;
import com.quabevia.mobile.util.DeviceInfoUtil;
import com.quabevia.mobile.util.PhoneNumberUtil;
import com.quabevia.mobile.view.AdsViewFliper;
import com.quabevia.mobile.view.MyListView;
import com.quabevia.mobile.view.MyScrollView;
import com.quabevia.mobile.view.RoundedImageView;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通话详情
 */
public class CalllogDetailActivity extends BaseActivity implements Subscriber, MyScrollView.OnScrollListener {
    private static final String TAG = "CalllogDetailActivity";
    /**
     * Intent keys: the serialized CallLogData and the int index used to pick avatar drawables and
     * the title colour.
     */
    public static final String EXTRA_CALLLOG_NAME = "extra_calllog_name";
    public static final String EXTRA_CALLLOG_INDEX = "extra_calllog_index";

    private TextView titleText;
    private ImageView titleLeftIcon;
    private ImageView titleRightIcon;
    private View titleBar;
    private View popMoreMenu;
    private View moreMenu;

    private CallLogData callLog;
    private ContactInfo contact;
    /**
     * Defaults to 0 when the extra is missing.
     */
    private int index;

    private TextView addContactButton;
    private TextView deleteButton;

    private RoundedImageView headIcon;
    private TextView headName;
    private TextView headShortName;

    private TextView phoneText;
    private TextView areaText;

    private RelativeLayout callRow;

    private MyListView callList;
    private CallRecordAdapter adapter;

    private AdsViewFliper adsFlipper;

    private RelativeLayout topCallRow;
    private TextView topPhoneText;
    private TextView topAreaText;

    // ************************头部界面联动*************************
    MyScrollView scrollView;
    private View headView;
    /**
     * Negative: title height minus header height, the farthest the header may move up. A 300 px
     * header under a 100 px title gives -200.
     */
    private int headerTravel;
    private int headerHeight;
    private AccelerateDecelerateInterpolator interpolator;
    /**
     * Reused on every scroll event by transformHeader, so no rectangles are allocated per frame.
     */
    private RectF fromRect = new RectF();
    private RectF toRect = new RectF();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_CALLLOG_NAME)) {
            try {
                callLog = (CallLogData) intent.getSerializableExtra(EXTRA_CALLLOG_NAME);
                index = intent.getIntExtra(EXTRA_CALLLOG_INDEX, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
            return;
        }

        if (null == callLog) {
            finish();
            return;
        }
        // 如果存在联系人则使用联系人名称
        contact = ContactManager.getInstance().findByPhone(callLog.getFilterPhone());
        if (contact != null) {
            callLog.setName(contact.displayName);
        }

        setContentView(R.layout.activity_calllog_detail);
        initViews();
        initContent();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleLeftIcon = (ImageView) findViewById(R.id.iv_title_left);
        titleRightIcon = (ImageView) findViewById(R.id.iv_title_right);
        titleBar = findViewById(R.id.iv_title);
    	popMoreMenu = findViewById(R.id.rl_pop_more);
        moreMenu = findViewById(R.id.ll_more);

        addContactButton = (TextView) findViewById(R.id.tv_add_contact);
        deleteButton = (TextView) findViewById(R.id.tv_del_callog);

        headIcon = (RoundedImageView) findViewById(R.id.iv_header_icon);
        headName = (TextView) findViewById(R.id.tv_header_name);
        headShortName = (TextView) findViewById(R.id.tv_name_short);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        areaText = (TextView) findViewById(R.id.tv_area);

        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        callRow = (RelativeLayout) findViewById(R.id.rl_call);
        topCallRow = (RelativeLayout) findViewById(R.id.rl_top_call);
        topPhoneText = (TextView) topCallRow.findViewById(R.id.tv_phone);
        topAreaText = (TextView) topCallRow.findViewById(R.id.tv_area);
        callList = (MyListView) findViewById(R.id.lv_calls);
        // Built here but attached to the list in initContent.
        adapter = new CallRecordAdapter(this, callLog.getRecordList());

        View adView = findViewById(R.id.ad_calllogdetail);
        adsFlipper = (AdsViewFliper) adView.findViewById(R.id.vf_ads);
        adsFlipper.loadAds("007", this, adView);

        addContactButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        callRow.setOnClickListener(this);
        topCallRow.setOnClickListener(this);

        // 底部设置点击效果
        callRow.setBackgroundResource(R.drawable.sl_bg_item1);
        topCallRow.setBackgroundResource(R.drawable.sl_bg_item1);

        // Both subscriptions are removed in onDestroy.
        ContactManager.getInstance().addListener(this);
        CallLogManager.getInstance().addListener(this);

        // 设置焦点
        RelativeLayout rl_head_icon = (RelativeLayout) findViewById(R.id.rl_head_icon);
        rl_head_icon.setFocusable(true);
        rl_head_icon.setFocusableInTouchMode(true);
        rl_head_icon.requestFocus();

        // 以下是头部的联动
        headView = findViewById(R.id.view_headview);
        interpolator = new AccelerateDecelerateInterpolator();
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // This runs before the first layout pass, so the title height is 0 here and headerTravel
        // starts as -headerHeight. onScrollChanged recomputes it.
        headerTravel = -headerHeight + findViewById(R.id.view_title).getHeight();
        scrollView.setOnScrollListener(this);

        View parentView = findViewById(R.id.parent_layout);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new LayoutScrollListener(this));
    }

    // 监听scrollView 的滚动效果
    @Override
    public void onScrollChanged(int scrollY) {
        headerTravel = -headerHeight + findViewById(R.id.view_title).getHeight(); // 布局后才有标题高度
        // topCallRow 不高于 callRow 的位置
        int callViewHeight = callRow.getTop();
        int callTop = Math.max(scrollY, callViewHeight);
        topCallRow.layout(0, callTop, topCallRow.getWidth(),
                callTop + topCallRow.getHeight());

        ViewHelper.setTranslationY(headView,
                Math.max(-scrollY, headerTravel));
        // The ratio is clamped to 0..1 before easing, so the header parts never overshoot the
        // placeholder.
        float ratio = clamp(
                ViewHelper.getTranslationY(headView) / headerTravel, 0.0f, 1.0f);

        transformHeader(headIcon, findViewById(R.id.view_invisible),
                interpolator.getInterpolation(ratio));
        transformHeader(headShortName, findViewById(R.id.view_invisible),
                interpolator.getInterpolation(ratio));
        transformHeader(headName, findViewById(R.id.view_invisible),
                interpolator.getInterpolation(ratio));

        // The title bar is reset on every scroll event before the colours below apply.
        setupTitleBarRes(R.string.calllog_detail_title, R.drawable.ic_back,
                R.drawable.bt_key_more_n, this);

        // ratio 为1表示移动到标题栏了。
        if (ratio == 1) {
            titleBar.setBackgroundColor(getResources().getColor(
                    ContactManager.getInstance().getAvatarColor(index)));
            if (!TextUtils.isEmpty(headName.getText())) {
                titleText.setText(headName.getText());
                titleText.setTextColor(getResources().getColor(R.color.white));
            }
            titleLeftIcon.setImageResource(R.drawable.ic_back_white);
            titleRightIcon.setImageResource(R.drawable.bt_key_more_n_white);
        } else {
            titleBar.setBackgroundColor(getResources().getColor(R.color.tab_bg));
            titleText.setText("\u901a\u8bdd\u8be6\u60c5");
            titleText.setTextColor(getResources().getColor(R.color.text6_color));
            titleLeftIcon.setImageResource(R.drawable.ic_back);
            titleRightIcon.setImageResource(R.drawable.bt_key_more_n);
        }

    }

    /**
     * clamp(1.3, 0, 1) returns 1 and clamp(-0.2, 0, 1) returns 0.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Moves a header view toward the placeholder as ratio goes from 0 to 1. Scale interpolates
     * linearly from 1 to the size ratio; for example, a source width of 100 and a target of 40
     * give 0.7 at ratio 0.5. The translation moves the view's centre toward the target's centre,
     * minus the header's own translation, because the view moves with the header. Layout bounds
     * ignore scale and translation, so repeated calls do not compound.
     */
    private void transformHeader(View toTransView, View view,
            float ratio) {
        copyBounds(fromRect, toTransView);
        copyBounds(toRect, view);

        float scale = toRect.width() / fromRect.width();
        // Interpolate scale according to the ratio.
        scale = 1 + ratio * (scale - 1);
        ViewHelper.setScaleX(toTransView, scale);

        scale = toRect.height() / fromRect.height();
        // Interpolate scale according to the ratio.
        scale = 1 + ratio * (scale - 1);
        ViewHelper.setScaleY(toTransView, scale);

        // Half the difference of the left+right sums is the horizontal distance between the two
        // centres.
        float translationX = 0.5f * ratio
                * (toRect.left + toRect.right - fromRect.left - fromRect.right);
        ViewHelper.setTranslationX(toTransView, translationX);
         ViewHelper.setTranslationY(toTransView, ratio
                 * (toRect.top + toRect.bottom - fromRect.top - fromRect.bottom)
                 * 0.5f - ViewHelper.getTranslationY(headView));

    }

    /**
     * Uses the layout position inside the parent, which ignores any translation or scale set
     * through ViewHelper.
     */
    private RectF copyBounds(RectF rect, View view) {
        rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return rect;
    }

    private void initContent() {
        setupTitleBarRes(R.string.calllog_detail_title, R.drawable.ic_back, R.drawable.bt_key_more_n, this);

        bindHeaderInfo();

        bindCallInfo();

        callList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * With no contact, the default photo and the filtered phone show, and adding a contact is
     * enabled. With a contact, adding is disabled and the avatar is either the loaded photo or the
     * index's drawable plus the name's last two characters.
     */
    private void bindHeaderInfo() {
        if (contact == null) {
            headIcon.setImageResource(R.drawable.ic_direct_photo);
            headName.setText(callLog.getFilterPhone());
            // 如果不存在联系人
            addContactButton.setTextColor(getResources().getColor(R.color.text3_color));
            addContactButton.setClickable(true);
            addContactButton.setEnabled(true);
            addContactButton.setBackgroundResource(R.color.transparent);
        } else {
            addContactButton.setTextColor(getResources().getColor(R.color.text5_color));
            addContactButton.setEnabled(false);
            addContactButton.setClickable(false);
            addContactButton.setBackgroundResource(R.drawable.sl_bg_item);
            headName.setText(contact.displayName);
            if (contact.photoId > 0) {
                ImageLoader.getInstance().displayImage("yx_photo://" + contact.photoId,
                        headIcon);
            } else {
                headIcon.setImageResource(ContactManager.getInstance().getAvatarDrawable(
                        index));
                headShortName.setText(
                        contact.displayName.substring(contact.displayName.length() >= 2
                                ? (contact.displayName.length() - 2) : 0));
            }
        }
    }

    /**
     * The area name is looked up from the filtered phone and written to both the inline call row
     * and its pinned copy.
     */
    private void bindCallInfo() {
    	// 显示电话和地区
        phoneText.setText(callLog.getDisplayPhone());
        areaText.setText(LocatHelper.getInstance().getAreaName(callLog.getFilterPhone()));
        topPhoneText.setText(callLog.getDisplayPhone());
        topAreaText.setText(LocatHelper.getInstance().getAreaName(callLog.getFilterPhone()));
    }

    /**
     * While the menu is open, a touch-down outside ll_more closes it and is consumed, so views
     * underneath never receive it. Touches inside the menu and all other events pass through.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isMoreMenuVisible()) {
            if (DeviceInfoUtil.isTouchInside(findViewById(R.id.ll_more), ev)) {
                return super.dispatchTouchEvent(ev);
            } else {
                hideMoreMenu();
                return true;
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Because of short-circuiting, hideMoreMenu runs only for a back-key release. The release
        // is consumed only if it actually closed the menu; otherwise normal back handling finishes
        // the activity.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP
                || !hideMoreMenu()) {
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }
    }

    private boolean isMoreMenuVisible() {
        return moreMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns whether it hid the menu. The title-bar toggle and the back-key handling both rely on
     * this result.
     */
    private boolean hideMoreMenu() {
        if (isMoreMenuVisible()) {
            popMoreMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_hidden));
            popMoreMenu.setVisibility(View.GONE);
            moreMenu.startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.scale_hidden_leftdown_rightup));
            moreMenu.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    private void showMoreMenu() {
    	popMoreMenu.setVisibility(View.VISIBLE);
    	popMoreMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_show));
    	moreMenu.setVisibility(View.VISIBLE);
        moreMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_show_rightup_leftdown));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left: // 返回
                finish();
                break;
            case R.id.iv_title_right: // 菜单
                if (!hideMoreMenu()) {
                    showMoreMenu();
                }
                break;
            // Deletes every record for this number, then closes, since the page has nothing left
            // to show.
            case R.id.tv_del_callog:
                CallLogManager.getInstance().deleteByPhone(callLog.getFilterPhone());
                hideMoreMenu();
                finish();
                break;
            case R.id.tv_add_contact:
                ContactManager.addContact(this, callLog.getFilterPhone(), null);
                hideMoreMenu();
                break;
            case R.id.rl_call:
            case R.id.rl_top_call:
                // Checks run in order: an invalid number and then a missing network each show a
                // tip and stop; only then is the call screen opened.
                if (!PhoneNumberUtil.isValidPhoneNumber(callLog.getFilterPhone())) {
                    showToastRes(R.string.tip_errorphone);
                } else if (!DeviceInfoUtil.isNetworkAvailable()) {
                    showToastRes(R.string.net_error);
                } else {
                    Intent intent = new Intent(this, CallWaitActivity.class);
                    if (contact != null) {
                        intent.putExtra("conatct", contact);
                        // CallWaitActivity 使用 contact.displayPhone 作为拨打号码
                        contact.displayPhone = callLog.getFilterPhone();
                    } else {
                        intent.putExtra("phone", callLog.getFilterPhone());
                    }
                    startActivityWithAnim(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(Object event) {
        handleEvent((LegacyData) event);
    }

    public void handleEvent(LegacyData event) {
        NLog.d(TAG, "onEvent %s", event);
        // Guards against events arriving after a reload set callLog to null.
        if (callLog == null) {
            return;
        }
        if (event instanceof StateData) {
            int code = ((StateData) event).value;
            // The log is fetched again by phone. If it is gone, the page closes; otherwise
            // records, header and number are rebound.
            if (code == 201) {
                callLog = CallLogManager.getInstance().findByPhone(callLog.getFilterPhone());
                if (callLog == null) {
                    finish();
                } else {
                    adapter.setRecords(callLog.getRecordList());
                    bindHeaderInfo();
                    bindCallInfo();
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (event instanceof ContactEvent) {
            int code = ((ContactEvent) event).value;
            // Only the header is rebound, and only when the contact is still found.
            if (code == 201) {
                contact = ContactManager.getInstance().findByPhone(callLog.getFilterPhone());
                if (contact != null) {
                    bindHeaderInfo();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adsFlipper is null when onCreate finished before initViews.
        if (adsFlipper != null) {
            adsFlipper.release();
        }
        ContactManager.getInstance().removeListener(this);
        CallLogManager.getInstance().removeListener(this);
    }
}
