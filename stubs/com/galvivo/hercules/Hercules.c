/*
 * Stand-in for the Hercules native security library (libHercules), which can't be had here:
 * the natives of ProviderHercules. It keeps the device id and the player id it is given.
 * Built by build/native.sh with the machine's gcc into target/native.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char *device_id;
static char *player_id;

static void keep(JNIEnv *env, jstring value, char **slot) {
    free(*slot);
    *slot = NULL;
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        *slot = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

static jstring give(JNIEnv *env, const char *value) {
    return value != NULL ? (*env)->NewStringUTF(env, value) : NULL;
}

JNIEXPORT void JNICALL Java_com_galvivo_hercules_ProviderHercules_nativeInitialize(JNIEnv *env, jclass cls) {
    /* Nothing to set up: the ids start empty. */
}

JNIEXPORT void JNICALL Java_com_galvivo_hercules_ProviderHercules_nativeSetDeviceId(JNIEnv *env, jclass cls, jstring id) {
    keep(env, id, &device_id);
}

JNIEXPORT void JNICALL Java_com_galvivo_hercules_ProviderHercules_nativeSetPlayerId(JNIEnv *env, jclass cls, jstring id) {
    keep(env, id, &player_id);
}

JNIEXPORT jstring JNICALL Java_com_galvivo_hercules_ProviderHercules_getDeviceId(JNIEnv *env, jclass cls) {
    return give(env, device_id);
}

JNIEXPORT jstring JNICALL Java_com_galvivo_hercules_ProviderHercules_getPlayerId(JNIEnv *env, jclass cls) {
    return give(env, player_id);
}
