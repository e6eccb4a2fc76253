/*
 * Lists recharge packages cached in preferences as a JSON string, one inflated row per package,
 * and passes the tapped package plus the entered account to RechargeWayActivity. The account field
 * is filled with the stored uid on creation and again on every resume. The activity is the click
 * listener for the rows, the tips link, the reload link and the title bar. onClick tells them
 * apart by view id and treats any unmatched id as a package row whose tag carries its details.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.ConfProtocol;
import com.quabevia.mobile.util.DeviceInfoUtil;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setupTitleBarRes(R.string.recharge_title, R.drawable.ic_back, 0, this);
        
        accountInput = (EditText)findViewById(R.id.et_account);
        accountInput.setText(UserPrefs.getUid(RechargeActivity.this));
        findViewById(R.id.tv_tips).setOnClickListener(this);
        findViewById(R.id.tv_mealfail).setOnClickListener(this);
        
        // Rows are built here only when cached goods data exists; otherwise no rows are added in
        // onCreate.
        String goods = OtherPrefs.getGoods(this);
        if(!TextUtils.isEmpty(goods)){
            showMeals(goods);
        }
    }
    
    /**
     * Parses goods as a JSON array of objects with price in fen, name, des, goodsid and paytype,
     * and rebuilds the package list from it. An empty array returns before removeAllViews, so rows
     * from an earlier call stay on screen.
     */
    void showMeals(String goods) {
        LinearLayout mealLayout = (LinearLayout)findViewById(R.id.llyt_meal);
        try{
            JSONArray array = new JSONArray(goods);
            if(array == null || array.length() == 0){
                return;
            }
            // Clearing first keeps a second call, such as a reload, from adding duplicate rows.
            mealLayout.removeAllViews();
            int count = array.length();
            for(int i = 0 ; i < count ; i++){
                String price, name, des, goodsid, payType;
                JSONObject json = array.getJSONObject(i);
                View view = RelativeLayout.inflate(this, R.layout.item_recharge_meal, null);
                TextView tvMoney = (TextView)view.findViewById(R.id.tv_money);
                TextView tvMeal = (TextView)view.findViewById(R.id.tv_meal);
                TextView tvDes = (TextView)view.findViewById(R.id.tv_des);
                View line = (View)view.findViewById(R.id.v_item_line);
                // Even and odd rows alternate between two money backgrounds.
                if(i % 2 == 0){
                    tvMoney.setBackgroundResource(R.drawable.bg_money1);
                }else{
                    tvMoney.setBackgroundResource(R.drawable.bg_money2);
                }
                // Only the last row hides its divider, so the list ends without a trailing line.
                if(i == array.length() - 1){
                    line.setVisibility(View.GONE);
                }else{
                    line.setVisibility(View.VISIBLE);
                }
                
                //价格  单位：分
                price = BigDecimal.valueOf(json.getInt("price"), 2).stripTrailingZeros().toPlainString();
                name = json.getString("name");
                des = json.getString("des");
                goodsid = json.getString("goodsid");
                payType = json.getString("paytype");
                
                tvMoney.setText("￥" + price);
                tvMeal.setText(name);
                tvDes.setText(des);
                view.setOnClickListener(this);
                // onClick reads this tag by index, so the order goodsid, price, name, payType must
                // stay as it is.
                view.setTag(new String[]{goodsid, price, name, payType});
                mealLayout.addView(view);
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resetting on every resume discards any account typed before leaving the page, and the
        // cursor is then put at the end.
        accountInput.setText(UserPrefs.getUid(RechargeActivity.this));
        accountInput.setSelection(accountInput.length());
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_mealfail:
                loadGoods();
                break;
            case R.id.tv_tips:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", OtherPrefs.getExplainUrl(this));
                intent.putExtra("title", R.string.explain_chongzi);
                startActivityWithAnim(intent);
                AnalyticsEvents.onEvent("explaincz");
                break;
            case R.id.iv_title_left:
                finish();
                break;
            default:
                // Fewer than 3 characters blocks the jump. An empty field and a field with 1 or 2
                // characters get different messages, and 0 is Toast.LENGTH_SHORT.
                if(accountInput.length() < 3){
                    Toast.makeText(RechargeActivity.this, accountInput.length() == 0 ? getText(R.string.input_recharge_account) : getText(R.string.recharge_account_too_short), 0).show();
                    break;
                }
                String[] details = (String[])v.getTag();
                Intent intentGo = new Intent(RechargeActivity.this,RechargeWayActivity.class);
                intentGo.putExtra("goodsid", details[0]);
                // details[1] is a yuan amount in plain decimal form, so it parses cleanly as a double.
                intentGo.putExtra("money", Double.parseDouble(details[1]));
                intentGo.putExtra("detail", details[2]);
                intentGo.putExtra("paytype", details[3]);
                intentGo.putExtra("account", accountInput.getText().toString());
                startActivityWithAnim(intentGo);
                AnalyticsEvents.onEventWithValue("recharge2", details[1]);
                break;
        }
    }
    
    /**
     * Shows a loading dialog and requests configuration for the current uid; the reply goes to
     * RechargeRefreshCallback, which is given this activity.
     */
    private void loadGoods(){
        progressDialog = DeviceInfoUtil.createLoadingDialog(this, getString(R.string.loading_goods_info));
        progressDialog.show();
        
        ConfProtocol protocol = new ConfProtocol(UserPrefs.getUid(this), new RechargeRefreshCallback(this));
        protocol.send();
    }

    private EditText accountInput;
}
