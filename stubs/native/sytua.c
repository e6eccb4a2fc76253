/*
 * Stand-in for libsytua.so, the SIP stack library that the app downloads from the API's "sip_lib"
 * address (app/LibDownloader) and loads with System.load (app/SipManager.loadSo). The API stand-in
 * serves this file (target/native/libsytua.so). It holds no SIP stack: the Java stand-in
 * org.sytsip.sytsua.sytsua does the work and only asks this library, through sytUaLibVersion,
 * whether it was loaded.
 */
#include <jni.h>

/*
 * SipManager.loadSo loads the file only when it is larger than 1 024 000 bytes (the size of the
 * real stack). This block of constant data gives the stand-in that size.
 */
__attribute__((used)) static const unsigned char sytua_size_pad[1100 * 1024] = { 1 };

JNIEXPORT jint JNICALL Java_org_sytsip_sytsua_sytsua_sytUaLibVersion(JNIEnv *env, jclass cls)
{
	return 1;
}
