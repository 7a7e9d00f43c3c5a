/*
 * Stand-in for libkerecogjni, the speech recognizer behind NativeRecogLib (see the README).
 * It is not the real recognizer. LoadDB reads the word templates (SR/WORD.pcm, 16-bit
 * little-endian mono 22050 Hz); an utterance is written in by the recorder, DialDeviceProc tells
 * whether speech was heard and ended, and DialOnlineEnd names the nearest template by frame
 * energy and zero-crossing tracks compared with dynamic time warping.
 */
#include <jni.h>
#include <dirent.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_MelbeTix_NativeRecogLib_##name

#define FRAME 220            /* 10 ms at 22050 Hz */
#define SPEECH_RMS 400.0     /* a frame louder than this is speech */
#define SPEECH_MIN 5         /* frames of speech before an utterance counts as heard */
#define SILENCE_END 50       /* frames of silence after speech that end it (0.5 s) */
#define NEAR 1.1             /* words within this factor of the best distance are named too */

typedef struct { float e, z; } Feature;
typedef struct { char word[256]; Feature *f; int n; } Template;

static Template *words;
static int nwords;
static short *utt;
static int uttLen, uttCap, framesDone, speechFrames, silenceRun;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static double rms(const short *s)
{
    double sum = 0;
    for (int i = 0; i < FRAME; i++) sum += (double)s[i] * s[i];
    return sqrt(sum / FRAME);
}

/* Energy (dB below the loudest frame) and zero-crossing rate of the frames from the first to the
 * last speech frame. */
static Feature *features(const short *s, int len, int *n)
{
    int frames = len / FRAME, first = -1, last = -1;
    double top = 0;
    for (int k = 0; k < frames; k++) {
        double r = rms(s + k * FRAME);
        if (r > SPEECH_RMS) { if (first < 0) first = k; last = k; }
        if (r > top) top = r;
    }
    *n = first < 0 ? 0 : last - first + 1;
    Feature *f = malloc(sizeof(Feature) * (*n + 1));
    for (int k = 0; k < *n; k++) {
        const short *p = s + (first + k) * FRAME;
        double db = 20 * log10((rms(p) + 1) / (top + 1));
        int zc = 0;
        for (int i = 1; i < FRAME; i++) zc += (p[i - 1] < 0) != (p[i] < 0);
        f[k].e = (float)(db < -50 ? -5 : db / 10);
        f[k].z = (float)zc * 10 / FRAME;
    }
    return f;
}

/* Dynamic time warping distance per step of the path. */
static double dtw(const Feature *a, int n, const Feature *b, int m)
{
    double *d = malloc(sizeof(double) * (n + 1) * (m + 1));
    for (int i = 0; i <= n; i++) for (int j = 0; j <= m; j++) d[i * (m + 1) + j] = INFINITY;
    d[0] = 0;
    for (int i = 1; i <= n; i++)
        for (int j = 1; j <= m; j++) {
            double c = fabs(a[i - 1].e - b[j - 1].e) + fabs(a[i - 1].z - b[j - 1].z);
            double best = d[(i - 1) * (m + 1) + j - 1];
            if (d[(i - 1) * (m + 1) + j] < best) best = d[(i - 1) * (m + 1) + j];
            if (d[i * (m + 1) + j - 1] < best) best = d[i * (m + 1) + j - 1];
            d[i * (m + 1) + j] = c + best;
        }
    double r = d[n * (m + 1) + m] / (n + m);
    free(d);
    return r;
}

FN(jint, LoadDB)(JNIEnv *env, jclass c, jstring folder)
{
    const char *dir = (*env)->GetStringUTFChars(env, folder, NULL);
    DIR *d = opendir(dir);
    struct dirent *ent;
    while (d && (ent = readdir(d))) {
        size_t len = strlen(ent->d_name);
        if (len < 5 || len > 250 || strcmp(ent->d_name + len - 4, ".pcm")) continue;
        char path[1400];
        snprintf(path, sizeof path, "%s/%s", dir, ent->d_name);
        FILE *f = fopen(path, "rb");
        if (!f) continue;
        fseek(f, 0, SEEK_END); long bytes = ftell(f); fseek(f, 0, SEEK_SET);
        short *s = malloc(bytes + 2);
        int n = (int)(fread(s, 1, bytes, f) / 2);
        fclose(f);
        words = realloc(words, sizeof(Template) * (nwords + 1));
        Template *t = &words[nwords++];
        memcpy(t->word, ent->d_name, len - 4); t->word[len - 4] = 0;
        t->f = features(s, n, &t->n);
        free(s);
    }
    if (d) closedir(d);
    (*env)->ReleaseStringUTFChars(env, folder, dir);
    return nwords;
}

FN(jint, FreeDB)(JNIEnv *env, jclass c)
{
    for (int i = 0; i < nwords; i++) free(words[i].f);
    free(words); words = NULL; nwords = 0;
    return 0;
}

FN(jint, DialOnlineInit)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    uttLen = framesDone = speechFrames = silenceRun = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

FN(jint, DialDeviceWrite)(JNIEnv *env, jclass c, jshortArray buf, jint count)
{
    if (count <= 0) return 0;
    pthread_mutex_lock(&lock);
    if (uttLen + count > uttCap) { uttCap = (uttLen + count) * 2; utt = realloc(utt, sizeof(short) * uttCap); }
    (*env)->GetShortArrayRegion(env, buf, 0, count, utt + uttLen);
    uttLen += count;
    pthread_mutex_unlock(&lock);
    return 0;
}

/* 5 while no speech was heard, 1 during speech, 3 once speech is followed by silence. */
FN(jint, DialDeviceProc)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    for (; (framesDone + 1) * FRAME <= uttLen; framesDone++) {
        if (rms(utt + framesDone * FRAME) > SPEECH_RMS) { speechFrames++; silenceRun = 0; }
        else silenceRun++;
    }
    int r = speechFrames < SPEECH_MIN ? 5 : silenceRun >= SILENCE_END ? 3 : 1;
    pthread_mutex_unlock(&lock);
    return r;
}

/* The nearest word, with the near ones joined by "_"; null when no speech was heard. */
FN(jstring, DialOnlineEnd)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    int n = 0;
    Feature *f = speechFrames >= SPEECH_MIN ? features(utt, uttLen, &n) : NULL;
    pthread_mutex_unlock(&lock);
    if (!n || !nwords) { free(f); return NULL; }
    double *dist = malloc(sizeof(double) * nwords), best = INFINITY;
    for (int i = 0; i < nwords; i++) {
        dist[i] = words[i].n ? dtw(f, n, words[i].f, words[i].n) : INFINITY;
        if (dist[i] < best) best = dist[i];
    }
    char result[4096] = "";
    for (int i = 0; i < nwords; i++) {
        if (dist[i] > best * NEAR || strlen(result) + strlen(words[i].word) + 2 > sizeof result) continue;
        if (result[0]) strcat(result, "_");
        strcat(result, words[i].word);
    }
    free(dist); free(f);
    return (*env)->NewStringUTF(env, result);
}

FN(jint, DialOnlineFree)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    free(utt); utt = NULL; uttLen = uttCap = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}
