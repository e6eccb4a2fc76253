/*
 * Holds an OAuth login's type, uid, openId and refresh token, and turns them into pipe-separated
 * text. toString writes the type's ordinal, uid, openId, the token's full text and version 1, the
 * field order that clientFactory reads back from an already split array. toSimpleString writes the
 * type's own string form and only the token's length, so its output is not in the form
 * clientFactory reads.
 */
package com.tencent.wns.client.login.data;

import ralraro.log.Logger;

import com.tencent.wns.client.login.inte.WnsLoginService;

public abstract class OAuthInfo {
    public static final String TAG = "OAuthInfo";
    public static final int VERSION = 1;
    public String openId;
    public OAuthToken refToken;
    public String uid;
    public WnsLoginService.OauthType loginType;

    public OAuthInfo(WnsLoginService.OauthType oauthType) {
        this.loginType = oauthType;
    }

    public static OAuthInfo clientFactory(String[] strArr) {
        OAuthInfo oAuthInfo = null;
        if (strArr != null) {
            // The last element is the version, so extra middle fields do not shift it; only
            // version 1 goes on, and anything else returns null.
            String versionStr = strArr[strArr.length - 1];
            int parseInt = -1;
            try {
                parseInt = Integer.parseInt(versionStr);
            } catch (NumberFormatException e) {
                // not a version number; stays -1
            }
            if (parseInt != -1 && parseInt == 1) {
                try {
                    // Needs at least four elements and a numeric ordinal first; a shorter array or
                    // a bad number is caught below and yields null. For example
                    // {"2","u","o","t#100#50","1"} gives ordinal 2, uid u, openId o and a token
                    // parsed from t#100#50.
                    ConcreteOAuthInfo concreteOAuthInfo = new ConcreteOAuthInfo(WnsLoginService.OauthType.fromOrdinal(Integer.parseInt(strArr[0].trim())));
                    concreteOAuthInfo.uid = strArr[1].trim();
                    concreteOAuthInfo.openId = strArr[2].trim();
                    concreteOAuthInfo.refToken = new OAuthToken(strArr[3].trim());
                    oAuthInfo = concreteOAuthInfo;
                } catch (Exception e) {
                    Logger.error(TAG, "clientFactory failed", e);
                }
            }
        }
        return oAuthInfo;
    }

    public WnsLoginService.OauthType getLoginType() {
        return this.loginType;
    }

    public String getOpenId() {
        return this.openId;
    }

    public OAuthToken getRefToken() {
        return this.refToken;
    }

    public String getUid() {
        return this.uid;
    }

    public void setLoginType(WnsLoginService.OauthType oauthType) {
        this.loginType = oauthType;
    }

    public void setOpenId(String str) {
        this.openId = str;
    }

    public void setRefToken(OAuthToken oAuthToken) {
        this.refToken = oAuthToken;
    }

    public void setUid(String str) {
        this.uid = str;
    }

    public String toSimpleString() {
        // A null token is written as an empty field, so the field count stays the same.
        return this.loginType + "|" + this.uid + "|" + this.openId + "|" + (this.refToken == null ? "" : this.refToken.toSimpleString()) + "|" + 1;
    }

    @Override
    public String toString() {
        return this.loginType.ordinal() + "|" + this.uid + "|" + this.openId + "|" + (this.refToken == null ? "" : this.refToken.toString()) + "|" + 1;
    }
}
