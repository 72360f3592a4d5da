/* Stand-in for libdewlt-jni: DecodePhoto.dewlt, the WLT photo as a whole 102x126 24-bit BMP
   file (54-byte header, rows bottom-up, each padded to 4 bytes). Returns 1, or -1. */
#include <jni.h>
#include <string.h>
#include "wlt.h"

#define ROW_BYTES ((PHOTO_WIDTH * 3 + 3) / 4 * 4)
#define BMP_SIZE (54 + ROW_BYTES * PHOTO_HEIGHT)

static void put32(unsigned char *p, unsigned int v)
{
    p[0] = v & 0xff;
    p[1] = (v >> 8) & 0xff;
    p[2] = (v >> 16) & 0xff;
    p[3] = (v >> 24) & 0xff;
}

JNIEXPORT jint JNICALL Java_com_evtator_plsy_reader_sdk_dewlt_DecodePhoto_dewlt(JNIEnv *env, jclass cls,
        jbyteArray wlt, jbyteArray bmp)
{
    unsigned char rgb[PHOTO_WIDTH * PHOTO_HEIGHT * 3];
    unsigned char out[BMP_SIZE];
    jbyte *in;
    int ret, x, y;

    if (wlt == 0 || bmp == 0 || (*env)->GetArrayLength(env, bmp) < BMP_SIZE)
        return -1;
    in = (*env)->GetByteArrayElements(env, wlt, 0);
    ret = wlt_to_rgb((unsigned char *) in, (*env)->GetArrayLength(env, wlt), rgb);
    (*env)->ReleaseByteArrayElements(env, wlt, in, JNI_ABORT);
    if (ret != 1)
        return -1;

    memset(out, 0, sizeof(out));
    out[0] = 'B';
    out[1] = 'M';
    put32(out + 2, BMP_SIZE);
    put32(out + 10, 54);
    put32(out + 14, 40);
    put32(out + 18, PHOTO_WIDTH);
    put32(out + 22, PHOTO_HEIGHT);
    out[26] = 1;
    out[28] = 24;
    put32(out + 34, ROW_BYTES * PHOTO_HEIGHT);
    for (y = 0; y < PHOTO_HEIGHT; y++) {
        unsigned char *row = out + 54 + (PHOTO_HEIGHT - 1 - y) * ROW_BYTES;
        for (x = 0; x < PHOTO_WIDTH; x++) {
            const unsigned char *px = rgb + (y * PHOTO_WIDTH + x) * 3;
            row[x * 3] = px[2];
            row[x * 3 + 1] = px[1];
            row[x * 3 + 2] = px[0];
        }
    }
    (*env)->SetByteArrayRegion(env, bmp, 0, BMP_SIZE, (jbyte *) out);
    return 1;
}
