/*
 * Shows the keyboard key-sound list under a master on/off toggle. loadVoices builds voicePojos
 * from a built-in system entry plus the JSON array in OtherPrefs. It keeps only entries whose url
 * has at least 10 characters and marks an entry downloaded when its raw folder, named by the url's
 * hashCode, holds more than 9 files. VoiceAdapter renders each row's name, icon, used or download
 * label, and a playing animation for playingPosition; row and label clicks go to separate
 * listeners. Toggling sound persists the state, clears playback and calls
 * KeyVoiceUtil.reloadIfChanged, and onPause makes the same call.
 */
package com.quabevia.mobile.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.protocol.pojo.KeyVoicePojo;
import com.quabevia.mobile.util.KeyVoiceUtil;
import com.quabevia.mobile.view.MyListView;
import com.quabevia.mobile.view.togglebutton.ToggleButton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KeyboardVoiceActivity2 extends BaseActivity {

    MyListView voiceListView;
    private KeyboardVoiceActivity2.VoiceAdapter voiceAdapter;

    /**
     * Together with selectedQupu this identifies the chosen sound; a row counts as in use only
     * when both of its values match.
     */
    String selectedRawName;
    String selectedQupu;
    /**
     * Shown over the list while key sound is off, and hidden while it is on.
     */
    View maskView;
    private ToggleButton voiceToggle;
    private List<KeyVoicePojo> voicePojos;
    TextView toggleLabel;
    /**
     * Only one row animates at a time: getView stops the previous animation before starting a new
     * one.
     */
    private AnimationDrawable playingAnimation;
    /**
     * Position of the row drawn as playing; -1 means no row is playing.
     */
    int playingPosition = -1;
    long lastActionTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_voice);
        setupTitleBarRes(R.string.keyboard_voice_title, R.drawable.ic_back, 0,
                this);
        initViews();
        setupList();
    }

    private void initViews() {
        voiceListView = (MyListView) findViewById(R.id.lv_keyboard_voice);
        maskView = findViewById(R.id.view_mask_layou);
        voiceToggle = (ToggleButton) findViewById(R.id.toggle_button_voice);
        toggleLabel = (TextView) findViewById(R.id.tv_toggle_voice);
        findViewById(R.id.rl_voice_toggle).setOnClickListener(this);
    }

    private void setupList() {
        // The initial state is applied before the toggle listener is registered, so that listener
        // cannot receive this first change.
        applyVoiceState(OtherPrefs.isToneOpen(this));
        voiceToggle.setOnToggleChanged(new KeyboardVoiceToggleListener(this));
        // As in initViews, the adapter is attached empty, and loadVoices fills the list and then
        // notifies it.
        voiceAdapter = new KeyboardVoiceActivity2.VoiceAdapter();
        voiceListView.setAdapter(voiceAdapter);
        loadVoices();
    }

    private void loadVoices() {
        String jsonArrayStr = OtherPrefs
                .getConfKeyVoice(this);
        try {
            selectedRawName = OtherPrefs
                    .getKeyvoiceName(this);
            selectedQupu = OtherPrefs
                    .getKeyvoiceQupu(this);
            voicePojos = new ArrayList<KeyVoicePojo>();
            // Built-in system sound, always available
            KeyVoicePojo keyVoice0 = new KeyVoicePojo();
            // The built-in entry uses empty strings rather than null because getView calls equals
            // on rawName and qupu. An empty qupu also selects the plain voice icon for this row.
            keyVoice0.name = "系统";
            keyVoice0.qupu = "";
            keyVoice0.url = "";
            keyVoice0.rawName = "";
            keyVoice0.downed = true;
            voicePojos.add(keyVoice0);
            if (!TextUtils.isEmpty(jsonArrayStr)) {
                Gson gson = new Gson();
                JsonArray array = new JsonParser().parse(jsonArrayStr)
                        .getAsJsonArray();
                for (JsonElement ele : array) {
                    KeyVoicePojo keyVoice = gson.fromJson(ele,
                            KeyVoicePojo.class);
                    // Entries whose url is null or shorter than 10 characters are dropped, so they
                    // never appear in the list.
                    if (keyVoice.url != null && keyVoice.url.length() >= 10) {
                        // The folder name is the url's hashCode in decimal; a negative hash gives
                        // a name beginning with a minus sign. The same url always maps to the same
                        // folder.
                        keyVoice.rawName = String.valueOf(keyVoice.url
                                .hashCode());
                        File file = new File(AppConfigure.getDirPath("raw")
                                + File.separator + keyVoice.rawName);
                        // Counted as downloaded once its folder holds more than 9 files
                        keyVoice.downed = file.exists() && file.isDirectory()
                                && file.list().length > 9;
                        voicePojos.add(keyVoice);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failure, so the list always reflects voicePojos.
        voiceAdapter.notifyDataSetChanged();
    }

    private void applyVoiceState(boolean open) {
        // When sound is on, the mask is hidden and the label offers to turn it off; when off, the
        // mask covers the list and the label offers to turn it on.
        if (open) {
            voiceToggle.setToggleOn();
            toggleLabel.setText(getString(R.string.close_keyboard_voice));
            maskView.setVisibility(View.GONE);
        } else {
            voiceToggle.setToggleOff();
            toggleLabel.setText(getString(R.string.open_keyboard_voice));
            maskView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_voice_toggle:
                // The new state is the inverse of the stored preference, not of the widget, so the
                // widget is brought back in line with storage on each tap.
                boolean open = !OtherPrefs
                        .isToneOpen(this);
                applyVoiceState(open);
                OtherPrefs.setToneOpen(this, open);
                // Resetting playingPosition and invalidating the visible rows removes any playing
                // animation from the list.
                playingPosition = -1;
                voiceListView.invalidateViews();
                // The sound helper is asked to reload at once, so the switch takes effect without
                // leaving the screen.
                KeyVoiceUtil.getInstance().reloadIfChanged(this);
                break;
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen triggers the same reload check, so a sound picked here is applied
        // even if the toggle was never touched.
        KeyVoiceUtil.getInstance().reloadIfChanged(this);
    }

    public class VoiceAdapter extends BaseAdapter {

        final KeyboardVoiceActivity2 activity = KeyboardVoiceActivity2.this;

        @Override
        public int getCount() {
            return voicePojos == null ? 0 : voicePojos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the KeyVoicePojo.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            KeyboardVoiceActivity2.VoiceAdapter.VoiceViewHolder holder;

            if (convertView == null) {
                holder = new KeyboardVoiceActivity2.VoiceAdapter.VoiceViewHolder();
                convertView = RelativeLayout.inflate(KeyboardVoiceActivity2.this,
                        R.layout.item_keyboard_voice, null);
                holder.itemLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rl_keyboard_voice_item);
                holder.musicIcon = (ImageView) convertView.findViewById(R.id.iv_music);
                holder.playIcon = (ImageView) convertView
                        .findViewById(R.id.iv_music_play);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_voice_name);
                holder.usedText = (TextView) convertView.findViewById(R.id.tv_used);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id
                        .progress_downloading);
                convertView.setTag(holder);
            } else {
                holder = (KeyboardVoiceActivity2.VoiceAdapter.VoiceViewHolder) convertView.getTag();
            }

            final KeyVoicePojo voicePojo = voicePojos.get(position);
            holder.nameText.setText(voicePojo.name);
            // An empty qupu gets the plain voice icon; any other qupu gets the music icon.
            holder.musicIcon.setImageResource(TextUtils.isEmpty(voicePojo.qupu) ? R.drawable.ic_voice
                    : R.drawable.ic_music);
            // For example, the built-in entry is marked in use when the stored name and qupu are
            // both empty strings.
            if (voicePojo.rawName.equals(selectedRawName)
                    && voicePojo.qupu.equals(selectedQupu)) {
                holder.usedText.setSelected(true);
                holder.usedText.setText(R.string.voice_open);
                holder.usedText.setTextColor(getResources().getColor(
                        R.color.white));
            } else {
                holder.usedText.setSelected(false);
                // Label for a row not in use: voice_close if downloaded; otherwise down, or
                // down_size filled with the size when a size is known.
                holder.usedText
                        .setText(voicePojo.downed ? getString(R.string.voice_close)
                                : (TextUtils.isEmpty(voicePojo.size) ? getString(R.string.down)
                                : getString(
                                R.string.down_size, voicePojo.size)));
                holder.usedText.setTextColor(getResources().getColor(
                        R.color.open_voice));
            }
            // The playing row hides its music icon and shows the play icon, whose background must
            // be an AnimationDrawable for this cast to work. Any earlier animation is stopped so
            // two rows never animate together.
            if (playingPosition == position) {
                holder.musicIcon.setVisibility(View.INVISIBLE);
                holder.playIcon.setVisibility(View.VISIBLE);
                if (playingAnimation != null) {
                    playingAnimation.stop();
                }
                playingAnimation = ((AnimationDrawable) holder.playIcon
                        .getBackground());
                playingAnimation.start();
            } else {
                holder.musicIcon.setVisibility(View.VISIBLE);
                holder.playIcon.setVisibility(View.INVISIBLE);
            }

            // Both listeners are rebuilt on every bind with the current item and position, so a
            // recycled row never acts on an entry it showed before.
            holder.itemLayout
                    .setOnClickListener(new KeyboardVoiceToggleClickListener(
                            VoiceAdapter.this, voicePojo, holder, position));

            holder.usedText
                    .setOnClickListener(new KeyboardVoiceSelectClickListener(
                            VoiceAdapter.this, voicePojo, holder));
            return convertView;
        }

        class VoiceViewHolder {
            ImageView musicIcon, playIcon;
            TextView nameText, usedText;
            RelativeLayout itemLayout;
            ProgressBar progressBar;
            int position;
        }
    }

}
