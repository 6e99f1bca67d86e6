/*
 * Stand-in for the game engine (the C++ library "game" the game loads through JNI).
 * Every native method the Java side declares prints one line "ENGINE <method> <args...>" to
 * stdout and appends it to the file named by ENGINE_STUB_LOG, when set.
 * Grant and confirm answer true, preflight and apply 0; nativeGetUserData answers the bytes last
 * handed over by JavaCallJni("OnReloadUseData", ...), else a small fixed save.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jbyte *save = NULL;
static jsize saveLen = 0;
static const char fixedSave[] = "SAVE v1 level=1 coins=0";

static void logLine(const char *fmt, ...)
{
    char line[8192];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    pthread_mutex_lock(&lock);
    printf("ENGINE %s\n", line);
    fflush(stdout);
    const char *path = getenv("ENGINE_STUB_LOG");
    FILE *f = path != NULL ? fopen(path, "a") : NULL;
    if (f != NULL) {
        fprintf(f, "ENGINE %s\n", line);
        fclose(f);
    }
    pthread_mutex_unlock(&lock);
}

/* UTF-8 of s, or "null"; release with endStr */
static const char *str(JNIEnv *env, jstring s)
{
    return s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void endStr(JNIEnv *env, jstring s, const char *c)
{
    if (s != NULL)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_engine_WDKernel_nativeInitBitmapDC(JNIEnv *env, jobject self,
        jint width, jint height, jbyteArray pixels)
{
    long nonZero = 0;
    if (pixels != NULL) {
        jsize n = (*env)->GetArrayLength(env, pixels);
        jbyte *p = (*env)->GetByteArrayElements(env, pixels, NULL);
        for (jsize i = 0; i < n; i++)
            if (p[i] != 0)
                nonZero++;
        (*env)->ReleaseByteArrayElements(env, pixels, p, JNI_ABORT);
    }
    logLine("nativeInitBitmapDC %d %d %ld", width, height, nonZero);
}

JNIEXPORT void JNICALL Java_com_engine_WDKernel_nativeSendEvent(JNIEnv *env, jobject self,
        jobject event)
{
    jstring text = NULL;
    if (event != NULL) {
        jclass c = (*env)->GetObjectClass(env, event);
        jmethodID toString = (*env)->GetMethodID(env, c, "toString", "()Ljava/lang/String;");
        text = (jstring) (*env)->CallObjectMethod(env, event, toString);
    }
    const char *t = str(env, text);
    logLine("nativeSendEvent %s", t);
    endStr(env, text, t);
}

JNIEXPORT jboolean JNICALL Java_com_engine_WDKernel_nativeGetStatus(JNIEnv *env, jobject self)
{
    logLine("nativeGetStatus");
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_engine_WDKernel_nativeGrantPurchase(JNIEnv *env, jobject self,
        jstring item, jstring purchaseToken)
{
    const char *i = str(env, item), *t = str(env, purchaseToken);
    logLine("nativeGrantPurchase %s %s", i, t);
    endStr(env, item, i);
    endStr(env, purchaseToken, t);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_engine_WDKernel_nativeConfirmPurchaseConsumed(JNIEnv *env,
        jobject self, jstring purchaseToken)
{
    const char *t = str(env, purchaseToken);
    logLine("nativeConfirmPurchaseConsumed %s", t);
    endStr(env, purchaseToken, t);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_engine_WDKernel_nativeOnAndroidEvent(JNIEnv *env, jclass cls,
        jstring json)
{
    const char *j = str(env, json);
    logLine("nativeOnAndroidEvent %s", j);
    endStr(env, json, j);
}

JNIEXPORT void JNICALL Java_com_engine_WDKernel_JavaCallJni(JNIEnv *env, jobject self,
        jstring api, jstring fmt, jbyteArray data)
{
    const char *a = str(env, api), *f = str(env, fmt);
    if (data == NULL) {
        logLine("JavaCallJni %s %s -", a, f);
    } else {
        jsize n = (*env)->GetArrayLength(env, data);
        logLine("JavaCallJni %s %s %d", a, f, (int) n);
        if (strcmp(a, "OnReloadUseData") == 0) {
            pthread_mutex_lock(&lock);
            free(save);
            save = malloc(n > 0 ? n : 1);
            saveLen = n;
            (*env)->GetByteArrayRegion(env, data, 0, n, save);
            pthread_mutex_unlock(&lock);
        }
    }
    endStr(env, api, a);
    endStr(env, fmt, f);
}

JNIEXPORT jbyteArray JNICALL Java_com_engine_GoogleCloud_nativeGetUserData(JNIEnv *env,
        jobject self)
{
    logLine("nativeGetUserData");
    pthread_mutex_lock(&lock);
    jbyteArray out;
    if (save != NULL) {
        out = (*env)->NewByteArray(env, saveLen);
        (*env)->SetByteArrayRegion(env, out, 0, saveLen, save);
    } else {
        out = (*env)->NewByteArray(env, sizeof fixedSave - 1);
        (*env)->SetByteArrayRegion(env, out, 0, sizeof fixedSave - 1, (const jbyte *) fixedSave);
    }
    pthread_mutex_unlock(&lock);
    return out;
}

JNIEXPORT jint JNICALL Java_com_garvivik_redemption_NativeBridge_nativePreflight(JNIEnv *env,
        jclass cls, jstring code)
{
    const char *c = str(env, code);
    logLine("nativePreflight %s", c);
    endStr(env, code, c);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_garvivik_redemption_NativeBridge_nativeApply(JNIEnv *env,
        jclass cls, jstring code, jstring responseBody)
{
    const char *c = str(env, code), *b = str(env, responseBody);
    logLine("nativeApply %s %s", c, b);
    endStr(env, code, c);
    endStr(env, responseBody, b);
    return 0;
}
