/*
 * Builds the common request parameters and the string to be signed from them. buildCommonParams
 * gathers app and device values from AndroidUtil and DeviceInfoUtil, and buildSignString turns any
 * parameter map into one sorted, concatenated string that ends with a secret key.
 */
package com.quabevia.mobile.util;

import android.content.Context;

import com.quabevia.framework.util.AndroidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用常用请求参数工具类
 */
public class RequestParamsUtil {
    /**
     * 获取通用的请求参数map
     */
    public static Map<String, String> buildCommonParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("bid", "yx1");
        params.put("cp", "Android");
        params.put("cv", AndroidUtil.getVersionName(context));
        params.put("pkgname", context.getPackageName());
        params.put("imei", DeviceInfoUtil.getImei(context));
        params.put("imsi", DeviceInfoUtil.getImsi(context));
        params.put("netmode", DeviceInfoUtil.getNetworkType(context));
        // The timestamp is in whole seconds since the epoch.
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    /**
     * 生成签名的串，将key=value按字典序排序后依次拼接，末尾追加secretKey
     */
    public static String buildSignString(Map<String, String> params, String secretKey) {
        if (null == params || params.isEmpty())
            return null;
        // Whole key=value strings are sorted, not keys alone, using String.compareTo. Because '='
        // sorts after digits, "a1=y" comes before "a=x". For example, {ts=5, cp=Android} with key
        // "k" gives "cp=Androidts=5k", with no separators.
        List<String> sortStringList = new ArrayList<String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sortStringList.add(entry.getKey() + "=" + entry.getValue());
        }
        Collections.sort(sortStringList, new StringComparator());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sortStringList.size(); i++) {
            sb.append(sortStringList.get(i));
        }
        sb.append(secretKey);
        return sb.toString();
    }
}
