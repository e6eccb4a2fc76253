/*
 * Static push token and bound uid, shared by every servant in the process.
 */
package ralraro.biz;

public class SessionInfo {

    public static String pushToken = "";
    public static String boundUid = "";
}
