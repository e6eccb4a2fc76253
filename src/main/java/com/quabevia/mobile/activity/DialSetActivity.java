/*
 * Shows dial settings: six toggles are set from OtherPrefs and each gets its own change listener,
 * rows open sub-screens, and the current area code, key tone name and keypad background are
 * displayed. The area code is edited in ProfileUpdateActivity and comes back through
 * onActivityResult. Key tone and background are picked in other activities, and onResume re-reads
 * both from OtherPrefs each time this screen returns. Toggle rows share one click listener, while
 * the area code, tone, background and title back button are handled in onClick.
 */
package com.quabevia.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.LocatHelper;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.view.togglebutton.ToggleButton;
import com.nostra13.universalimageloader.core.ImageLoader;

/*
 * 拨号设置
 */
public class DialSetActivity extends BaseActivity
{
    /**
     * Request code for the area code editor; onActivityResult acts on this code alone.
     */
    public static final int REQUEST_LOCALE_CODE = 1; // 区号
    public static final int REQUEST_KEYBOARD = 2; // 键盘声音
    public static final int REQUEST_BACKGROUND = 3; // 背景图片
    ToggleButton displayToggle;
    ToggleButton mediaToggle;
    ToggleButton threeGToggle;
    ToggleButton wifiToggle;
    ToggleButton autoRingToggle;
    ToggleButton blackScreenToggle;
    private TextView localeText;
    private TextView keyboardVoiceText;
    private ImageView keyboardBgView;
    /**
     * One listener shared by all six toggle rows.
     */
    View.OnClickListener clickListener = new DialSettingClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_set);
        setupTitleBarRes(R.string.set_title, R.drawable.ic_back, 0, this);

        View rlyt_display = findViewById(R.id.rlyt_display);
        View rlyt_media = findViewById(R.id.rlyt_media);
        View rlyt_wifi = findViewById(R.id.rlyt_wifi);
        View view_line_wifi = findViewById(R.id.view_line_wifi);
        View rlyt_3gline = findViewById(R.id.rlyt_3g);
        View rlyt_autoringline = findViewById(R.id.rlyt_autoring);
        View rlyt_blackscreenline = findViewById(R.id.rlyt_blackscreen);

        displayToggle = (ToggleButton) findViewById(R.id.toggle_button_display);
        mediaToggle = (ToggleButton) findViewById(R.id.toggle_button_media);
        threeGToggle = (ToggleButton) findViewById(R.id.toggle_button_3g);
        wifiToggle = (ToggleButton) findViewById(R.id.toggle_button_wifi);
        autoRingToggle = (ToggleButton) findViewById(R.id.toggle_button_autoring);
        blackScreenToggle = (ToggleButton) findViewById(R.id.toggle_button_blackscreen);

        // States are applied before any change listener is attached below.
        setToggleState(OtherPrefs.isDisplay(this),displayToggle);
        setToggleState(OtherPrefs.isMedia(this),mediaToggle);
        setToggleState(OtherPrefs.isDirect34g(this),threeGToggle);
        setToggleState(OtherPrefs.isAutoRing(this),autoRingToggle);
        setToggleState(OtherPrefs.isBlackScreen(this),blackScreenToggle);

        // When the Wi-Fi option is off, its row and divider are hidden and its stored state is
        // forced to true; otherwise the row shows the stored state.
        if (OtherPrefs.getWifiToggle(this))
        {
            rlyt_wifi.setVisibility(View.VISIBLE);
            view_line_wifi.setVisibility(View.VISIBLE);
            setToggleState(OtherPrefs.getWifiToggleStates(this).booleanValue(),wifiToggle);
        }
        else
        {
            rlyt_wifi.setVisibility(View.GONE);
            view_line_wifi.setVisibility(View.GONE);
            OtherPrefs.setWifiToggleStates(this,true);
        }

        displayToggle.setOnToggleChanged(new DisplayToggleListener(this));

        mediaToggle.setOnToggleChanged(new MediaToggleListener(this));

        threeGToggle.setOnToggleChanged(new DialSetVibrateToggleListener(this));

        wifiToggle.setOnToggleChanged(new DialSetRingToggleListener(this));

        autoRingToggle.setOnToggleChanged(new DialSetKeypadToggleListener(this));

        blackScreenToggle.setOnToggleChanged(new DialSetMuteToggleListener(this));

        rlyt_display.setOnClickListener(clickListener);
        rlyt_media.setOnClickListener(clickListener);
        rlyt_wifi.setOnClickListener(clickListener);
        rlyt_3gline.setOnClickListener(clickListener);
        rlyt_autoringline.setOnClickListener(clickListener);
        rlyt_blackscreenline.setOnClickListener(clickListener);

        localeText = (TextView) findViewById(R.id.tv_localecode);
        String localcode = OtherPrefs.getLocationCode(this);
        // A stored code shorter than 2 characters is replaced by one derived from the user's phone
        // number through LocatHelper. Only codes longer than 2 characters are shown, so "010"
        // appears while a 2-character code leaves the text as the layout set it.
        if(localcode.length()<2){
            localcode = LocatHelper.getInstance().getAreaCode(UserPrefs.getPhone(this));
        }
        if(localcode.length()>2){
            localeText.setText(localcode);
        }
        keyboardVoiceText = (TextView) findViewById(R.id.tv_curr_keyboard_voice);
        keyboardBgView = (ImageView) findViewById(R.id.iv_curr_keyboard_bg);
        // These three rows use the activity itself as listener and are handled in onClick.
        findViewById(R.id.rlyt_localecode).setOnClickListener(this);
        findViewById(R.id.rlyt_keyboard_voice).setOnClickListener(this);
        findViewById(R.id.rlyt_keyboard_bg).setOnClickListener(this);
    }

    /**
     * Any exception from the toggle is printed and ignored.
     */
    void setToggleState(boolean state,ToggleButton toggle){
        try {
            if (state) toggle.setToggleOn();
            else toggle.setToggleOff();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rlyt_keyboard_voice :
                startActivityWithAnim(new Intent(this,KeyboardVoiceActivity2.class));
                break;
            case R.id.rlyt_keyboard_bg :
                startActivityWithAnim(new Intent(this,KeyboardBgActivity.class));
                break;
            case R.id.rlyt_localecode :
            {
                Intent intent = new Intent(this, ProfileUpdateActivity.class);
                // Passes the shown code with type 1, and the editor's answer returns under
                // REQUEST_LOCALE_CODE.
                intent.putExtra("profile", localeText.getText());
                intent.putExtra("profileType", 1);// 1,区号
                startActivityForResultWithAnim(intent, REQUEST_LOCALE_CODE);
                break;
            }
            default :
                switch (v.getId())
                {
                    // The title bar's left icon closes the screen.
                    case R.id.iv_title_left :
                        finish();
                        break;
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled results and results without data change nothing.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        switch (requestCode)
        {
            case REQUEST_LOCALE_CODE :
                localeText.setText(data.getStringExtra("profile"));
                // The new code is shown and then reported as a localarea analytics event with the
                // code as its value.
                AnalyticsEvents.onEventWithValue("localarea", (Object) localeText.getText().toString());
                break;
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Shows balance_no when key tones are off, otherwise the chosen tone's name; tone and
        // background are re-read on every resume.
        if(!OtherPrefs.isToneOpen(this)){
            keyboardVoiceText.setText(R.string.balance_no);
        }else{
            keyboardVoiceText.setText(OtherPrefs.getKeyvoiceShowName(this));
        }
        ImageLoader.getInstance().displayImage(OtherPrefs.getKeyboardBgUrl(this), keyboardBgView);
    }
}
