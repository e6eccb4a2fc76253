/*
 * Shows the participants of one conference: the Confrence passed in the "meetData" extra supplies
 * a relative date and a comma-separated phone string. The phones are split into an array that the
 * inner adapter turns into rows. Each row shows the contact name from ContactManager when the
 * number matches a contact, and the bare number otherwise.
 */
package com.quabevia.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.ContactManager;
import com.quabevia.mobile.data.Confrence;
import com.quabevia.mobile.data.ContactInfo;
import com.quabevia.mobile.util.TimeFormatter;

public class MeetDetialActivity extends BaseActivity{
	private String[] phones;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meetdetail);
		setupTitleBarRes(R.string.meetdetial, R.drawable.ic_back, 0, this);
		Confrence entity = (Confrence) getIntent().getSerializableExtra("meetData");
		// For example "123,456" yields two rows.
		phones = entity.phones.split(",");
		((TextView)findViewById(R.id.tv_merctime)).setText(TimeFormatter.formatRelativeDate(entity.date.longValue()));
		
		ListView list = (ListView)findViewById(R.id.lv_meetrcdetail);
		PhoneListAdapter adapter=new PhoneListAdapter();
		list.setAdapter(adapter);
	}

	class PhoneListAdapter extends BaseAdapter{
		@Override
		public Object getItem(int position) {
			return getPhone(position);
		}

		@Override
		public int getCount() {
			// Returns 0 if no phone array has been set.
			return phones==null?0:phones.length;
		}
		
		public String getPhone(int i){
			return phones[i];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private class ViewHolder{
			TextView nameView;
			TextView phoneView;
		}

		/**
		 * Reuses a recycled row's ViewHolder and inflates only when no view is passed in. A
		 * matched contact shows its name plus the number; an unknown number goes in the name slot
		 * and the phone line is hidden, so recycled rows must always reset that visibility.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if(view==null){
				view = RelativeLayout.inflate(MeetDetialActivity.this, R.layout.item_list_meetrcdetail, null);
				holder=new ViewHolder();
				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.phoneView = (TextView) view.findViewById(R.id.tv_phone);
				view.setTag(holder);
			}else{
				holder=(ViewHolder) view.getTag();
			}
			
			final String informant = getPhone(position);
			
			ContactInfo info = ContactManager.getInstance().findByPhone(informant);
			if (info != null) {
				holder.nameView.setText(info.displayName);
				holder.phoneView.setVisibility(View.VISIBLE);
				holder.phoneView.setText(informant);
			} else {
				holder.nameView.setText(informant);
				holder.phoneView.setVisibility(View.GONE);
			}					
			return view;
		}
		
	}

	/**
	 * This activity was passed as the listener to setupTitleBarRes; only the left title icon is
	 * handled, and it closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;

		default:
			break;
		}
	}

}
