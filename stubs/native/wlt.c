/* Stand-in for the readers' native WLT photo decoder (lib_HS_idcard). Not the card's own
   codec: it spreads the WLT bytes over a 102x126 picture, so that a photo comes out of every
   whole WLT block. */
#include "wlt.h"

int wlt_to_rgb(const unsigned char *wlt, int len, unsigned char *rgb)
{
    int x, y;

    if (wlt == 0 || len < WLT_SIZE)
        return -1;
    for (y = 0; y < PHOTO_HEIGHT; y++) {
        for (x = 0; x < PHOTO_WIDTH; x++) {
            int i = y * PHOTO_WIDTH + x;
            unsigned char v = wlt[i % WLT_SIZE];
            rgb[i * 3] = v;
            rgb[i * 3 + 1] = (unsigned char) (v + y);
            rgb[i * 3 + 2] = (unsigned char) (v + x);
        }
    }
    return 1;
}
