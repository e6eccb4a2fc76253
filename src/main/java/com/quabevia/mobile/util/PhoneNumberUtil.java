/*
 * Parses and classifies phone number strings with regular expressions. normalizePhoneNumber strips
 * prefixes and separators, and getAreaCode, getNumberPrefix and getLocalPhoneNumber build on its
 * digits-only result. The validity checks accept "10089" in every category, and getCarrierName
 * looks a number up in carrier number lists stored in OtherPrefs.
 */
package com.quabevia.mobile.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.app.OtherPrefs;

/**
 * 电话号码工具类
 */
public class PhoneNumberUtil {
    /**
     * 格式化电话号码输出，按号码类型插入空格
     */
    public static String formatPhoneNumber(String phoneNumber) {
        if (null == phoneNumber) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder(phoneNumber);
            int length = phoneNumber.length();
            // Numbers of three characters or fewer, and numbers matching none of the prefixes,
            // come back unchanged. For example, "01012345678" becomes "010 12345678",
            // "07551234567" becomes "0755 1234567" and "13812345678" becomes "138 1234 5678".
            if (length > 3) {
                if (phoneNumber.substring(0, 2).matches("^0[1,2]$")) {
                    //首位为0的，第二位为1或2
                    phoneNumber = sb.insert(3, " ").toString();
                } else if (phoneNumber.substring(0, 2).matches("^0[3-9]$")) {
                    //首位为0的，第二位为3~9
                    phoneNumber = sb.insert(4, " ").toString();
                } else if (phoneNumber.substring(0, 2).matches("^1[3-8]$")) {
                    //首位为1的表示移动电话，插入规则由长度决定
                    if (length > 7) {
                        // The second insert index counts the space already added, so position 8
                        // falls after the seventh original digit.
                        phoneNumber = sb.insert(3, " ").insert(8, " ").toString();
                    } else {
                        phoneNumber = sb.insert(3, " ").toString();
                    }
                }
            }
        }
        return phoneNumber;
    }

    /**
     * 判断电话号码是否有效
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        // Besides the shared checks, this accepts 7 or 8 digits starting with 2–9 and no area
        // code. A null argument fails the first three tests and then throws NullPointerException
        // in the last matches call.
        return "10089".equals(phoneNumber)
                || isMobileNumber(phoneNumber)
                || isFixedLineNumber(phoneNumber)
                || phoneNumber.matches("[2-9]\\d{6,7}");//没有区号的7到8位电话号码
    }

    /**
     * 判断是否为手机号码
     */
    public static boolean isMobileNumber(String phoneNumber) {
        // Requires exactly 11 digits: 1, then 3, 4, 5, 7 or 8, then nine more.
        return "10089".equals(phoneNumber)
                || (!TextUtils.isEmpty(phoneNumber) && phoneNumber.matches("^1[34578]\\d{9}$"));    //以1开头的手机号码
    }

    /**
     * 判断是否为固定号码
     */
    public static boolean isFixedLineNumber(String phoneNumber) {
        // Accepts 10 to 12 digits: 0, a digit from 1 to 9, then 8 to 10 more.
        return "10089".equals(phoneNumber)
                || (!TextUtils.isEmpty(phoneNumber) && phoneNumber.matches("^0[1-9]\\d{8,10}"));    //以0开头的固定电话
    }

    /**
     * 规范化电话号码，去掉开头的86、12593、17951、+86等前缀及分隔符，对于以01开头的手机号码，去掉前缀0
     * 如果电话号码中有非数字字符，返回null
     *
     * @return 电话号码
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        if (null == phoneNumber) return null;
        // Order matters here. The leading 86 is cut before the 12593 and 17951 checks, and "%20"
        // is removed before a bare "%", which would otherwise leave "20" behind. For example, "+86
        // 138-1234-5678" keeps its "+" past the startsWith tests, then loses "+86", the dashes and
        // the spaces to give "13812345678".
        if (phoneNumber.startsWith("86")) {
            //去掉号码前缀86
            phoneNumber = phoneNumber.substring(2);
        }
        if (phoneNumber.startsWith("12593")) {
            //去掉号码前缀12593
            phoneNumber = phoneNumber.substring(5);
        }
        if (phoneNumber.startsWith("17951")) {
            //去掉号码前缀17951
            phoneNumber = phoneNumber.substring(5);
        }
        phoneNumber = phoneNumber.replace("+86", "");
        phoneNumber = phoneNumber.replace("tel:", "");  //去掉tel:前缀
        phoneNumber = phoneNumber.replaceAll("-", "");
        phoneNumber = phoneNumber.replaceAll(" ", "");
        phoneNumber = phoneNumber.replaceAll("%20", "");
        phoneNumber = phoneNumber.replaceAll("%", "");
        // Only a 0 in front of a 1[34578] mobile prefix is dropped, so "013812345678" becomes
        // "13812345678" while landline numbers keep their 0.
        if (phoneNumber.matches("^01[34578]\\d+")) {
            //去除01开头的移动手机号码前缀0
            phoneNumber = phoneNumber.substring(1);
        }
        // Anything left that is not all digits, including an empty string, yields null.
        if (phoneNumber.matches("\\d+"))
            return phoneNumber;
        return null;
    }

    /**
     * 获取区号
     */
    public static String getAreaCode(String phoneNumber) {
        String areaCode = null;
        phoneNumber = normalizePhoneNumber(phoneNumber);
        if (null == phoneNumber) return null;
        // A second digit of 0–2 means a two-digit code after the 0, so "01012345678" gives "10".
        // Otherwise three digits are taken, so "07551234567" gives "755". A three-digit input such
        // as "075", or a number not starting with 0, gives null.
        if (phoneNumber.matches("^0[0-9]{2,3}\\d*")) {
            //以0开头，表示固定电话
            if (phoneNumber.charAt(1) <= '2') {
                //区号由0开头的3位数字组成，第2位数字小于3
                areaCode = phoneNumber.substring(1, 3);
            } else if (phoneNumber.length() > 3) {
                //其余区号取0之后的3位数字
                areaCode = phoneNumber.substring(1, 4);
            }
        }
        return areaCode;
    }

    /**
     * 获取前缀
     *
     * @return 如果号码位数不足或者电话号码无效，返回null
     */
    public static String getNumberPrefix(String phoneNumber) {
        String numberPrefix = null;
        phoneNumber = normalizePhoneNumber(phoneNumber);
        if (null == phoneNumber) return null;
        // For example, "+8613812345678" normalizes to "13812345678" and yields "1381234". Numbers
        // of seven or more digits that match neither branch give null.
        if (phoneNumber.length() < 7) return null;
        else if (phoneNumber.matches("^1[34578]\\d+")) {
            //首位为1的表示移动电话，获取前7位数字
            numberPrefix = phoneNumber.substring(0, 7);
        } else if (phoneNumber.matches("^01[34578]\\d+")) {
            //首位为01的表示移动电话，获取0之后的7位数字
            numberPrefix = phoneNumber.substring(1, 8);
        }
        return numberPrefix;
    }

    /**
     * 转换为移动电话号码
     *
     * @return null表示不是移动电话号码
     */
    public static String toMobileNumber(String phoneNumber) {
        // Unlike getNumberPrefix, this does not normalize, so separators or a +86 prefix make it
        // return null. A 12-digit form with a leading 0 is trimmed to 11 digits.
        if (null == phoneNumber) return null;
        else if (phoneNumber.matches("^1[34578]\\d{9}$")) {
            return phoneNumber;
        } else if (phoneNumber.matches("^01[34578]\\d{9}$")) {
            return phoneNumber.substring(1);
        }
        return null;
    }

    /**
     * 获取本机的电话号码
     *
     * @return null表示不是移动电话号码
     */
    public static String getLocalPhoneNumber() {
        TelephonyManager tm = (TelephonyManager) AppConfigure.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // normalizePhoneNumber returns null for a null line number, and toMobileNumber passes that
        // null through, so an unavailable number ends as null.
        String phoneNumber = tm.getLine1Number();
        phoneNumber = normalizePhoneNumber(phoneNumber);
        phoneNumber = toMobileNumber(phoneNumber);
        if (null == phoneNumber) return null;
        return phoneNumber;
    }

    /**
     * 查找电话号码对应的运营商名称。
     */
    public static String getCarrierName(String phoneNumber) {
        String carrierName = "unknow";
        //获取各个运营商的号码分布
        String unicomNumbers = OtherPrefs.getUnicomNumbers(AppConfigure.getAppContext());
        String telecomNumbers = OtherPrefs.getTelecomNumbers(AppConfigure.getAppContext());
        String mobileNumbers = OtherPrefs.getMobileNumbers(AppConfigure.getAppContext());
        //判断电话号码属于哪一个运营商
        int index1 = unicomNumbers.indexOf(phoneNumber);
        int index2 = telecomNumbers.indexOf(phoneNumber);
        int index3 = mobileNumbers.indexOf(phoneNumber);
        if (index1 >= 0) {
            carrierName = "cu";
        } else if (index2 >= 0) {
            carrierName = "ct";
        } else if (index3 >= 0) {
            carrierName = "cmcc";
        }
        return carrierName;
    }
}
