/*
 * Binds each record of the activity's list to a row: the thumbnail is loaded with Glide from the
 * record's image name, and the title, type label and source line depend on whether the record is
 * local (type -1), followed by the inspector, the time and a state badge. The list is the
 * activity's own, so its changes show once the activity notifies the adapter or builds a new one.
 * Tapping a row opens the details screen with the record passed as the Serializable extra "data".
 */
package com.dorrazo.name.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorrazo.name.R;
import com.dorrazo.name.bean.whale.AppUserInfo;
import com.dorrazo.name.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class VideoInspectionRecyclerViewAdapter extends RecyclerView.Adapter<VideoInspectionRecyclerViewAdapter.ViewHolder> {
    private String TAG = getClass().getSimpleName();
    /**
     * Held by reference to the activity's list, so the activity's inserts and removals are what
     * getItemCount and onBindViewHolder see.
     */
    private ArrayList<VideoInspectionListBean> data;
    private VideoInspectionListActivity activity;
    private AppUserInfo loginUser;

    public VideoInspectionRecyclerViewAdapter(VideoInspectionListActivity activity, ArrayList<VideoInspectionListBean> data) {
        this.activity = activity;
        this.data = data;
        // Read once at construction and used only for the local row's source line.
        loginUser = SharedPreferencesUtil.getAppUserInfo(activity);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_inspection_recycler, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoInspectionListBean videoInspectionListBean = data.get(position);
        // The record's image name is appended to a fixed base address of the image service.
        Glide.with(activity).load("https://service.example:99/carp/file/k/q/hbase/open/image/" + videoInspectionListBean.getVideoImage()).into(holder.ivHead);
        switch (videoInspectionListBean.getType()) {
            case -1://本地
                // A local row has no id, so its title is the current time in milliseconds when it
                // is bound, and it changes each time the row is bound again.
                holder.tvTitle.setText("" + System.currentTimeMillis());
                holder.tvType.setText("本地");
                holder.tvType.setTextColor(activity.getResources().getColor(R.color.color_F44242));
                // The source of a local row is the user's project name rather than a field of the
                // record.
                holder.tvContent.setText("排放源:" + loginUser.getProjectName());
                break;
            // Any type other than -1 is shown as uploaded, with the record id as the title.
            default:
                holder.tvTitle.setText(videoInspectionListBean.getId());
                holder.tvType.setText("已上传");
                holder.tvType.setTextColor(activity.getResources().getColor(R.color.color_4285F4));
                holder.tvContent.setText("排放源:" + videoInspectionListBean.getName());
                break;
        }
        holder.tvInspector.setText("巡检人:" + videoInspectionListBean.getCheckPeopleName());
        holder.tvTime.setText("时间：" + videoInspectionListBean.getCreateDate());
        // A null state, or a code other than "5120", "5130" and "5140", hides the badge but keeps
        // its space.
        if (videoInspectionListBean.getState() == null) {
            holder.tvState.setVisibility(View.INVISIBLE);
        } else {
            holder.tvState.setVisibility(View.VISIBLE);
            switch (videoInspectionListBean.getState()) {
                case "5120":
                    holder.tvState.setText("整改");
                    holder.tvState.setBackgroundResource(R.drawable.red_round_corner_btn_bg_shape);
                    break;
                case "5130":
                    holder.tvState.setText("审核");
                    holder.tvState.setBackgroundResource(R.drawable.orange_round_corner_btn_bg_shape);
                    break;
                case "5140":
                    holder.tvState.setText("合格");
                    holder.tvState.setBackgroundResource(R.drawable.blue_2_round_corner_btn_bg_shape);
                    break;
                default:
                    holder.tvState.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        // A new listener is set on each bind, so a reused row always opens the record it currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VideoInspectionDetailsActivity.class);

                Bundle bundle = new Bundle();
                // putSerializable needs the record to be Serializable; the details screen gets a
                // serialized copy.
                bundle.putSerializable("data", videoInspectionListBean);
                intent.putExtras(bundle);

                activity.startActivity(intent);
            }
        });
    }

    /** The local row (type -1) has a view of its own, so its swipe menu is never reused for another row. */
    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType() == -1 ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView ivHead;
        private TextView tvTitle, tvType, tvContent, tvInspector, tvTime, tvState;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ivHead = itemView.findViewById(R.id.iv_head);
            tvTitle = view.findViewById(R.id.tv_title);
            tvType = view.findViewById(R.id.tv_type);
            tvContent = view.findViewById(R.id.tv_content);
            tvInspector = view.findViewById(R.id.tv_inspector);
            tvTime = view.findViewById(R.id.tv_time);
            tvState = view.findViewById(R.id.tv_state);
        }
    }
}
