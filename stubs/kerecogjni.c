/*
 * Stand-in for libkerecogjni, the speech recognizer behind NativeRecogLib (see shared/engine.md).
 * It is not the real recognizer. This part holds the word templates' folder: LoadDB and FreeDB.
 */
#include <jni.h>
#include <string.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_MelbeTix_NativeRecogLib_##name

static char dbFolder[1024];
static int dbLoaded;

FN(jint, LoadDB)(JNIEnv *env, jclass c, jstring folder)
{
    const char *s = (*env)->GetStringUTFChars(env, folder, NULL);
    strncpy(dbFolder, s, sizeof dbFolder - 1);
    (*env)->ReleaseStringUTFChars(env, folder, s);
    dbLoaded = 1;
    return 0;
}

FN(jint, FreeDB)(JNIEnv *env, jclass c)
{
    dbLoaded = 0;
    dbFolder[0] = 0;
    return 0;
}
