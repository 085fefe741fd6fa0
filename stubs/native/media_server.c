/*
 * Stand-in for the media server's native library, which the app's bridge
 * (com.obvotia.android.NativePlexMediaServer) loads. SetEnv sets a variable in the process
 * environment; Start, Stop and EnsureSectionsAreCorrect hand on to the Java stand-in server
 * standin.MediaServerStandIn. Start returns only after Stop, as the server's own run does.
 */
#include <jni.h>
#include <stdlib.h>

static jclass server_class(JNIEnv *env)
{
    return (*env)->FindClass(env, "standin/MediaServerStandIn");
}

JNIEXPORT void JNICALL
Java_com_obvotia_android_NativePlexMediaServer_SetEnv(JNIEnv *env, jclass cls, jstring key, jstring value)
{
    const char *name = (*env)->GetStringUTFChars(env, key, NULL);
    if (value == NULL) {
        unsetenv(name);
    } else {
        const char *text = (*env)->GetStringUTFChars(env, value, NULL);
        setenv(name, text, 1);
        (*env)->ReleaseStringUTFChars(env, value, text);
    }
    (*env)->ReleaseStringUTFChars(env, key, name);
}

JNIEXPORT jboolean JNICALL
Java_com_obvotia_android_NativePlexMediaServer_Start(JNIEnv *env, jclass cls, jobject context)
{
    jclass server = server_class(env);
    if (server == NULL) {
        return JNI_FALSE;
    }
    jmethodID start = (*env)->GetStaticMethodID(env, server, "start", "(Ljava/lang/String;)Z");
    /* The server keeps its logs where the app's environment step points it. */
    const char *log_dir = getenv("PLEX_MEDIA_SERVER_LOG_DIR");
    jstring log_arg = log_dir == NULL ? NULL : (*env)->NewStringUTF(env, log_dir);
    return (*env)->CallStaticBooleanMethod(env, server, start, log_arg);
}

JNIEXPORT jboolean JNICALL
Java_com_obvotia_android_NativePlexMediaServer_Stop(JNIEnv *env, jclass cls)
{
    jclass server = server_class(env);
    if (server == NULL) {
        return JNI_FALSE;
    }
    jmethodID stop = (*env)->GetStaticMethodID(env, server, "stop", "()Z");
    return (*env)->CallStaticBooleanMethod(env, server, stop);
}

JNIEXPORT void JNICALL
Java_com_obvotia_android_NativePlexMediaServer_EnsureSectionsAreCorrect(JNIEnv *env, jclass cls)
{
    jclass server = server_class(env);
    if (server == NULL) {
        return;
    }
    jmethodID ensure = (*env)->GetStaticMethodID(env, server, "ensureSectionsAreCorrect", "()V");
    (*env)->CallStaticVoidMethod(env, server, ensure);
}
