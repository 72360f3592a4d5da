// Stand-in for the swipe-menu RecyclerView (com.yanzhenjie.recyclerview.swipe), on androidx's
// RecyclerView: each row gets the menus the creator gives it when the row is created; swiping a row
// left opens its right menu (right opens the left one), and a menu button calls the click listener.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps the given adapter so that each row is a horizontal layout of left menu, the adapter's item
 * view and right menu, with buttons built from what the creator fills in. A menu is shown or
 * hidden all at once by changing its visibility, and the item view shrinks by its weight to make
 * room.
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    private static final int LEFT_DIRECTION = 1;
    private static final int RIGHT_DIRECTION = -1;

    private SwipeMenuCreator mSwipeMenuCreator;
    private SwipeMenuItemClickListener mSwipeMenuItemClickListener;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        mSwipeMenuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        mSwipeMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * A row: the adapter's own item view between its left and right menus, which stay hidden until
     * the row is swiped.
     */
    private class MenuRow extends LinearLayout {
        private final LinearLayout left;
        private final LinearLayout right;
        private float downX, downY;

        MenuRow(Context context, View item) {
            super(context);
            setOrientation(HORIZONTAL);
            left = new LinearLayout(context);
            right = new LinearLayout(context);
            left.setVisibility(GONE);
            right.setVisibility(GONE);
            addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            ViewGroup.LayoutParams itemParams = item.getLayoutParams();
            addView(item, new LayoutParams(0, itemParams == null ? LayoutParams.WRAP_CONTENT : itemParams.height, 1));
            addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        void closeMenu() {
            left.setVisibility(GONE);
            right.setVisibility(GONE);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Any horizontal move past touch slop that is larger than the vertical move opens
                // or closes a whole menu at once, with no animation; the library's row instead
                // scrolls with the finger and settles open or shut when released.
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    LinearLayout menu = dx < 0 ? right : left;
                    LinearLayout other = dx < 0 ? left : right;
                    if (other.getVisibility() == VISIBLE) {
                        other.setVisibility(GONE);
                    } else if (menu.getChildCount() > 0) {
                        menu.setVisibility(VISIBLE);
                    }
                    return true;
                }
            }
            return super.onInterceptTouchEvent(ev);
        }
    }

    private class MenuHolder extends ViewHolder {
        final ViewHolder inner;

        MenuHolder(View row, ViewHolder inner) {
            super(row);
            this.inner = inner;
        }
    }

    private class MenuAdapter extends Adapter<MenuHolder> {
        private final Adapter adapter;
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };

        MenuAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            adapter.registerAdapterDataObserver(observer);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            adapter.unregisterAdapterDataObserver(observer);
        }

        @Override
        public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder inner = adapter.onCreateViewHolder(parent, viewType);
            MenuRow row = new MenuRow(parent.getContext(), inner.itemView);
            MenuHolder holder = new MenuHolder(row, inner);
            if (mSwipeMenuCreator != null) {
                SwipeMenu leftMenu = new SwipeMenu(LEFT_DIRECTION);
                SwipeMenu rightMenu = new SwipeMenu(RIGHT_DIRECTION);
                mSwipeMenuCreator.onCreateMenu(leftMenu, rightMenu, viewType);
                addButtons(row.left, leftMenu, row, holder);
                addButtons(row.right, rightMenu, row, holder);
            }
            return holder;
        }

        private void addButtons(LinearLayout menuView, SwipeMenu menu, MenuRow row, MenuHolder holder) {
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(item.context);
                button.setText(item.text);
                button.setGravity(Gravity.CENTER);
                button.setBackgroundColor(item.backgroundColor);
                button.setTextColor(item.textColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
                final int position = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSwipeMenuItemClickListener != null) {
                            mSwipeMenuItemClickListener.onItemClick(new SwipeMenuBridge(menu.direction,
                                    holder.getAdapterPosition(), position, row::closeMenu));
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, item.height));
            }
        }

        @Override
        public void onBindViewHolder(MenuHolder holder, int position) {
            ((MenuRow) holder.itemView).closeMenu();
            adapter.onBindViewHolder(holder.inner, position);
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }
    }
}
