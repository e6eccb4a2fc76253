/*
 * Lets the user pick up to eight conference members from the device contacts and returns them to
 * the caller. The full list comes from ContactManager into ContactChooseAdapter, and typing in the
 * search box reaches filterContacts through a watcher, which narrows or restores the list. Tapping
 * a row's select icon runs onClick, which checks the limit and duplicates; setMemberSelected then
 * keeps the adapter, the strip of member chips and selectedMembers in step. Contacts with several
 * numbers go through a number dialog first. Members passed in under "conatct" are preselected, and
 * when "meetstate" is true they cannot be removed.
 */
package com.quabevia.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.adapter.ContactChooseAdapter;
import com.quabevia.mobile.app.ContactManager;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.data.ContactInfo;
import com.quabevia.mobile.util.PhoneNumberUtil;
import com.quabevia.mobile.view.AlphaView;
import com.quabevia.mobile.view.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ContactChooseActivity extends BaseActivity  {

    ListView listView;
    List<ContactInfo> contactList;
    ContactChooseAdapter contactAdapter;
    EditText searchInput;
    View clearButton;
    private AlphaView alphaView;
    TextView alphaHint;
    LinearLayout membersLayout;
    private TextView sureText;
    HorizontalScrollView membersScroll;
    private View chooseLayout;
    /**
     * Chip views in the member strip, keyed by the phone number chosen for each member, so a
     * deselection can find and animate out the right chip.
     */
    private HashMap<String,View> memberViews = new HashMap<String, View>();
    /**
     * Current selection keyed by displayPhone; insertion order is kept so the returned list and
     * the chip order follow the order of picking, and the key lookup is how a repeated number is
     * refused.
     */
    LinkedHashMap<String,ContactInfo> selectedMembers = new LinkedHashMap<String, ContactInfo>();
    /**
     * Numbers of members already in a running meeting; onClick refuses to deselect any of these.
     */
    List<String> selectedPhones = new ArrayList<String>();
    private List<ContactInfo> allContacts;
    /**
     * Read from the "meetstate" extra; when true, preselected members are also recorded in
     * selectedPhones.
     */
    private boolean meetState;
    /**
     * These helpers are built with this activity and call back into it through the static
     * accessors.
     */
    AdapterView.OnItemClickListener itemClickListener = new ContactItemClickListener2(this);
    View.OnTouchListener touchListener = new SearchTouchListener(this);
    private TextWatcher searchWatcher = new ChooseSearchWatcher(this);
    AlphaView.LetterListener alphaListener = new AlphaSelectListener(this);

    /**
     * Views must be bound and the adapter attached before loadMeetingMembers runs last, because
     * preselecting members touches the adapter, the member strip and the confirm label.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        contactList = new ArrayList<ContactInfo>();
        setContentView(R.layout.activity_contact_choose);
        setupTitleBarRes(R.string.choose_contact, R.drawable.ic_back, R.drawable.bt_add_contact, this);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnTouchListener(touchListener);
        clearButton = findViewById(R.id.bt_search_del);
        clearButton.setOnClickListener(this);
        alphaHint = (TextView) findViewById(R.id.tv_alpha);
        alphaView = ((AlphaView) findViewById(R.id.alpha));
        alphaView.setLetterListener(alphaListener);
        membersLayout = (LinearLayout) findViewById(R.id.ll_members);
        sureText = (TextView) findViewById(R.id.tv_sure);
        sureText.setOnClickListener(this);
        membersScroll = (HorizontalScrollView) findViewById(R.id.hsl);
        chooseLayout = findViewById(R.id.ll_choose);
        listView = (ListView) findViewById(R.id.lv_contact);
        listView.setOnTouchListener(touchListener);
        listView.setOnItemClickListener(itemClickListener);
        allContacts = ContactManager.getInstance().getContacts();
        contactAdapter = new ContactChooseAdapter();
        contactAdapter.setItemClickListener(this);
        listView.setAdapter(contactAdapter);
        // With no contacts the adapter is left without data and no refresh is scheduled.
        if (allContacts.size() != 0) {
            contactAdapter.setContacts(allContacts);
            listView.postDelayed(new NotifyDataChangedTask(this),80);
        }
        loadMeetingMembers();
    }

    // Accessor for the helper listener classes
    static void access$4900(ContactChooseActivity activity, String keyword) {
        activity.filterContacts(keyword);
    }

    /**
     * Passes the keyword to the adapter first, then either schedules LoadContactTask on the list's
     * message queue or, for empty text, puts back the full list; in both cases the list jumps to
     * the top.
     */
    private void filterContacts(String paramString)
    {
        this.contactAdapter.setFilterText(paramString);
        if (!TextUtils.isEmpty(paramString)) {
            this.listView.post(new LoadContactTask(this,paramString));
        } else {
            this.contactAdapter.setContacts(this.allContacts);
        }
        this.listView.setSelection(0);
    }

    /**
     * Seven placeholder backgrounds for chips of contacts without a photo, cycled by the selection
     * count.
     */
    private int[] memberBackgrounds = {R.drawable.bg_member1, R.drawable.bg_member2, R.drawable.bg_member3, R.drawable.bg_member4,
            R.drawable.bg_member5, R.drawable.bg_member6, R.drawable.bg_member7};

    @Override
    public void onClick(View v) {
        boolean val = true;
        switch (v.getId()){
            case R.id.iv_select:
                // Only a new selection is blocked at the limit: with eight members chosen an
                // unselected icon shows the toast, while a selected one can still be cleared.
                if(!v.isSelected() && (v.isSelected() || selectedMembers.size() >= 8)) {
                    showToastRes(R.string.tip_confence_limit); // 不能大于8个成员
                    return;
                }
                try {
                    ContactInfo c = (ContactInfo) v.getTag();
                    // A contact with more than one number goes to the number dialog instead; the
                    // checks below apply only to single-number contacts.
                    if (c.phones.size() > 1) {
                        showPhoneChooser(c);
                    } else {
                        // Checks run in order: a member of the running meeting cannot be removed,
                        // then, for additions only, a number already selected, the user's own
                        // number and a number PhoneNumberUtil rejects are each refused with a
                        // toast.
                        if(v.isSelected() && selectedPhones.contains(c.displayPhone)) {
                            showToastRes(R.string.tip_confence_meeting);// 会议成员不能删除
                            return;
                        }
                        if(!v.isSelected() && selectedMembers.containsKey(c.displayPhone)) {
                            showToastRes(R.string.tip_confence_repeat); // 重复添加
                            return;
                        }
                        if(!v.isSelected() && UserPrefs.getPhone(this).equals(c.displayPhone)) {
                            showToastRes(R.string.tip_selfphone); // 不能添加自己
                            return;
                        }
                        if(!v.isSelected() && !PhoneNumberUtil.isValidPhoneNumber(c.displayPhone)) {
                            showToastRes(R.string.tip_errorconfrencephone); // 会议成员号码不合法
                            return;
                        }
                        // Toggles the icon, and the new state drives both the chip strip and the
                        // adapter.
                        v.setSelected(!v.isSelected()?val:false);
                        setMemberSelected(c, v.isSelected());
                        contactAdapter.setSelected(c.id, v.isSelected());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_sure:
                // Copies the selection in picking order into an ArrayList, which is Serializable,
                // and returns it under "conatct" with RESULT_OK.
                ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
                for (String key : selectedMembers.keySet()) {
                    list.add(selectedMembers.get(key));
                }
                Intent intent = new Intent(this, MeettingActivity.class);
                intent.putExtra("conatct", list);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.bt_search_del:
                searchInput.setText("");
                break;
            case  R.id.iv_title_left:
                finish();
                break;
            case R.id.iv_title_right:
                // The trimmed search text prefills the new contact: digits-only text such as
                // "12345" is passed as the first argument, any other text as the second, and empty
                // text passes two empty strings.
                String name = searchInput.getText().toString().trim();
                if(name == null || name.length() == 0) {
                    ContactManager.addContact(this,"","");
                    return;
                }
                if(name.matches("[0-9]+")) {
                    ContactManager.addContact(this,name,"");
                } else {
                    ContactManager.addContact(this,"",name);
                }
                break;
        }
    }

    /**
     * 多号码联系人显示号码选择对话框
     */
    private void  showPhoneChooser(ContactInfo c) {
        // Shows each of the contact's numbers plus a cancel entry in a CustomDialog; the click
        // listener gets the same list, the contact and the dialog.
        final CustomDialog dlg = new CustomDialog(this);
        dlg.setTitleText(c.displayName);
        dlg.setContentLayout(R.layout.dialog_listview);
        ListView listView = (ListView) dlg.findViewById(R.id.lv_item_list);
        List<String> phones = new ArrayList<String>();
        for (String phone : c.phones) {
            phones.add(phone);
        }
        // The cancel entry must stay last, because PhoneAdapter draws the final row without a
        // switch icon.
        phones.add(getString(R.string.com_cancel));
        listView.setAdapter(new PhoneAdapter(phones));
        listView.setOnItemClickListener(new ContactChooseItemClickListener(this,phones,c,dlg));
        dlg.show();
    }

    /**
     * 显示进入会议人员
     */
    private void loadMeetingMembers() {
        // Read as a list of ContactInfo; a missing or empty extra leaves nothing preselected.
        List<ContactInfo> members = (List<ContactInfo>) getIntent().getSerializableExtra("conatct");
        meetState =  getIntent().getBooleanExtra("meetstate", false);
        if (members != null && members.size() > 0) {
            for (ContactInfo c : members) {
                setMemberSelected(c, true);
                if(meetState) {
                    selectedPhones.add(c.displayPhone); // 正在会议状态多成员
                }
            }
            // Scrolls the strip once after all preselected chips are added.
            membersScroll.postDelayed(new ScrollToBottomTask(this), 100);
        }
    }

    // Accessor for the helper listener classes
    static void access$5000(ContactChooseActivity activity, ContactInfo info, boolean selected) {
        activity.setMemberSelected(info, selected);
    }

    /**
     * 选择成员
     */
    private void setMemberSelected(ContactInfo c, boolean selected) {
        // The adapter state is updated first in both directions; the chip strip and
        // selectedMembers follow.
        contactAdapter.setSelected(c.id, selected);
        if (selected) {
            View memberView = RelativeLayout.inflate(this, R.layout.item_confrence, null);
            ImageView headView = (ImageView) memberView.findViewById(R.id.iv_head);
            // The photo id becomes an image URI for ImageLoader; contacts without a photo get a
            // coloured background with a short name instead.
            if (c.photoId > 0) {
                // 显示头像
                ImageLoader.getInstance().displayImage("yx_photo://" + c.photoId, headView);
            } else {
                // 显示名称
                headView.setImageResource(memberBackgrounds[selectedMembers.size() % 7]);
                ((TextView) memberView.findViewById(R.id.tv_name)).setText(c.displayName.substring(c.displayName.length() < 2 ? 0 : c.displayName.length() - 2));
            }
            memberView.setOnClickListener(new ContactChooseClickListener(this,c));
            membersLayout.addView(memberView);
            memberView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translucent_enter));
            membersScroll.postDelayed(new ScrollToEndTask(this), 100);
            // Both maps use displayPhone as the key, so a chip and its contact are always looked
            // up by the same number.
            memberViews.put(c.displayPhone, memberView);
            selectedMembers.put(c.displayPhone, c);
        } else {
            View v = memberViews.get(c.displayPhone);
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translucent_exit));
            // The chip is removed 200 ms later so that the exit animation can play first.
            membersLayout.postDelayed(new RemoveViewTask(this,v), 200);
            selectedMembers.remove(c.displayPhone);
        }
        //没有成员时隐藏外层成员分布布局
        if (selectedMembers.size() == 0) {
            chooseLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fling_out_left2right));
            chooseLayout.setVisibility(View.GONE);
        } else {
            // Slides the strip in only when it was hidden, so later additions do not replay the
            // animation.
            if (chooseLayout.getVisibility() == View.GONE) {
                chooseLayout.setVisibility(View.VISIBLE);
                chooseLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fling_in_right2left));
            }
            // The confirm label shows the current count through the tv_sure_count format string.
            sureText.setText(String.format(getString(R.string.tv_sure_count), selectedMembers.size()));
        }
    }



    /**
     * Rows for the number dialog: every row but the last shows an on or off switch depending on
     * whether that number is already a key in selectedMembers, and the last row is the plain
     * cancel entry.
     */
    class PhoneAdapter extends BaseAdapter {

        private List<String> phones;

        public PhoneAdapter(List<String> list) {
            phones = list;
        }

        public int getCount() {
            // A null list is treated as empty.
            return phones == null ? 0 : phones.size();
        }

        public Object getItem(int position) {
            return getPhone(position);
        }

        public String getPhone(int position) {
            return phones.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView itemView;
            // Reuses the recycled row when the list offers one, inflating only the first time.
            if (convertView == null) {
                itemView = (TextView) RelativeLayout.inflate(parent.getContext(), R.layout.item_list_textview, null);
            } else {
                itemView = (TextView) convertView;
            }
            String phone = getPhone(position);
            if (position == getCount() - 1) {
                itemView.setText(phone);
                itemView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                itemView.setText(phone);
                // Stores the result as a Boolean tag, which the next line compares with true to
                // pick the switch drawable.
                itemView.setTag(selectedMembers.containsKey(phone));
                if (itemView.getTag().equals(true)) {
                    itemView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on, 0);
                } else {
                    itemView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off, 0);
                }
            }

            return itemView;
        }


    }
}
