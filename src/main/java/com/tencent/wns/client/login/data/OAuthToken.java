/*
 * Holds an OAuth token with its creation time and time to live, both in milliseconds compared
 * against System.currentTimeMillis, and converts to and from token#createTime#ttl text.
 */
package com.tencent.wns.client.login.data;

import ralraro.log.Logger;

public class OAuthToken implements Cloneable {
    public long createTime;
    public transient long expireTime;
    public String token;
    public long ttl;

    public OAuthToken(String str) {
        // Only exactly three parts are used; otherwise, including an empty string or a token that
        // itself holds #, the fields keep their defaults of null and 0.
        String[] split = str.split("#");
        if (split.length == 3) {
            this.token = split[0];
            this.createTime = Long.parseLong(split[1]);
            this.ttl = Long.parseLong(split[2]);
        }
    }

    public OAuthToken(String token, long ttl) {
        this(token, ttl, System.currentTimeMillis());
    }

    public OAuthToken(String token, long ttl, long createTime) {
        this.token = token;
        this.ttl = ttl;
        this.createTime = createTime;
    }

    public boolean isExpired() {
        Logger.verbose("OAuthToken", "ttl=" + this.ttl + ",System.currentTimeMillis()=" + System.currentTimeMillis() + ", createTime=" + this.createTime + ",ttl=" + this.ttl);
        // Expired once elapsed time reaches ttl: with createTime 1000 and ttl 500 it counts as
        // expired from time 1500 on.
        return System.currentTimeMillis() - this.createTime >= this.ttl;
    }

    public boolean isExpired(long maxAge) {
        return System.currentTimeMillis() - this.createTime >= maxAge;
    }

    public String toSimpleString() {
        // Writes the token's length instead of the token, or 0 when it is null.
        return (this.token == null ? "0" : Integer.valueOf(this.token.length())) + "#" + this.createTime + "#" + this.ttl;
    }

    @Override
    public String toString() {
        return this.token + "#" + this.createTime + "#" + this.ttl;
    }
}
