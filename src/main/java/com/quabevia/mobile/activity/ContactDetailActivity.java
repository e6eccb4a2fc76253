/*
 * Shows one contact passed in as a serialized ContactInfo, with its avatar, name, list of numbers
 * and an ad strip. onCreate checks the extras, then initViews binds the views and builds
 * PhoneNumberAdapter, and refreshViews fills them. The order matters because refreshViews uses the
 * adapter and views set in initViews. Tapping a number comes back through onItemClick, which
 * checks the number and the network before starting CallWaitActivity with the contact.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.R;
import com.quabevia.mobile.adapter.PhoneNumberAdapter;
import com.quabevia.mobile.app.ContactManager;
import com.quabevia.mobile.data.ContactInfo;
import com.quabevia.mobile.data.base.LegacyData;
import com.quabevia.mobile.util.DeviceInfoUtil;
import com.quabevia.mobile.util.PhoneNumberUtil;
import com.quabevia.mobile.view.AdsViewFliper;
import com.quabevia.mobile.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ContactDetailActivity extends BaseActivity implements Subscriber, PhoneNumberAdapter.PhoneClickCallback  {

    public static final String EXTRA_CONTACT_INFO = "extra_name_contact_info";
    public static final String EXTRA_CONTACT_INDEX = "extra_name_contact_index";

    public ContactInfo contact;
    /**
     * Index used by ContactManager to choose a placeholder avatar; it defaults to 0 when the extra
     * is absent.
     */
    private int contactIndex;

    private AdsViewFliper adsFlipper;
    private RoundedImageView headerIcon;
    private TextView headerName;
    private TextView shortName;
    private ListView phoneList;
    private PhoneNumberAdapter phoneAdapter;

    @Override
    public void onEvent(Object arg) {
        // Any event object that is not a LegacyData makes this cast throw ClassCastException.
        handleEvent((LegacyData) arg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        if (i == null || !i.hasExtra(EXTRA_CONTACT_INFO)) {
            finish();
            return;
        }
        try {
            contact = (ContactInfo) i.getSerializableExtra(EXTRA_CONTACT_INFO);
            contactIndex = i.getIntExtra(EXTRA_CONTACT_INDEX, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (contact == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_contact_detail);
        initViews();
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adsFlipper stays null when onCreate finished early, hence the check.
        if (adsFlipper != null) adsFlipper.release();
    }

    private void initViews() {
        headerIcon = (RoundedImageView) findViewById(R.id.iv_header_icon);
        headerName = (TextView) findViewById(R.id.tv_header_name);
        shortName = (TextView) findViewById(R.id.tv_name_short);
        phoneList = (ListView) findViewById(R.id.lv_contact_phone);
        phoneAdapter = new PhoneNumberAdapter(this, contact.phones);

        // add ad.
        View layoutAds = findViewById(R.id.ad_contactdetail);
        adsFlipper = (AdsViewFliper) layoutAds.findViewById(R.id.vf_ads);
        // The outer ad layout is passed along with the flipper as its container.
        adsFlipper.loadAds("007", this, layoutAds);
    }

    public void refreshViews() {
        setupTitleBarRes(R.string.contact_detail_title, R.drawable.ic_back, 0, this);
        if (this.contact.photoId > 0) {
            ImageLoader.getInstance().displayImage("yx_photo://" + this.contact.photoId, headerIcon);
        } else {
            // Without a photo, the avatar comes from the index and the short name shows the last
            // two characters, e.g. "Alice" gives "ce".
            headerIcon.setImageResource(ContactManager.getInstance().getAvatarDrawable(contactIndex));
            shortName.setText(contact.displayName.substring(contact.displayName.length() < 2 ? 0 : contact.displayName.length() - 2));
        }
        if (TextUtils.isEmpty(contact.displayName)) {
            headerName.setVisibility(View.GONE);
        } else {
            headerName.setText(this.contact.displayName);
        }

        phoneAdapter.setCallback(this);
        phoneList.setAdapter(phoneAdapter);

    }

    @Override
    public void onItemClick(Object obj) {
        String phone = (String) obj;
        if (!PhoneNumberUtil.isValidPhoneNumber(phone)) {
            showToastRes(R.string.tip_errorphone);
            return;
        }
        if (!DeviceInfoUtil.isNetworkAvailable()) {
            showToastRes(R.string.net_error);
        } else {
            Intent intent = new Intent(this, CallWaitActivity.class);
            // The tapped number is written into this contact as displayPhone before it is
            // serialized into the intent, so CallWaitActivity receives that number.
            contact.displayPhone = phone;

            intent.putExtra("conatct", contact);
            startActivityWithAnim(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
        }

    }

    public void handleEvent(LegacyData data) {
    }

}
