/*
 * Contact list tab with search and a letter index, kept current through ContactManager events. The
 * fragment subscribes in onCreate and unsubscribes in onDestroy, and between the two handleEvent
 * reloads the list for any event value other than 203. onCreateView builds the view tree once and
 * reuses it on later calls. The search box feeds filterContacts through a watcher helper.
 */
package com.quabevia.mobile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.R;
import com.quabevia.mobile.adapter.ContactAdapter;
import com.quabevia.mobile.app.ContactManager;
import com.quabevia.mobile.base.BaseFragment;
import com.quabevia.mobile.data.ContactEvent;
import com.quabevia.mobile.data.ContactInfo;
import com.quabevia.mobile.data.base.LegacyData;
import com.quabevia.mobile.view.AlphaView;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment  implements Subscriber {

    private static final String TAG = "ContactFragment";

    ListView listView;
    List<ContactInfo> contactList;
    ContactAdapter contactAdapter;
    EditText searchInput;
    View clearButton;
    /**
     * Static, so the last loaded list is shared by every instance of this fragment and outlives
     * any one of them.
     */
    private static List<ContactInfo> allContacts = new ArrayList<ContactInfo>();
    /**
     * Cached so the view tree and its adapter survive when the fragment's view is recreated.
     */
    private View rootView;
    private AlphaView alphaView;
    TextView alphaHint;
    AdapterView.OnItemClickListener itemClickListener = new ContactItemClickListener(this);
    View.OnTouchListener touchListener = new ContactFragmentTouchListener(this);
    private TextWatcher searchWatcher = new ContactSearchWatcher(this);
    AlphaView.LetterListener alphaListener = new AlphaLetterListener(this);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        contactList = new ArrayList<ContactInfo>();
        ContactManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A reused view may still be attached to its old container, and Android throws if a view
        // that has a parent is added again, so it is detached first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_contact, null);
            searchInput = (EditText) rootView.findViewById(R.id.et_search);
            searchInput.addTextChangedListener(searchWatcher);
            searchInput.setOnTouchListener(touchListener);
            clearButton = rootView.findViewById(R.id.bt_search_del);
            clearButton.setOnClickListener(this);
            alphaHint = (TextView) rootView.findViewById(R.id.tv_alpha);
            alphaView = ((AlphaView) rootView.findViewById(R.id.alpha));
            alphaView.setLetterListener(alphaListener);
            listView = (ListView) rootView.findViewById(R.id.lv_contact);
            listView.setOnTouchListener(touchListener);
            listView.setOnItemClickListener(itemClickListener);
            contactAdapter = new ContactAdapter();
            listView.setAdapter(contactAdapter);
            allContacts = ContactManager.getInstance().getContacts();
            // With no contacts the adapter is left without data and no refresh is scheduled.
            if (allContacts.size() != 0) {
                contactAdapter.setContacts(allContacts);
                listView.postDelayed(new ContactListRefreshTask(this),80);
            }
        }
        return rootView;
    }

    // Accessor for the helper listener classes
    static void access$4600(ContactFragment fragment, String keyword) {
        fragment.filterContacts(keyword);
    }

    /**
     * The keyword goes to the adapter first; non-empty text schedules ContactSearchTask on the
     * list's queue, and empty text restores the full list and scrolls to the top, while a
     * non-empty search leaves the scroll position alone.
     */
    private void filterContacts(String paramString)
    {
        contactAdapter.setSearchKeyword(paramString);
        if (!TextUtils.isEmpty(paramString)) {
            listView.post(new ContactSearchTask(this, paramString));
        } else {
            contactAdapter.setContacts(allContacts);
            listView.setSelection(0);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_search_del:
                searchInput.setText("");
                break;
        }
    }

    public void handleEvent(LegacyData data) {
        NLog.d(TAG,"onEvent %s", data);

        if (data instanceof ContactEvent) {
            int t = ((ContactEvent) data).value;
            // Every ContactEvent except value 203 reloads the list from ContactManager; other
            // event types are only logged.
            if (t != 203){
                allContacts = ContactManager.getInstance().getContacts();
                contactAdapter.setContacts(allContacts);
            }
        }
    }

    @Override
    public void onEvent(Object arg) {
        // The cast assumes every event from ContactManager is a LegacyData.
        handleEvent((LegacyData) arg);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing here pairs with the registration in onCreate, so no events reach a
        // destroyed fragment.
        ContactManager.getInstance().removeListener(this);
        super.onDestroy();
    }

}
