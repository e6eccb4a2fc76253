/*
 * Shows the payment methods allowed for a chosen recharge package and starts payment with the one
 * the user taps. The package id, yuan amount, target account, flow flag and a comma-separated
 * paytype list arrive as intent extras. onCreate hides every method row and then shows those named
 * in the list, or all of them when the list is empty or parsing throws. The card methods open
 * RechargeCardActivity, while Alipay and the two bank-card methods send CardPayProtocol requests
 * from here. payWithSdk and startUnionPay launch the external payment SDKs, and onActivityResult
 * turns a returned pay_result extra into a toast and ends the analytics event.
 */
package com.quabevia.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.CardPayProtocol;
import com.quabevia.mobile.util.DeviceInfoUtil;
import com.quabevia.pay.plugin.PayPlugin;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/** 支付方式选择页 */
public class RechargeWayActivity extends BaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_way);
        setupTitleBarRes(R.string.recharge_way_title, R.drawable.ic_back, 0, this);
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        payType = intent.getStringExtra("paytype");
        isFlow = intent.getBooleanExtra("isflow", false);
        goodsId = intent.getStringExtra("goodsid");
        // money defaults to 0 here, whereas RechargeCardActivity defaults to 100.
        money = intent.getDoubleExtra("money", 0);
        
        ((TextView)findViewById(R.id.tv_account)).setText(account);
        ((TextView)findViewById(R.id.tv_rctype)).setText(getString(R.string.recharge_type) + intent.getStringExtra("detail"));
        
        cmccLayout = (RelativeLayout)this.findViewById(R.id.rlyt_cmcc);
        unicomLayout = (RelativeLayout)this.findViewById(R.id.rlyt_unicom);
        alipayLayout = (RelativeLayout)this.findViewById(R.id.rlyt_alipay);
        unionLayout = (RelativeLayout)this.findViewById(R.id.rlyt_union);
        believeLayout = (RelativeLayout)this.findViewById(R.id.rlyt_belive);
        deyxLayout = (RelativeLayout)this.findViewById(R.id.rlyt_deyx);
        
        divider1 = findViewById(R.id.line1);
        divider2 = findViewById(R.id.line2);
        divider3 = findViewById(R.id.line3);
        divider4 = findViewById(R.id.line4);
        divider5 = findViewById(R.id.line5);
        
        // Every row starts hidden so that only methods named in paytype appear; divider visibility
        // is not reset here.
        setViewsVisibility(View.GONE, new View[]{cmccLayout, unicomLayout, alipayLayout, unionLayout, believeLayout, deyxLayout});
        
        cmccLayout.setOnClickListener(this);
        unicomLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        unionLayout.setOnClickListener(this);
        believeLayout.setOnClickListener(this);
        deyxLayout.setOnClickListener(this);
        
        // A missing or empty paytype list shows every method.
        if(TextUtils.isEmpty(payType)){
            setViewsVisibility(View.VISIBLE, new View[]{cmccLayout, unicomLayout, alipayLayout, unionLayout, believeLayout, deyxLayout});
            return;
        }
        
        try{
            // Tokens are matched exactly, and unknown ones are skipped. When a matched token is
            // last in the list, one fixed divider is hidden: line1 for owncard_direct, line2 for
            // cmcc_direct, line3 for unicom_direct, line4 for alipay_wallet, line5 for debit_3.1.0
            // and none for credit_3.1.0. For example, "alipay_wallet,debit_3.1.0" shows both rows
            // and hides line5.
            String[] typeList = payType.split(",");
            for(int i = 0 ; i < typeList.length ; i++){
                if("cmcc_direct".equals(typeList[i])){
                    cmccLayout.setVisibility(View.VISIBLE);
                    if(i == typeList.length - 1)
                        divider2.setVisibility(View.GONE);
                }else if("unicom_direct".equals(typeList[i])){
                    unicomLayout.setVisibility(View.VISIBLE);
                    if(i == typeList.length - 1)
                        divider3.setVisibility(View.GONE);
                }else if("alipay_wallet".equals(typeList[i])){
                    alipayLayout.setVisibility(View.VISIBLE);
                    if(i == typeList.length - 1)
                        divider4.setVisibility(View.GONE);
                }else if("debit_3.1.0".equals(typeList[i])){
                    unionLayout.setVisibility(View.VISIBLE);
                    if(i == typeList.length - 1)
                        divider5.setVisibility(View.GONE);
                }else if("credit_3.1.0".equals(typeList[i])){
                    believeLayout.setVisibility(View.VISIBLE);
                }else if("owncard_direct".equals(typeList[i])){
                    deyxLayout.setVisibility(View.VISIBLE);
                    if(i == typeList.length - 1)
                        divider1.setVisibility(View.GONE);
                }
            }
        }catch(Exception e){
            // Any exception during parsing falls back to showing every method.
            setViewsVisibility(View.VISIBLE, new View[]{cmccLayout, unicomLayout, alipayLayout, unionLayout, believeLayout, deyxLayout});
            e.printStackTrace();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.rlyt_deyx:
            // The row shown for owncard_direct opens the card page with card type "98", which that
            // page sends through YXPayProtocol; the carrier rows pass their paytype token as the
            // card type.
            openCardRecharge("98", R.string.card_deyx);
            break;
        case R.id.rlyt_cmcc:
            openCardRecharge("cmcc_direct", R.string.card_cmcc);
            break;
        case R.id.rlyt_unicom:
            openCardRecharge("unicom_direct", R.string.card_unicom);
            break;
        case R.id.rlyt_alipay:
            // Alipay is refused without a connected active network: the error dialog is shown and
            // no request is sent.
            ConnectivityManager connectivityManager = (ConnectivityManager) AppConfigure.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nw = connectivityManager.getActiveNetworkInfo();
            if(nw == null || !nw.isConnected()){
                showNetworkErrorDialog(false);
                return;
            }else{
                payByAlipay();
            }
            break;
        case R.id.rlyt_union:
            payDirect("debit_3.1.0");
            break;
        case R.id.rlyt_belive:
            payDirect("credit_3.1.0");
            break;
        case R.id.iv_title_left:
            finish();
            break;
        }
    }
    
    /**
     * Opens the card entry page with this package's id, amount, title resource and flow flag. For
     * a flow recharge the account is passed unchanged. Otherwise it becomes empty when it equals
     * the logged-in uid, so only a different target account is sent.
     */
    private void openCardRecharge(String type, int cardName){
        Intent intent = new Intent(this,RechargeCardActivity.class);
        intent.putExtra("cardType", type);
        intent.putExtra("goodsid", goodsId);
        intent.putExtra("money", money);
        intent.putExtra("cardname", cardName);
        intent.putExtra("isflow", isFlow);
        String address = "";
        if(isFlow){
            address = account;
            AnalyticsEvents.onEventWithValue("flow3", type + "_" + money);
        }else{
            address = account.equals(UserPrefs.getUid(this)) ? "" : account;
            AnalyticsEvents.onEventWithValue("recharge3", type + "_" + money);
        }
        intent.putExtra("account", address);
        startActivityWithAnim(intent);
    }
    
    /**
     * Sends an order request of type alipay_wallet with an empty card number and password, using
     * the same address rule as openCardRecharge; the reply goes to RechargeWayPayCallback.
     */
    private void payByAlipay(){
        String address = "";
        if(isFlow){
            address = account;
            AnalyticsEvents.beginEvent("flow", "alipay_wallet_" + money);
        }else{
            address = account.equals(UserPrefs.getUid(this)) ? "" : account;
            AnalyticsEvents.beginEvent("recharge", "alipay_wallet_" + money);
        }
        progressDialog = DeviceInfoUtil.createLoadingDialog(this, getString(R.string.paying));
        progressDialog.show();
        CardPayProtocol protocol = new CardPayProtocol(UserPrefs.getUid(this), UserPrefs.getPassword(this), "alipay_wallet", goodsId + "", "", "", address, isFlow, new RechargeWayPayCallback(this));
        protocol.send();
    }
    
    public void payWithSdk(String resultInfo, String mode) {
        // The order name is "pay" plus the amount, and the amount string is the double's text, so
        // 50 yuan gives "pay50.0" and "50.0"; the result is delivered to RechargeWayHandler.
        PayPlugin.pay(RechargeWayActivity.this, resultInfo, "alipay", "pay" + money, money + "", mode, new RechargeWayHandler(this));
    }
    
    /**
     * Serves the debit and credit bank-card rows with their paytype token, using the same address
     * rule as openCardRecharge; the reply is handled by RechargePayCallback. In the non-flow case
     * the analytics event begins under "recharge3".
     */
    private void payDirect(String payType){
        String address = "";
        if(isFlow){
            address = account;
            AnalyticsEvents.beginEvent("flow", payType + "_" + money);
        }else{
            address = account.equals(UserPrefs.getUid(this)) ? "" : account;
            AnalyticsEvents.beginEvent("recharge3", payType + "_" + money);
        }
        progressDialog = DeviceInfoUtil.createLoadingDialog(this, getString(R.string.paying));
        progressDialog.show();
        CardPayProtocol protocol = new CardPayProtocol(UserPrefs.getUid(this), UserPrefs.getPassword(this), payType, goodsId + "", "", "", address, isFlow, new RechargePayCallback(this));
        protocol.send();
    }
    
    /**
     * Launches the UnionPay plugin's PayActivity with transaction number tn; exceptions from the
     * launch are printed and otherwise ignored.
     */
    void startUnionPay(String tn) {
        try {
            UPPayAssistEx.startPayByJAR(this, PayActivity.class, null,
                    null, tn, "00");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result data, no analytics event is ended and no toast is shown.
        if (data == null) {
            return;
        }
        String str, result;
        result = "";
        // The request code is not checked. Values are compared ignoring case, and any value other
        // than success, fail or cancel leaves the toast text empty.
        str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            result = getString(R.string.pay_success);
        } else if (str.equalsIgnoreCase("fail")) {
            result = getString(R.string.pay_fail);
        } else if (str.equalsIgnoreCase("cancel")) {
            result = getString(R.string.pay_cancel);
        }
        // The event ends under "flow" or "recharge" with the raw pay_result value.
        AnalyticsEvents.endEvent(isFlow?"flow":"recharge", str);
        showToast(result);
    }

    private String account, goodsId, payType;
    private double money;
    private RelativeLayout cmccLayout, unicomLayout, alipayLayout, unionLayout, believeLayout,deyxLayout;
    private View divider1,divider2,divider3,divider4,divider5;
    boolean isFlow = false;
    public static String lastAccount;
}
