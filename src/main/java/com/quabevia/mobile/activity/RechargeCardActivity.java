/*
 * Collects a prepaid card number and password for a recharge whose yuan amount comes from the
 * payment-method page, then submits them through one of two payment protocols. Card type "98"
 * hides the card-value spinner and goes through YXPayProtocol. Other types must have a spinner
 * entry past the first one chosen while the spinner is visible, and go through CardPayProtocol.
 * Both text fields use the same watcher class, which groups input into blocks of four and toggles
 * that field's clear button. A loading dialog is shown before either request is sent.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.CardPayProtocol;
import com.quabevia.mobile.protocol.YXPayProtocol;
import com.quabevia.mobile.util.DeviceInfoUtil;

public class RechargeCardActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_card);
        
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        cardType = intent.getStringExtra("cardType");
        isFlow = intent.getBooleanExtra("isflow", false);
        goodsId = intent.getStringExtra("goodsid");
        // The amount falls back to 100 when no "money" extra is present.
        money = intent.getDoubleExtra("money", 100);
        // The title is a string resource id taken from the "cardname" extra.
        setupTitleBarRes(intent.getIntExtra("cardname", R.string.card_deyx), R.drawable.ic_back, 0, this);
        
        TextView tvJine = (TextView)findViewById(R.id.tv_jine);
        // money is a double, so a whole amount prints with one decimal, for example 50.0元.
        tvJine.setText(Html.fromHtml("充值金额　<font color='#1A9C78'>"+money+"元</font>"));
        
        // Each input is a container layout that holds an et_clear text field and an et_del clear
        // button, so both are looked up inside their own container.
        cardNumEdit = (EditText) findViewById(R.id.et_carnum).findViewById(R.id.et_clear);
        cardNumClear = findViewById(R.id.et_carnum).findViewById(R.id.et_del);
        pwdEdit = (EditText) findViewById(R.id.et_cardpwd).findViewById(R.id.et_clear);
        pwdClear = findViewById(R.id.et_cardpwd).findViewById(R.id.et_del);
        cardTypeSpinner = (Spinner)findViewById(R.id.spinner1);
        cardTypeSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.widget_spinner, getResources().getStringArray(R.array.card_money)));
        cardTypeSpinner.setOnItemSelectedListener(new RechargeCardSpinnerListener(this));
        
        cardNumEdit.setHint(R.string.charge_cardinput);
        pwdEdit.setHint(R.string.charge_pwdinput);
        
        
        if("98".equals(cardType)){
            cardTypeSpinner.setVisibility(View.GONE);
        }
        
        cardNumEdit.requestFocus();
        // Each field gets its own watcher instance and therefore its own formattedText.
        cardNumEdit.addTextChangedListener(new CardNumberWatcher(cardNumEdit));
        pwdEdit.addTextChangedListener(new CardNumberWatcher(pwdEdit));
        cardNumClear.setOnClickListener(clearClickListener);
        pwdClear.setOnClickListener(clearClickListener);
        findViewById(R.id.bt_charge).setOnClickListener(this);
    }
    
    /**
     * Rewrites the watched field as space-separated groups of four and shows that field's clear
     * button while it has text.
     */
    class CardNumberWatcher implements TextWatcher{
        private EditText editText;
        
        public CardNumberWatcher(EditText editText){
            this.editText = editText;
        }
        
        /**
         * Holds the text this watcher last wrote back, so the nested callback caused by setText
         * can be recognised and skipped.
         */
        String formattedText = "";

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button changes only at length 1 and length 0, that is, when the first
            // character appears or the last one is removed; the length includes the inserted
            // spaces.
            if(editText == cardNumEdit){
                if(editable.length() == 1){
                    cardNumClear.setVisibility(View.VISIBLE);
                }else if(editable.length() == 0){
                    cardNumClear.setVisibility(View.GONE);
                }
            }else{
                if(editable.length() == 1){
                    pwdClear.setVisibility(View.VISIBLE);
                }else if(editable.length() == 0){
                    pwdClear.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            String source = s.toString();
            // Without this comparison, setText would re-enter onTextChanged and reformat
            // endlessly.
            if (!formattedText.equals(source)) {
                formattedText = "";
                source = source.replace(" ", "");
                int length = source.length();
                // 每 4 位插入一个空格
                for (int i = 0; i < length; i += 4) {
                    if (i+4 >= length ) {
                        formattedText += source.substring(i, length);
                    } else {
                        formattedText += source.substring(i, i+4) + " ";
                    }
                }
                editText.setText(formattedText);
            }
            // The cursor is always moved to the end, even after an edit in the middle of the text.
            editText.setSelection(editText.length());
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.bt_charge:
                // Position 0 counts as no card value chosen. The check is skipped while the
                // spinner is hidden for type "98".
                if(cardTypeSpinner.getVisibility() == View.VISIBLE && cardTypeSpinner.getSelectedItemPosition() == 0){
                    showToastRes(R.string.check_card_type);
                    break;
                }
                // Spaces added by the watcher are stripped before the length checks and before
                // sending, so the minimum of 3 counts the typed characters only.
                String cardNo = cardNumEdit.getText().toString().replaceAll(" ", "");
                String cardPwd = pwdEdit.getText().toString().replaceAll(" ", "");
                // The emptiness checks use the raw field length, spaces included.
                if(cardNumEdit.length() == 0){
                    showToastRes(R.string.cardnum_null);
                    break;
                }
                if(cardNo.length() < 3){
                    showToastRes(R.string.cardnum_too_short);
                    break;
                }
                if(pwdEdit.length() == 0){
                    showToastRes(R.string.password_null);
                    break;
                }
                if(cardPwd.length() < 3){
                    showToastRes(R.string.password_too_short);
                    break;
                }
                
                if("98".equals(cardType)){
                    payByYxCard(cardNo, cardPwd);
                }else{
                    payByCard(cardNo, cardPwd);
                }
                break;
            case R.id.iv_title_left:
                finish();
                break;
        }
    }
    
    /**
     * One listener instance serves both clear buttons.
     */
    View.OnClickListener clearClickListener = new RechargeCardClearListener(this);
    
    private void payByCard(String cardNum, String cardPwd){
        progressDialog = DeviceInfoUtil.createLoadingDialog(this, getString(R.string.paying));
        progressDialog.show();
        // The analytics value joins card type and amount, for example "cmcc_direct_50.0".
        AnalyticsEvents.beginEvent(isFlow?"flow":"recharge", cardType + "_" + money);
        CardPayProtocol protocol = new CardPayProtocol(UserPrefs.getUid(this), UserPrefs.getPassword(this), cardType, goodsId, cardNum, cardPwd, account, isFlow, new RechargeCardPayCallback(this));
        protocol.send();
    }

    /**
     * Unlike payByCard, this sends no card type or goodsId, uses the fixed "98" in the analytics
     * value, and hands the reply to RechargeCardPayResultCallback.
     */
    private void payByYxCard(String cardNum, String cardPwd){
        progressDialog = DeviceInfoUtil.createLoadingDialog(this, getString(R.string.paying));
        progressDialog.show();
        AnalyticsEvents.beginEvent(isFlow?"flow":"recharge", "98" + "_" + money);
        YXPayProtocol protocol = new YXPayProtocol(UserPrefs.getUid(this), UserPrefs.getPassword(this), cardNum, cardPwd, account, isFlow, new RechargeCardPayResultCallback(this));
        protocol.send();
    }
    
    EditText cardNumEdit, pwdEdit;
    View cardNumClear, pwdClear;
    Spinner cardTypeSpinner;
    private String account, cardType;
    private String goodsId;
    boolean isFlow = false;
    /**
     * money is the yuan amount from the intent; moneyOptions holds six amounts, the first of which
     * is 0.
     */
    double money, moneyOptions[] = new double[]{0, 100, 50, 30, 20, 10};
}
