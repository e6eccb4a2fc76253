/*
 * Stand-in for libdeyxJni, the app's native library that no source tree holds.
 * It answers com.quabevia.mobile.util.NativeHelper.getStr0/1/2 with the API base URL, the sign key
 * and the password key of the local settings: the Java system property, else the environment
 * variable, else the default that points at the API stand-in on 127.0.0.1. It holds and decodes
 * none of the app's own strings.
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *prop, const char *var, const char *def)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	if (sys != NULL) {
		jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
				"(Ljava/lang/String;)Ljava/lang/String;");
		jstring name = (*env)->NewStringUTF(env, prop);
		if (get != NULL && name != NULL) {
			jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, name);
			(*env)->DeleteLocalRef(env, name);
			if ((*env)->ExceptionCheck(env))
				(*env)->ExceptionClear(env);
			else if (value != NULL && (*env)->GetStringLength(env, value) > 0)
				return value;
		}
	}
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	const char *v = getenv(var);
	return (*env)->NewStringUTF(env, v != NULL && *v ? v : def);
}

/* API base URL */
JNIEXPORT jstring JNICALL Java_com_quabevia_mobile_util_NativeHelper_getStr0(JNIEnv *env, jclass cls)
{
	return setting(env, "deyx.api.url", "DEYX_API_URL", "http://127.0.0.1:18080/");
}

/* key that signs the requests (the "sign" header) */
JNIEXPORT jstring JNICALL Java_com_quabevia_mobile_util_NativeHelper_getStr1(JNIEnv *env, jclass cls)
{
	return setting(env, "deyx.sign.key", "DEYX_SIGN_KEY", "local-sign-key");
}

/* key for the user's password */
JNIEXPORT jstring JNICALL Java_com_quabevia_mobile_util_NativeHelper_getStr2(JNIEnv *env, jclass cls)
{
	return setting(env, "deyx.pwd.key", "DEYX_PWD_KEY", "local-pwd-key");
}
