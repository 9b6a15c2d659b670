/*
 * Stand-in for the ffmpeg build of the ijk player library, which implements
 * FFmpegApi.av_base64_encode natively and cannot be had here. This JNI function hands the work to
 * the system's libavutil (Debian package libavutil-dev).
 */
#include <jni.h>
#include <stdlib.h>
#include <libavutil/base64.h>

JNIEXPORT jstring JNICALL
Java_com_selvalio_uvod_internal_ffmpeg_FFmpegApi_av_1base64_1encode(JNIEnv *env, jclass clazz, jbyteArray in)
{
    jsize size = (*env)->GetArrayLength(env, in);
    jbyte *bytes = (*env)->GetByteArrayElements(env, in, NULL);
    int out_size = AV_BASE64_SIZE(size);
    char *out = malloc(out_size);
    jstring result = NULL;

    if (bytes != NULL && out != NULL && av_base64_encode(out, out_size, (const uint8_t *) bytes, size) != NULL)
        result = (*env)->NewStringUTF(env, out);
    free(out);
    if (bytes != NULL)
        (*env)->ReleaseByteArrayElements(env, in, bytes, JNI_ABORT);
    return result;
}
