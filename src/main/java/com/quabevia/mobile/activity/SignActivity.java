/*
 * Displays details of the certificate that signed this app. The first package signature is parsed
 * as X.509, and its algorithm, public key, serial number and subject are shown in text views along
 * with a hash from DeviceInfoUtil. A secret field and a marks layout are looked up for later use,
 * and the open button gets a SignClickListener built from this activity.
 */
package com.quabevia.mobile.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.util.DeviceInfoUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        setupTitleBar("签名信息", R.drawable.ic_back, 0, this);

        showAppSignature();
        secretEdit = (EditText) findViewById(R.id.secret);
        marksView = (LinearLayout)findViewById(R.id.marks_view);
        
        findViewById(R.id.open).setOnClickListener(new SignClickListener(this));
    }
    EditText secretEdit;
    LinearLayout marksView;
    
    
    
    /**
     * 显示签名信息
     *
     */
    private void showAppSignature() {
        try {
            // 读取签名
           PackageInfo packageInfo = getPackageManager().getPackageInfo(
                   getPackageName(), PackageManager.GET_SIGNATURES);
               // Only the first signature is used; if the array is empty, the exception is
               // swallowed below and the fields stay blank.
               Signature sig = packageInfo.signatures[0];
               System.out.println("---packageInfo.signatures[0].toCharsString()---" + sig.toCharsString());
             showCertificate(sig.toByteArray());
         } catch (Exception e) { 
               // 忽略
         }
    }

    /**
     * Parses the raw certificate bytes with the X.509 CertificateFactory. Only
     * CertificateException is caught here; other runtime exceptions reach the catch in
     * showAppSignature.
     */
    private void showCertificate(byte[] cert) {
        try {
            // 读取证书并初始化 
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The serial number is shown as a decimal BigInteger string, and the public key
            // through its own toString.
            X509Certificate X509cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(cert));
            // 公钥 
            String pulicKey = X509cert.getPublicKey().toString();
            // 证书序列号 
            String serialNumber = X509cert.getSerialNumber().toString();
            ((TextView)findViewById(R.id.signname)).setText(X509cert.getSigAlgName());
            ((TextView)findViewById(R.id.pubKey)).setText(pulicKey);
            ((TextView)findViewById(R.id.sign_number)).setText(serialNumber);
            ((TextView)findViewById(R.id.subjectDN)).setText(X509cert.getSubjectDN().toString());
            ((TextView)findViewById(R.id.signcode)).setText(DeviceInfoUtil.getAppSignatureHash(this) + "");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the title-bar back button is handled here; the open button has its own listener.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_title_left:
                finish();
                break;
        }
    }
}
