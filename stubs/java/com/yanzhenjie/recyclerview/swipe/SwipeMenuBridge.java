// Stand-in for the swipe-menu RecyclerView's SwipeMenuBridge: which menu button of which row was
// clicked, and a way to close that row's menu.
package com.yanzhenjie.recyclerview.swipe;

public class SwipeMenuBridge {
    private final int direction;
    private final int adapterPosition;
    private final int position;
    private final Runnable closer;

    SwipeMenuBridge(int direction, int adapterPosition, int position, Runnable closer) {
        this.direction = direction;
        this.adapterPosition = adapterPosition;
        this.position = position;
        this.closer = closer;
    }

    public void closeMenu() {
        closer.run();
    }

    public int getDirection() {
        return direction;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public int getPosition() {
        return position;
    }
}
