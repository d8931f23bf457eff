/*
 * Stand-in for the Cocos2d-x game's native library (libcocos2dcpp.so). The C++ game is not rebuilt:
 * each JNI entry point the Java side calls only writes one line to the app's log (tag cocos2dcpp).
 */
#include <jni.h>
#include <stdio.h>

static void log_line(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_jp_ixratra_escape_haikou_EscapeHaikou_setAppCInitialized(JNIEnv *env, jclass cls, jboolean flg) {
    log_line(env, flg ? "setAppCInitialized true" : "setAppCInitialized false");
}

JNIEXPORT void JNICALL Java_jp_ixratra_escape_haikou_EscapeHaikou_backPurchaseBuilder(JNIEnv *env, jclass cls) {
    log_line(env, "backPurchaseBuilder");
}

JNIEXPORT void JNICALL Java_jp_ixratra_escape_haikou_cocosExt_MetapsReceiver_GetRewardPoint(JNIEnv *env, jclass cls, jint point) {
    char text[32];
    snprintf(text, sizeof text, "GetRewardPoint %d", (int) point);
    log_line(env, text);
}
