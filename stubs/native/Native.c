/*
 * Stand-in for libNative, the app's licence and credit check, which is not served: it always
 * refuses, granting no points and reading 0 points.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_obnerio_autostamperfulln_google_Native_mSetContext(JNIEnv *env, jobject self, jobject context, jobject verifier)
{
    return (*env)->NewStringUTF(env, "refused");
}

JNIEXPORT jint JNICALL
Java_com_obnerio_autostamperfulln_google_Native_mGetContext(JNIEnv *env, jobject self, jobject context, jobject check1,
                                                            jint check2, jint check3, jint check4, jint check5)
{
    return 0;
}
