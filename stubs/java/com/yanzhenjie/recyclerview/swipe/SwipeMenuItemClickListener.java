// Stand-in for the swipe-menu RecyclerView's SwipeMenuItemClickListener.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuItemClickListener {
    void onItemClick(SwipeMenuBridge menuBridge);
}
