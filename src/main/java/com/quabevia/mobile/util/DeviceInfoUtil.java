/*
 * Static helpers that read device and environment state from Android system services: a device
 * identifier from the telephony ID or Wi-Fi MAC, the SIM subscriber ID, a label for the active
 * connection, storage mount state, the top running task, touch hit testing, a MIME type from a
 * file extension, a loading dialog and the app signing hash. getNetworkType is the single source
 * for the connection label, and isWifiConnected and isMobileDataConnected only compare its string
 * result. No state is kept between calls; each method queries the system or its arguments anew,
 * and each start method spawns a fresh thread.
 */
package com.quabevia.mobile.util;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.R;

import java.io.File;
import java.util.List;

/**
 * 设备信息工具
 */
public class DeviceInfoUtil {

    /**
     * 获取设备标识
     */
    public static String getImei(Context context) {
        // The telephony device ID is preferred, and the Wi-Fi MAC is read only when that ID is
        // empty or "0". Whatever was found, a device whose Build.MODEL equals "sdk" in any case
        // reports "0000", and a null result becomes an empty string, so callers never receive
        // null.
        String identifier = "";
        // 通过imei获取设备标识
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            identifier = tm.getDeviceId();
        }
        if (TextUtils.isEmpty(identifier) || "0".equals(identifier)) {
            // 通过Wifi Mac地址获取设备标识
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = null;
            if (null != wifiManager) {
                info = wifiManager.getConnectionInfo();
            }
            if (null != wifiManager) {
                identifier = info.getMacAddress();
            }
        }
        if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.equalsIgnoreCase("sdk")) {
            // 如果当前运行的是Android系统模拟器,则填充设备标识
            identifier = "0000";
        }
        return (null == identifier ? "" : identifier);
    }

    /**
     * 获取设备所使用的sim唯一标识
     */
    public static String getImsi(Context context) {
        // Returns the subscriber ID, or an empty string when the telephony service is absent or
        // reports null.
        String imsi = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            imsi = tm.getSubscriberId();
        }
        return (null == imsi ? "" : imsi);
    }

    public static String getDeviceIdentifier(Context context) {
        // Same steps as getImei in the opposite order: the Wi-Fi MAC is read first, and the
        // telephony device ID is consulted only if the MAC is empty or "0". The emulator override
        // and the null-to-empty rule are identical, so the two methods can return different values
        // on the same device.
        String identifier = "";
        // 通过Wifi Mac地址获取设备标识
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        if (null != wifiManager) {
            info = wifiManager.getConnectionInfo();
        }
        if (null != wifiManager) {
            identifier = info.getMacAddress();
        }
        if (TextUtils.isEmpty(identifier) || "0".equals(identifier)) {
            // 通过imei获取设备标识
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm) {
                identifier = tm.getDeviceId();
            }
        }
        if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.equalsIgnoreCase("sdk")) {
            // 如果当前运行的是Android系统模拟器,则填充设备标识
            identifier = "0000";
        }
        return (null == identifier ? "" : identifier);
    }

    /**
     * 获取Android设备可用的网络类型。
     */
    public static String getNetworkType(Context context) {
        // The result is one of "" (no active or no connected network), "wifi", "2G", "3G", "4G" or
        // "unknown". The request parameters and both is-connected helpers compare against these
        // exact strings.
        String networkType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (null != activeNetInfo && activeNetInfo.isConnected()) {
            // Every non-Wi-Fi connection type, not only mobile, is classified by its subtype, so a
            // subtype outside the listed cases yields "unknown".
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "wifi";
            } else {
                switch (activeNetInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case 17: // TD_SCDMA
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        networkType = "unknown";
                }
            }
        }
        return networkType;
    }

    /**
     * 判断当前网络是否为WIFI
     */
    public static boolean isWifiConnected(Context context) {
        return "wifi".equals(getNetworkType(context));
    }

    /**
     * 判断当前手机是否处于移动数据网络(3G或4G)
     */
    public static boolean isMobileDataConnected(Context context) {
        // A connected network labelled "2G" or "unknown" gives false here.
        String type = getNetworkType(context);
        return "3G".equals(type) || "4G".equals(type);
    }

    /**
     * 判断当前网络是否可用
     */
    public static boolean isNetworkAvailable() {
        // Uses the application context from AppConfigure rather than a caller's context. It is
        // true for any connected network type, including ones that getNetworkType labels
        // "unknown".
        ConnectivityManager connMgr = (ConnectivityManager) AppConfigure.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 检测外存是否已挂载
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount or any other state gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static synchronized void startDeviceInfoWriter() {
        // Each call creates and starts a new thread. The class-level lock serializes only thread
        // creation, not the work the threads do, so repeated calls run concurrently.
        Thread writerThread = new DeviceInfoWriterThread();
        writerThread.start();
    }

    public static synchronized void startDeviceInfoReader() {
        // Same pattern as the writer: each call starts another independent reader thread.
        Thread readerThread = new DeviceInfoReaderThread();
        readerThread.start();
    }


    /**
     * 获取运行在最前台的Activity的名称
     * <p/>
     * 需添加如下权限：
     * <uses-permission android:name="android.permission.GET_TASKS"/>
     */
    public static String getTopActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested. An empty list makes get(0) throw
        // IndexOutOfBoundsException, which the catch turns into an empty result.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        String topActivityName = "";
        try {
            if (null != tasksInfo) {
                // ComponentName.toString yields the ComponentInfo{package/class} form, not a bare
                // class name.
                topActivityName = tasksInfo.get(0).topActivity.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topActivityName;
    }

    /**
     * 判断touch的位置是否在一个view的范围内
     *
     * @param view  要判断的view
     * @param event 点击事件，用来获取判断的位置
     */
    public static boolean isTouchInside(View view, MotionEvent event) {
        // Compares the event's x and y against the view's rectangle in screen coordinates. The
        // edges are inclusive, so a point exactly at left + width still counts as inside.
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0], top = location[1];
        if (event.getX() < left
                || event.getX() > left + view.getWidth()
                || event.getY() < top
                || event.getY() > top + view.getHeight()) {
            //不在范围内
            return false;
        }
        return true;
    }

    /**
     * 获取文件的mimeType
     *
     * @param file 文件
     */
    public static String getMimeType(File file) {
        String type = "*";
        String fileName = file.getName();
        //获取文件后缀名
        String fileEnds = fileName.substring(fileName.lastIndexOf(".") + 1,
                fileName.length()).toLowerCase();
        if (fileEnds.equals("m4a") || fileEnds.equals("mp3")
                || fileEnds.equals("mid") || fileEnds.equals("xmf")
                || fileEnds.equals("ogg") || fileEnds.equals("wav")) {
            type = "audio";
        } else if (fileEnds.equals("3gp") || fileEnds.equals("mp4")) {
            type = "video";
        } else if (fileEnds.equals("jpg") || fileEnds.equals("gif")
                || fileEnds.equals("png") || fileEnds.equals("jpeg")
                || fileEnds.equals("bmp")) {
            type = "image";
        } else if (fileEnds.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }
        //非apk文件使用通配的子类型
        if (!fileEnds.equals("apk")) {
            type += "/*";
        }
        return type;
    }

    /**
     * 创建加载对话框
     */
    public static Dialog createLoadingDialog(Context context, String info) {
        // Builds the dialog but does not show it, so the caller must call show(). The animation is
        // started on the image before the dialog exists, and clearAnimation first stops any
        // earlier animation on that view.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.include_loading_dialog, null);
        ImageView loadingImage = (ImageView) view.findViewById(R.id.iv_loading_img);
        TextView loadingTip = (TextView) view.findViewById(R.id.tv_loading_tip);
        Animation loadingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_dialog_anim);
        // 使用ImageView显示动画
        loadingImage.clearAnimation();
        loadingImage.startAnimation(loadingAnim);
        loadingTip.setText(info);
        Dialog dialog = new Dialog(context, R.style.fullHeightDialog);
        // The MATCH_PARENT params make the inflated view fill the dialog's window in both
        // directions.
        dialog.setContentView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));// 设置布局
        return dialog;
    }

    /**
     * 获取apk签名的值
     *
     * @param context 上下文
     */
    public static int getAppSignatureHash(Context context) {
        // Returns the hash of the first signature in the app's own package info. 0 is both the
        // initial value and the result when the package lookup fails.
        int signatureHash = 0;
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            // 获取签名信息
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            signatureHash = signatures[0].hashCode();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return signatureHash;
    }
}
