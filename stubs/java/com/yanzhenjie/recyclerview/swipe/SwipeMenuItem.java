// Stand-in for the swipe-menu RecyclerView's SwipeMenuItem: one button of a row's menu.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;

/**
 * Keeps only text, colours, text size, width and height, with no image setter as the library's
 * item has.
 */
public class SwipeMenuItem {
    final Context context;
    String text;
    int backgroundColor;
    int textColor;
    int textSize;
    int width;
    int height;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    public SwipeMenuItem setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public SwipeMenuItem setTextSize(int size) {
        this.textSize = size;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }
}
