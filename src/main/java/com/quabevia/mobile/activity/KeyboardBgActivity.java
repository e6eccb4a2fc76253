/*
 * Lists keyboard backgrounds in a grid and lets the user preview and apply one. loadThemes builds
 * bgList from a built-in entry plus the JSON array stored in OtherPrefs. Each remote entry is
 * marked downloaded when its hashed image file exists and is non-empty. ThemeAdapter shows a
 * select switch for downloaded entries and a size label for the rest, and hands clicks to separate
 * use, download and item listeners. onClick closes the preview layer; on the start button it also
 * stores the chosen url as currentTheme and refreshes the grid so the selection mark moves.
 */
package com.quabevia.mobile.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.ADManager;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.protocol.pojo.KeyBgPojo;
import com.quabevia.mobile.view.CircularProgressView;
import com.quabevia.mobile.view.DynamicImageView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KeyboardBgActivity extends BaseActivity {

    private GridView keyboardGrid;
    ThemeAdapter themeAdapter;
    DynamicImageView themeImageBig;
    RelativeLayout previewLayout;
    /**
     * Index 0 is always the built-in background and remote entries follow in JSON order. It stays
     * null until loadThemes runs, and getCount reports that as an empty grid.
     */
    List<KeyBgPojo> bgList;
    /**
     * Url of the applied background. getView compares it with each downloaded entry's url to
     * decide which switch is shown selected.
     */
    String currentTheme;
    boolean themeUsed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_bg);
        setupTitleBarRes(R.string.keyboard_bg_title, R.drawable.ic_back, 0,
                this);
        initViews();
    }

    private void initViews() {
        previewLayout = (RelativeLayout) findViewById(R.id.rl_preview);
        previewLayout.setOnClickListener(this);
        findViewById(R.id.bt_start).setOnClickListener(this);
        findViewById(R.id.bt_dismiss).setOnClickListener(this);

        themeImageBig = (DynamicImageView) findViewById(R.id.iv_keyboard_theme_big);

        keyboardGrid = (GridView) findViewById(R.id.gv_keyboard);
        // A transparent selector, so tapping a cell draws no highlight behind it.
        keyboardGrid.setSelector(new ColorDrawable(0x00000000));
        keyboardGrid.setOnItemClickListener(itemClickListener);

        // The adapter is attached before loadThemes fills bgList, so the grid starts empty and
        // first shows items on the notifyDataSetChanged at the end of loadThemes.
        themeAdapter = new ThemeAdapter();
        keyboardGrid.setAdapter(themeAdapter);

        loadThemes();
    }

    private void loadThemes() {
        // The config is read outside the try block; only parsing and file checks are guarded.
        String value = OtherPrefs
                .getConfKeyBg(this);
        try {
            currentTheme = OtherPrefs
                    .getKeyboardBgUrl(this);
            bgList = new ArrayList<KeyBgPojo>();
            // Built-in background, always available
            KeyBgPojo keyBg1 = new KeyBgPojo();
            // The thumb uses the image loader's drawable scheme and is reused as the url, so
            // applying this entry stores that same string as the current theme.
            keyBg1.thumb = "drawable://2130837527";
            keyBg1.url = keyBg1.thumb;
            // The built-in entry needs no download, so it always gets the switch rather than a
            // size label.
            keyBg1.downed = true;
            bgList.add(keyBg1);
            // A missing or empty config leaves a grid holding only the built-in entry.
            if (!TextUtils.isEmpty(value)) {
                Gson gson = new Gson();
                JsonArray array = new JsonParser().parse(value)
                        .getAsJsonArray();
                for (JsonElement ele : array) {
                    KeyBgPojo keyBgPojo = gson.fromJson(ele, KeyBgPojo.class);
                    // The local path is the image directory plus the name ADManager derives from
                    // the url, so one url always maps to one file.
                    File file = new File(AppConfigure.getDir("image")
                            + File.separator
                            + ADManager.getInstance().hashFileName(
                            keyBgPojo.url));
                    // Both tests must pass, so an empty file left on disk still shows the download
                    // label.
                    keyBgPojo.downed = file.exists() && file.length() > 0;
                    bgList.add(keyBgPojo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not parsing failed, so the grid always reflects whatever bgList holds.
        themeAdapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener itemClickListener = new KeyboardBgItemClickListener(
            this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_start:
                // The applied url is taken from the start button's tag through String.valueOf and
                // becomes the new currentTheme.
                currentTheme = String.valueOf(v.getTag());
                // Persisted before the grid refresh, so the stored setting and the selection marks
                // agree.
                OtherPrefs.setKeyboardBgUrl(KeyboardBgActivity.this,
                        currentTheme);
                previewLayout.setVisibility(View.GONE);
                themeImageBig.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.translucent_exit));
                themeAdapter.notifyDataSetChanged();
                // From here on getView skips reloading thumbnails a cell already shows, so a
                // refresh after a theme change only updates the selection marks.
                themeUsed = true;
                showToastRes(R.string.has_used);
                break;
            case R.id.bt_dismiss:
            // The dismiss button and a tap on the preview backdrop both close the preview without
            // changing the theme.
            case R.id.rl_preview:
                themeImageBig.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.translucent_exit));
                previewLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    class ThemeAdapter extends BaseAdapter {

        final KeyboardBgActivity activity = KeyboardBgActivity.this;

        /**
         * Thumbnail options: a default banner appears while loading, on failure and for an empty
         * uri. Because resetViewBeforeLoading is false, a recycled cell keeps its old image until
         * the new one arrives.
         */
        DisplayImageOptions imageOptionsPlaceholder = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(false)
                .showImageForEmptyUri(R.drawable.bg_default_banner)
                .showImageOnFail(R.drawable.bg_default_banner)
                .showImageOnLoading(R.drawable.bg_default_banner)
                .build();

        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .resetViewBeforeLoading(false).build();

        @Override
        public int getCount() {
            // Null-safe because the adapter is attached before bgList is built.
            return bgList == null ? 0 : bgList.size();
        }

        /**
         * Returns the position itself, not the KeyBgPojo, and getItem passes this value on.
         */
        public Integer getItemAt(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BgViewHolder holder;
            if (convertView == null) {
                holder = new BgViewHolder();
                // Inflated with no parent, so layout params come from the grid when the cell is
                // added.
                convertView = RelativeLayout.inflate(KeyboardBgActivity.this,
                        R.layout.item_keyboard_bg, null);
                holder.themeImage = (ImageView) convertView
                        .findViewById(R.id.iv_keyboard_theme);
                holder.switchImage = (ImageView) convertView
                        .findViewById(R.id.iv_keyboard_switch);
                holder.downText = (TextView) convertView
                        .findViewById(R.id.tv_keyboard_down);
                holder.progressView = (CircularProgressView) convertView
                        .findViewById(R.id.progress_view_down);
                convertView.setTag(holder);
            } else {
                holder = (BgViewHolder) convertView.getTag();
            }
            KeyBgPojo keyBgPojo = bgList.get(position);

            // After a theme has been applied in this screen, a cell that already shows this
            // item's thumbnail keeps it; recycled cells showing another item still reload.
            if (!themeUsed || !TextUtils.equals(holder.thumb, keyBgPojo.thumb)) {
                holder.thumb = keyBgPojo.thumb;
                ImageLoader.getInstance().displayImage(keyBgPojo.thumb,
                        holder.themeImage, imageOptionsPlaceholder);
            }

            if (keyBgPojo.downed) {
                holder.downText.setVisibility(View.GONE);
                holder.switchImage.setVisibility(View.VISIBLE);
                // Only a downloaded entry whose url exactly equals currentTheme is marked
                // selected; every other downloaded entry shows an unselected switch.
                holder.switchImage.setSelected(keyBgPojo.url
                        .equals(currentTheme));
            } else {
                holder.downText.setVisibility(View.VISIBLE);
                holder.downText.setText(keyBgPojo.size);
                holder.switchImage.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind because a recycled cell would otherwise act on
            // the entry it showed before.
            holder.switchImage.setOnClickListener(new KeyboardBgUseClickListener(
                    this, keyBgPojo));

            holder.downText.setOnClickListener(new KeyboardBgDownloadClickListener(
                    this, keyBgPojo, holder));
            return convertView;
        }

        class BgViewHolder {
            ImageView themeImage, switchImage;
            /**
             * Uri last requested for this cell; getView compares it with the entry's thumb to
             * decide whether to skip a reload.
             */
            String thumb;
            TextView downText;
            CircularProgressView progressView;
        }
    }
}
