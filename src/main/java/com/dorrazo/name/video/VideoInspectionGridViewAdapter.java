/*
 * Adapts a list of VideoImageEntity to grid cells: the count, items and ids come straight from the
 * list, and getView fills one cell from the entity at that position. The constructor keeps the
 * list reference, so later changes to that list show once notifyDataSetChanged is called on this
 * adapter.
 */
package com.dorrazo.name.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrazo.name.R;

import java.util.List;

/**
 * The details screen's grid of a record's items: each cell shows the item's name, highlighted while
 * its video plays, and for the inspector a mark on the items that need rectification.
 */
public class VideoInspectionGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<VideoImageEntity> imgList;
    /**
     * When true, the rectification mark stays hidden whatever the entity says.
     */
    private boolean isGovernment;

    public VideoInspectionGridViewAdapter(Context context, List<VideoImageEntity> imgList, boolean isGovernment) {
        this.context = context;
        this.imgList = imgList;
        this.isGovernment = isGovernment;
    }

    @Override
    public int getCount() {
        return imgList.size();
    }

    @Override
    public Object getItem(int position) {
        return imgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when the grid offers none to recycle; passing parent with
        // false gives it layout params without attaching it here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_inspection_grid, parent, false);
        }
        TextView tvName = convertView.findViewById(R.id.tv_name);
        TextView tvState = convertView.findViewById(R.id.tv_state);
        VideoImageEntity videoImageEntity = imgList.get(position);
        tvName.setText(videoImageEntity.getName());
        // Recycled cells keep the colors of the item they showed before, so both branches set the
        // text color and the background.
        if (videoImageEntity.isPlay()) {
            tvName.setTextColor(context.getResources().getColor(R.color.color_3684FD));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_EBF2FF));
        } else {
            tvName.setTextColor(context.getResources().getColor(R.color.color_999999));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        tvState.setVisibility(!isGovernment && videoImageEntity.isNeedRectification() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
