/* Stand-in for lib_HS_100NMLin: RAW2BMP.HS_RAW2BMP, the WLT photo as 102x126 R G B bytes
   (which RAW2BMP.BGR2BMP then packs into a BMP file). The template argument is not used. */
#include <jni.h>
#include "wlt.h"

JNIEXPORT jint JNICALL Java_com_example_libdecodewlt_RAW2BMP_HS_1RAW2BMP(JNIEnv *env, jclass cls,
        jbyteArray wlt, jbyteArray raw, jint tmpl)
{
    jbyte *in, *out;
    jint ret;

    if (wlt == 0 || raw == 0
            || (*env)->GetArrayLength(env, raw) < PHOTO_WIDTH * PHOTO_HEIGHT * 3)
        return -1;
    in = (*env)->GetByteArrayElements(env, wlt, 0);
    out = (*env)->GetByteArrayElements(env, raw, 0);
    ret = wlt_to_rgb((unsigned char *) in, (*env)->GetArrayLength(env, wlt), (unsigned char *) out);
    (*env)->ReleaseByteArrayElements(env, raw, out, ret == 1 ? 0 : JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, wlt, in, JNI_ABORT);
    return ret;
}
