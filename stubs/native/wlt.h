/* Stand-in for the readers' native WLT photo decoder (see wlt.c). */
#ifndef WLT_H
#define WLT_H

#define WLT_SIZE 1024
#define PHOTO_WIDTH 102
#define PHOTO_HEIGHT 126

/* Fills rgb (PHOTO_WIDTH * PHOTO_HEIGHT * 3 bytes, R G B, top row first) from the WLT bytes.
   Returns 1, or -1 when there are fewer than WLT_SIZE bytes. */
int wlt_to_rgb(const unsigned char *wlt, int len, unsigned char *rgb);

#endif
