// Stand-in for the swipe-menu RecyclerView's SwipeMenu: the items of one side of a row's menu.
package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final int direction;
    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu(int direction) {
        this.direction = direction;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
