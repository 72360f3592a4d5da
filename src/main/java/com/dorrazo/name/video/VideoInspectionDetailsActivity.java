/*
 * Shows one video inspection record as a grid of items, a player for the selected item and actions
 * that depend on the user's role. A record whose type is -1 is local: it is shown as passed in and
 * offers either a re-upload or a "continue inspection" action. Any other record is fetched again
 * from the server and the response replaces it. Re-upload runs a chain: editComplete picks the
 * next unencoded item, editVideo burns a logo and a per-second clock into it on a background
 * thread and calls back, and when none are left uploadVideo sends the files and then the record.
 * Government users review records in state 5130 with radio buttons and submit through examine();
 * other users rectify records in state 5120 through VideoInspectionActivity and resubmit in
 * onActivityResult. currentPosition indexes imgList and contentList together, and locations arrive
 * through EventBus.
 */
package com.dorrazo.name.video;

import VideoHandle.EpDraw;
import VideoHandle.EpEditor;
import VideoHandle.EpText;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.dorrazo.name.R;
import com.dorrazo.name.api.AppDataCallBack;
import com.dorrazo.name.api.HttpApiData;
import com.dorrazo.name.bean.message.MessageEvent;
import com.dorrazo.name.bean.whale.AppUserInfo;
import com.dorrazo.name.dialog.LoadingDialog;
import com.dorrazo.name.dialog.ProgressDialog;
import com.dorrazo.name.service.CallbackListener;
import com.dorrazo.name.service.VideoServiceBean;
import com.dorrazo.name.util.DateUtils;
import com.dorrazo.name.util.FileUtils;
import com.dorrazo.name.util.LocationUtils;
import com.dorrazo.name.util.SharedPreferencesUtil;
import com.dorrazo.name.util.StatusBarUtil;
import com.dorrazo.name.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Stays registered on EventBus from onCreate until onDestroy so onMessageEvent can keep the latest
 * location; as its own click listener it handles the back, rectify and examine buttons.
 */
public class VideoInspectionDetailsActivity extends Activity implements View.OnClickListener {
    /**
     * Also used as the player's play tag in initVideo.
     */
    private String TAG = this.getClass().getSimpleName();
    private ImageView ivBack;
    private TextView tvTitle, tvRight, tvContent, tvType, tvTime, tvInspector, tvTypeTitle, tvTypeContent, tvExamineMan, tvExamineTime, tvId, tvExamine, tvRectification;
    private Button btnRectification, btnExamine;
    private RadioGroup radioGroup;
    private RadioButton rbQualified, rbRectification;
    /**
     * Stays null until setAdapter runs, so setVideo checks it before notifying.
     */
    private VideoInspectionGridViewAdapter adapter;
    private GridView gridView;
    /**
     * The record on screen; getData replaces it with the server copy, and the radio listeners,
     * setVideo and examine write into its lists in place.
     */
    private VideoInspectionListBean data;
    private StandardGSYVideoPlayer player;
    private VideoServiceBean videoServiceBean;
    private LoadingDialog loadingDialog;
    private ProgressDialog progressDialog;
    private AppUserInfo loginUser;
    /**
     * Guards editVideo so only one encode runs at a time; both editor callbacks reset it.
     */
    private boolean isEdit;  //是否正在编辑
    private boolean isGovernment; //是否为政府部门
    /**
     * Once set by editComplete, each successful encode continues the chain by calling editComplete
     * again.
     */
    private boolean upload; //true:点击了重新上传按钮
    /**
     * Built when re-upload is clicked, one entry per item that has a video; editVideo swaps each
     * path for its encoded output before uploadVideo sends them.
     */
    private List<VideoInspectionBean> dataList;
    private EditText edRectification;
    /**
     * Both stay null until the first LOCATION event, and uploadVideo then leaves the coordinates
     * out of the record.
     */
    private Double longitude;
    private Double latitude;
    /**
     * -1 means no item selected yet; setVideo compares against it to skip repeat taps and to save
     * the previous item's remark.
     */
    private int currentPosition = -1;
    private boolean isComplete = false;
    private int reUpload = 0; //重新上传
    private boolean uploadComplete = false;

    /**
     * Expects an extras bundle whose "data" entry is a serializable VideoInspectionListBean; the
     * role flag is set before init() because initView chooses controls by it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so location events can reach onMessageEvent; the matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_video_inspection_details);
        StatusBarUtil.setColor(this, Color.parseColor("#1C7AFE"), 0);
        Bundle bundle = getIntent().getExtras();
        data = (VideoInspectionListBean) bundle.getSerializable("data");
        loginUser = SharedPreferencesUtil.getAppUserInfo(this);
        // Only user type 1 counts as government; every other type leaves the flag false.
        if (loginUser.getType() == 1) {
            isGovernment = true;
        }
        init();
    }

    /**
     * Views must exist before initData, because its setVideo call writes into them.
     */
    private void init() {
        initView();
        initData();
        initVideo();
    }

    private void initView() {
        ivBack = findViewById(R.id.img_title_back);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_title_right);
        player = findViewById(R.id.detail_player);
        tvContent = findViewById(R.id.tv_content);
        tvType = findViewById(R.id.tv_type);
        tvTime = findViewById(R.id.tv_time);
        tvInspector = findViewById(R.id.tv_inspector);
        tvTypeTitle = findViewById(R.id.tv_type_title);
        tvTypeContent = findViewById(R.id.tv_type_content);
        gridView = findViewById(R.id.gridview);
        tvExamineMan = findViewById(R.id.tv_examine_man);
        tvExamineTime = findViewById(R.id.tv_examine_time);
        tvId = findViewById(R.id.tv_id);
        tvExamine = findViewById(R.id.tv_examine);
        edRectification = findViewById(R.id.ed_rectification);
        tvRectification = findViewById(R.id.tv_rectification);
        tvTitle.setText(getResources().getString(R.string.video_inspection_text));

        // If getState() returns null, equals throws; the catch only logs it, and the rest of this
        // block is skipped.
        try {
            // Review controls are looked up only in this branch, so rbQualified and
            // rbRectification stay null for everyone else, which setVideo allows for.
            if (isGovernment && data.getState().equals("5130")) {
                radioGroup = findViewById(R.id.rg_examine);
                rbQualified = findViewById(R.id.rb_qualified);
                rbRectification = findViewById(R.id.rb_rectification);
                btnExamine = findViewById(R.id.btn_examine);
                radioGroup.setVisibility(View.VISIBLE);
                btnExamine.setVisibility(View.VISIBLE);
                edRectification.setVisibility(View.VISIBLE);
                // A checked radio writes the verdict straight into the current item's contentList
                // entry; "qualified" also disables the remark box. setVideo's setChecked calls
                // fire these listeners too.
                rbQualified.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            data.getContentList().get(currentPosition).setCheckState(true);
                            edRectification.setEnabled(false);
                        }
                    }
                });
                rbRectification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            data.getContentList().get(currentPosition).setCheckState(false);
                            edRectification.setEnabled(true);
                        }
                    }
                });

                btnExamine.setOnClickListener(this);
            }
            // The rectify button and the stored review remark are shown only to non-government
            // users on records in state 5120.
            if (!isGovernment && data.getState().equals("5120")) {
                btnRectification = findViewById(R.id.btn_rectification);
                tvExamine.setVisibility(View.VISIBLE);
                btnRectification.setVisibility(View.VISIBLE);
                btnRectification.setOnClickListener(this);
                tvRectification.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        // The tapped index is an imgList index, because the adapter is built from
        // data.getImgList().
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                setVideo(i);
            }
        });

        // Both dialogs are created once and reused by the show and hide helpers below.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
    }

    /**
     * Does nothing if the dialog is already visible, so repeated clicks do not stack dialogs.
     */
    public void showProgressLoading() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void setProgressAuto(String title, int time) {
        if (progressDialog != null) {
            progressDialog.setAutoProgress(title, time);
        }
    }

    /**
     * The bar is reset to 0 on dismiss so the next upload starts from empty.
     */
    public void hideProgressLoading() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.setProgressBar(0);
            }
        }
    }

    //显示加载
    public void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    //取消加载
    public void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Local records (type -1) are handled here without a network call; any other type is fetched
     * by getData.
     */
    private void initData() {
        videoServiceBean = new VideoServiceBean(this);
        if (data.getType() == -1) {
            if (data != null) {
                ArrayList<VideoImageEntity> videoImageEntities = new ArrayList<>();
                for (VideoImageEntity videoImageEntity : data.getImgList()) {
                    if (videoImageEntity.getVideoUrl() != null) {
                        videoImageEntities.add(videoImageEntity);
                    }
                }
                // Compares content items against recorded videos. For example, 5 items with 5
                // videos offers re-upload, while 5 items with 3 videos offers to continue
                // inspecting.
                if (data.getContentList().size() == videoImageEntities.size()) {
                    tvRight.setText("重新上传");
                    tvRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showProgressLoading();
                            setProgressAuto("视频上传中...", 60);
                            // Rebuilt on every click from the already filtered imgList; the type
                            // code becomes the item id, and createTime later seeds the burned-in
                            // clock.
                            dataList = new ArrayList<>();
                            for (VideoImageEntity videoImageEntity : data.getImgList()) {
                                VideoInspectionBean videoInspectionBean = new VideoInspectionBean();
                                if (videoImageEntity.getVideoUrl() != null) {
                                    videoInspectionBean.setPath(videoImageEntity.getVideoUrl());
                                    videoInspectionBean.setComplete(true);
                                    videoInspectionBean.setId(videoImageEntity.getTypeCode());
                                    videoInspectionBean.setRemark(videoImageEntity.getRemark());
                                    videoInspectionBean.setCreateTime(videoImageEntity.getCreateTime());
                                    videoInspectionBean.setEditComplete(videoImageEntity.isEditComplete());
                                    dataList.add(videoInspectionBean);
                                }
                            }
                            editComplete();
                        }
                    });
                } else {
                    tvRight.setText("继续巡检");
                    tvRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Continuing opens VideoInspectionActivity with the role flag and
                            // closes this screen.
                            Intent intent = new Intent(VideoInspectionDetailsActivity.this, VideoInspectionActivity.class);
                            intent.putExtra("isGovernment", isGovernment);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
                tvRight.setVisibility(View.VISIBLE);
                data.setImgList(videoImageEntities);
                // setVideo(0) runs before setAdapter, so the adapter is still null and is not
                // notified; the new adapter then reads the click and play flags already set on
                // item 0.
                setVideo(0);
                setAdapter();
            }
        } else {
            if (data != null) {
                getData();
            }
        }
    }

    /**
     * A new adapter is built over the current data object's imgList each time, which is needed
     * after getData replaces data.
     */
    private void setAdapter() {
        adapter = new VideoInspectionGridViewAdapter(this, data.getImgList(), isGovernment);
        gridView.setAdapter(adapter);
    }

    //获取视频巡检详情数据
    private void getData() {
        // The spinner stays up until one of the callbacks hides it.
        showLoading();
        videoServiceBean.getVideoInspectionDetails(data.getId(), new AppDataCallBack<VideoInspectionListBean>() {
            @Override
            public void onSuccess(VideoInspectionListBean videoInspectionListBean) {
                // UI updates are posted to the main thread because the callback may arrive on
                // another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (videoInspectionListBean != null) {
                            // The server copy replaces the intent copy, and the flags below are
                            // set on the new lists.
                            data = videoInspectionListBean;
                            // A reviewer opening a 5130 record starts with every item marked
                            // qualified and only flags failures; examine() passes the record only
                            // if none are flagged.
                            if (isGovernment && videoInspectionListBean.getState().equals("5130")) {
                                for (int i = 0; i < data.getContentList().size(); i++) {
                                    data.getContentList().get(i).setCheckState(true);
                                }
                            }
                            // For a 5120 record, each item whose verdict is false is flagged for
                            // rectification; index i in contentList maps to the same index in
                            // imgList.
                            if (!isGovernment && videoInspectionListBean.getState().equals("5120")) {
                                for (int i = 0; i < data.getContentList().size(); i++) {
                                    if (!data.getContentList().get(i).isCheckState()) {
                                        data.getImgList().get(i).setNeedRectification(true);
                                    }
                                }
                            }
                            setVideo(0);
                            setAdapter();
                        }
                    }
                });
            }

            // On failure only the spinner is hidden; the screen keeps the intent's record with no
            // item selected.
            @Override
            public void onFailure(int code, String msg) {
                hideLoading();
            }

            @Override
            public void reLogin(int code, String msg) {

            }
        });
    }

    /**
     * Configures the player once; the URL is set per item in setVideo.
     */
    private void initVideo() {
        //隐藏标题和返回按钮
        player.getTitleTextView().setVisibility(View.GONE);
        player.getBackButton().setVisibility(View.GONE);
        //全屏按键功能
        player.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fullscreen is entered through the library call, and onBackPressed leaves
                // fullscreen before closing the screen.
                player.startWindowFullscreen(VideoInspectionDetailsActivity.this, false, true);
            }
        });
        player.setPlayTag(TAG);
        //根据视频尺寸自动全屏
        player.setAutoFullWithSize(true);
        //失去音频焦点时不释放
        player.setReleaseWhenLossAudio(false);
        //全屏动画
        player.setShowFullAnimation(true);
        //小屏时不触摸滑动
        player.setIsTouchWiget(false);
    }

    //设置页面数据
    private void setData() {
        // Requires currentPosition to be a valid imgList index, which setVideo sets before calling
        // this.
        if (data.getType() == -1) {
            tvType.setText("本地");
            tvType.setTextColor(getResources().getColor(R.color.color_F44242));
            // Local records show the logged-in user's project name; uploaded records use their own
            // name.
            tvContent.setText("巡检项目：" + loginUser.getProjectName());
        } else {
            tvType.setText("已上传");
            tvType.setTextColor(getResources().getColor(R.color.color_4285F4));
            tvContent.setText("巡检项目：" + data.getName());
            // Reviewer details are shown for any uploaded record not in state 5130; the review
            // time comes from the first image, and an empty list is caught and logged.
            if (!data.getState().equals("5130")) {
                tvExamineTime.setVisibility(View.VISIBLE);
                tvExamineMan.setVisibility(View.VISIBLE);
                if (data.getExaminePeopleName() != null) {
                    tvExamineMan.setText("审核人：" + data.getExaminePeopleName());
                }
                try {
                    tvExamineTime.setText("审核时间：" + data.getImgList().get(0).getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        tvInspector.setText("巡检人:" + data.getCheckPeopleName());
        tvTime.setText("巡检时间：" + data.getCreateDate());
        tvId.setText(loginUser.getProjectId());
        // Title and remark follow the selected item, so they change with every grid tap.
        tvTypeTitle.setText(data.getImgList().get(currentPosition).getName());
        tvTypeContent.setText(data.getImgList().get(currentPosition).getRemark());
    }

    //视频播放
    private void setVideo(int position) {
        //防止重复加载
        if (data.getImgList().size() == 0) {
            // An empty list returns before anything is selected, leaving currentPosition at -1.
            return;
        } else if (currentPosition == position) {
            // Tapping the item already playing returns early, so the player is not set up again.
            return;
        }
        //保存上个视频的整改意见
        if (currentPosition != -1) {
            data.getImgList().get(currentPosition).setPlay(false);
            data.getImgList().get(currentPosition).setCheckRemark(edRectification.getText().toString());
        }
        currentPosition = position;
        // The click flag is set here and never cleared in this class.
        data.getImgList().get(currentPosition).setClick(true);
        setData();
        data.getImgList().get(currentPosition).setPlay(true);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // An item without a video URL still updates the selection and texts, but the player and
        // the saved verdict and remarks are not loaded.
        if (data.getImgList().get(currentPosition).getVideoUrl() == null) {
            return;
        }
        // Local records play the stored file path; uploaded records add the server's play endpoint
        // in front of the stored value.
        if (data.getType() == -1) {
            player.setUp(data.getImgList().get(position).getVideoUrl(), true, null, null, null);
        } else {
            player.setUp("https://video.example:99/carp/file/k/q/hbase/open/video/play/"
                    + data.getImgList().get(position).getVideoUrl(), true, null, null, null);
        }

        //回显质量评价，整改意见
        if (data.getContentList().get(currentPosition).isCheckState()) {
            // The stored verdict is shown again by checking a radio; this fires its listener,
            // which rewrites the same verdict and sets the remark box's enabled state. Both radios
            // are null for non-reviewers.
            if (rbQualified != null) {
                rbQualified.setChecked(true);
            }
        } else {
            if (rbRectification != null) {
                rbRectification.setChecked(true);
            }
        }
        // The edit box shows the reviewer's draft kept in imgList, while tvRectification shows the
        // remark stored in contentList.
        edRectification.setText(data.getImgList().get(currentPosition).getCheckRemark());
        tvRectification.setText(data.getContentList().get(currentPosition).getCheckRemark());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.btn_rectification:
                //整改
                Gson gson = new Gson();
                // Only the names of flagged items are sent, in imgList order; onActivityResult
                // relies on that order when it maps the returned paths back. Request code 17 is
                // matched there.
                ArrayList<VideoInspectionBean> videoInspectionBeans = new ArrayList<>();
                for (VideoImageEntity videoImageEntity : data.getImgList()) {
                    if (videoImageEntity.isNeedRectification()) {
                        VideoInspectionBean videoInspectionBean = new VideoInspectionBean();
                        videoInspectionBean.setName(videoImageEntity.getName());
                        videoInspectionBeans.add(videoInspectionBean);
                    }
                }

                Intent intent = new Intent(this, VideoInspectionActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("data", gson.toJson(videoInspectionBeans, new TypeToken<ArrayList<VideoInspectionBean>>() {
                }.getType()));
                startActivityForResult(intent, 17);
                break;
            case R.id.btn_examine:
                //审核
                examine();
                break;
        }
    }

    //视频审核
    private void examine() {
        //保存上一次审核的数据
        data.getImgList().get(currentPosition).setCheckRemark(edRectification.getText().toString());
        // The record passes only if every item is qualified. For example, 4 items with one flagged
        // gives state 5120, and all 4 qualified gives 5140.
        boolean pass = true;
        for (VideoInspectionContentBean videoInspectionContentBean : data.getContentList()) {
            if (!videoInspectionContentBean.isCheckState()) {
                pass = false;
            }
        }
        // Record identity comes from data, and the reviewer id and name come from the logged-in
        // user; appending "" turns the numeric id into a string.
        VideoCheckDto videoCheckDto = new VideoCheckDto();
        videoCheckDto.setId(data.getId());
        videoCheckDto.setAreaCode(data.getAreaCode());
        videoCheckDto.setCheckPeopleId(data.getCheckPeopleId());
        videoCheckDto.setCheckPeopleName(data.getCheckPeopleName());
        videoCheckDto.setDepartmentState(data.getDepartmentState());
        videoCheckDto.setInitiatorPeopleId(data.getInitiatorPeopleId());
        videoCheckDto.setProjectId(data.getProjectId());
        videoCheckDto.setExaminePeopleId(loginUser.getWhaleUserId() + "");
        videoCheckDto.setExaminePeopleName(loginUser.getNickname());
        videoCheckDto.setVisible(true);
        if (pass) {
            videoCheckDto.setState(5140);
        } else {
            videoCheckDto.setState(5120);
        }

        ArrayList<VideoCheckContentDto> videoCheckContentDtos = new ArrayList<>();
        // Pairs imgList and contentList by index; each entry carries one video with its URL and
        // remark, the verdict, the reviewer's remark and the existing screenshot.
        for (int i = 0; i < data.getImgList().size(); i++) {
            VideoImageEntity videoImageEntity = data.getImgList().get(i);
            VideoInspectionContentBean videoInspectionContentBean = data.getContentList().get(i);
            VideoCheckContentDto videoCheckContentDto = new VideoCheckContentDto();
            videoCheckContentDto.setVisible(true);
            videoCheckContentDto.setDictId(videoInspectionContentBean.getDictId());
            videoCheckContentDto.setId(videoInspectionContentBean.getId());
            videoCheckContentDto.setCheckState(videoInspectionContentBean.isCheckState());
            ArrayList<VideoImageEntity> videos = new ArrayList<>();
            VideoImageEntity video = new VideoImageEntity();
            video.setVisible(true);
            video.setId(videoImageEntity.getId());
            video.setVideoUrl(videoImageEntity.getVideoUrl());
            video.setTypeCode(videoCheckContentDto.getDictId());
            video.setRemark(videoImageEntity.getRemark());
            videos.add(video);
            videoCheckContentDto.setVideoImageEntityList(videos);
            videoCheckContentDto.setCheckRemark(videoImageEntity.getCheckRemark());
            videoCheckContentDtos.add(videoCheckContentDto);
            videoCheckContentDto.setVideoImage(data.getContentList().get(i).getVideoImage()); //视频巡检的截图
        }
        videoCheckDto.setVideoCheckContentDtoList(videoCheckContentDtos);

        showLoading();
        // On success it posts an EXAMINE event carrying the submitted dto and closes; on failure
        // it shows the server message and stays open.
        videoServiceBean.examine(videoCheckDto, new CallbackListener<HttpApiData<Void>>() {
            @Override
            public void onSuccess(HttpApiData<Void> voidHttpApiData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtil.getInstance().showLongToast(getApplicationContext(), "审核完成!");
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.MessageType.EXAMINE, videoCheckDto));
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(String code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtil.getInstance().showLongToast(getApplicationContext(), msg);
                    }
                });
            }
        });
    }

    //编辑视频的步骤(这里需要循环编码)
    private void editComplete() {
        // Starts the first item not yet encoded and returns; editVideo's success callback calls
        // this again, so items are encoded one after another. For example, with flags false, true,
        // false it encodes item 0, returns, skips item 1, encodes item 2, and then uploads.
        upload = true;
        for (int i = 0; i < dataList.size(); i++) {
            if (!dataList.get(i).isEditComplete()) {
                editVideo(i);
                return;
            }
        }
        //上传视频
        uploadVideo();
    }

    //添加时间戳文字
    private void setText(EpVideo epVideo, String fontPath, int duration, long time) {
        // Adds one overlay per second, each shown from i to i+1 seconds, with the clock advanced
        // 1000 ms per step. For example, duration 3 gives 4 overlays reading t, t+1s, t+2s and
        // t+3s; duration 0 adds none. DateUtils.format must return at least three colon-separated
        // parts, whose colons are escaped with a backslash before being passed to EpText.
        Log.e(TAG, "str1:" + fontPath + " duration:" + duration + " start_mm:" + time);
        if (duration > 0) {
            for (int i = 0; i < duration + 1; i++) {
                String currentTime = DateUtils.format(time);
                String[] times = currentTime.split(":");
                String timeText = times[0] + "\\:" + times[1] + "\\:" + times[2];
                epVideo.addText(new EpText(410, 1230, 30, EpText.Color.White, fontPath, timeText,
                        new EpText.Time(i, i + 1)));
                time += 1 * 1000; //每秒更新一次时间戳
            }
        }
    }

    //开启编辑视频
    private void editVideo(int position) {
        // A call while an encode is running is ignored; the work moves to a new thread because the
        // file copying and encoding below are blocking calls.
        Log.e(TAG, "position:" + position + " upload:" + upload + " isEdit:" + isEdit + " editVideo-->");
        if (isEdit) {
            return;
        }
        isEdit = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //将字体和logo文件拷贝到sd
                String sd_fontPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/name/video/arial.ttf";
                String sd_logoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/name/video/logo.png";
                File file_fonts = new File(sd_fontPath);
                File file_logo = new File(sd_logoPath);
                // The font and logo are copied from assets once, because the editor reads them by
                // file path; a failed copy is only logged.
                if (!file_fonts.exists()) {
                    try {
                        FileUtils.copyFromAssets(getApplication().getAssets(), "fonts/arial.ttf", sd_fontPath, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!file_logo.exists()) {
                    try {
                        FileUtils.copyFromAssets(getApplication().getAssets(), "logo.png", sd_logoPath, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                EpVideo epVideo = new EpVideo(dataList.get(position).getPath());

                // The output is named "t" + position + "video.mp4" in getVideoFile's folder; for
                // example, item 2 becomes t2video.mp4.
                final String outputPath = getVideoFile("t" + position).getAbsolutePath();
                EpEditor.OutputOption outputOption = new EpEditor.OutputOption(outputPath);
                outputOption.frameRate = 20; //输出视频帧率
                outputOption.bitRate = 1; //输出视频码率

                //给视频添加水印图片
                EpDraw epDraw = new EpDraw(sd_logoPath, 419, 1122, 271, 78, false);
                // The logo is drawn at a fixed pixel box; setText then adds the clock from the
                // item's createTime for the whole-second duration read from the file.
                epVideo.addDraw(epDraw);

                //给视频添加时间戳字幕
                setText(epVideo, sd_fontPath, getLocalVideoDuration(dataList.get(position).getPath()),
                        dataList.get(position).getCreateTime());

                EpEditor.exec(epVideo, outputOption, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "onSuccess-->");
                        // The guard is cleared before calling editComplete, otherwise its next
                        // editVideo call would be ignored; the path now points at the encoded
                        // file, and the edit flag makes editComplete move on.
                        isEdit = false;
                        dataList.get(position).setPath(outputPath);
                        dataList.get(position).setEditComplete(true);
                        if (upload) {
                            editComplete();
                        }
                    }

                    @Override
                    public void onFailure() {
                        Log.e(TAG, "onFailure-->");
                        // On failure the chain stops here and the progress dialog is hidden, so
                        // the user can start the upload again.
                        isEdit = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressLoading();
                                ToastUtil.getInstance().showLongToast(getApplicationContext(), "视频出现错误!");
                            }
                        });
                    }

                    @Override
                    public void onProgress(float progress) {   //这里获取处理进度
                        // Progress is only logged; the dialog runs on its own automatic progress.
                        Log.e(TAG, "video:" + position + " progress-->" + progress);
                    }
                });
            }
        }).start();
    }

    /**
     * 获取本地视频播放时长
     *
     * @param videoPath
     * @return second
     */
    public static int getLocalVideoDuration(String videoPath) {
        // Converts the millisecond metadata to whole seconds by integer division, so 12800 ms
        // becomes 12. Any failure, including missing metadata where parseInt(null) throws, returns
        // 0, and setText then adds no timestamps.
        int duration = 0;
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(videoPath);
            duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return duration / 1000;
    }

    //保存视频文件
    private File getVideoFile(String name) {
        // Returns name + "video.mp4" under the external storage folder; the file itself is not
        // created here.
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/name/video/";
        File file = new File(rootPath, name + "video.mp4");
        //创建文件夹
        boolean success = FileUtils.makeDir(rootPath);
        // If that folder can't be created, getExternalFilesDir is used instead, and a
        // RuntimeException is thrown if that also fails.
        if (!success) {
            //创建失败时改用应用外部文件目录，仍失败则抛出异常
            String path = getExternalFilesDir(rootPath).getAbsolutePath();
            if (path == null || !FileUtils.makeDir(path)) {
                throw new RuntimeException("create model resources dir failed :" + path);
            }
            file = new File(path, name + "video.mp4");
        }
        return file;
    }

    private void uploadVideo() {
        // The response's data array is read as two strings per dataList entry in order, a video
        // value and then a screenshot. For example, 3 items give 6 entries: v0, s0, v1, s1, v2,
        // s2.
        videoServiceBean.uploadVideo(dataList, 0, new CallbackListener<HttpApiData<Void>>() {
            @Override
            public void onSuccess(HttpApiData<Void> data) {
                try {
                    // The new record is built from the logged-in user; user type 4 gets department
                    // state "6008", any other type gets "6000", and the record is sent with state
                    // 5130.
                    AppUserInfo appUserInfo = SharedPreferencesUtil.getAppUserInfo(VideoInspectionDetailsActivity.this);
                    VideoCheckDto videoCheckDto = new VideoCheckDto();
                    videoCheckDto.setAreaCode(appUserInfo.getAdministrativeAreaCode());
                    videoCheckDto.setCheckPeopleId(appUserInfo.getWhaleUserId() + "");
                    videoCheckDto.setCheckPeopleName(appUserInfo.getName());
                    if (appUserInfo.getType() == 4) {
                        videoCheckDto.setDepartmentState("6008");
                    } else {
                        videoCheckDto.setDepartmentState("6000");
                    }
                    videoCheckDto.setInitiatorPeopleId(appUserInfo.getWhaleUserId() + "");
                    videoCheckDto.setProjectId(appUserInfo.getProjectId());
                    videoCheckDto.setState(5130);
                    ArrayList<VideoCheckContentDto> videoCheckContentDtos = new ArrayList<>();

                    // j advances twice per item to follow the video-then-screenshot pairs in the
                    // response.
                    int j = 0;
                    for (int i = 0; i < dataList.size(); i++) {
                        VideoInspectionBean videoInspectionBean = dataList.get(i);
                        VideoCheckContentDto videoCheckContentDto = new VideoCheckContentDto();
                        videoCheckContentDto.setDictId(videoInspectionBean.getId());
                        ArrayList<VideoImageEntity> videos = new ArrayList<>();
                        VideoImageEntity video = new VideoImageEntity();
                        video.setVideoUrl(data.getData()[j++]);
                        video.setTypeCode(videoCheckContentDto.getDictId());
                        video.setRemark(videoInspectionBean.getRemark());
                        videos.add(video);
                        videoCheckContentDto.setVideoImageEntityList(videos);
                        videoCheckContentDtos.add(videoCheckContentDto);
                        videoCheckContentDto.setVideoImage(data.getData()[j++]); //视频巡检的截图
                    }
                    videoCheckDto.setVideoCheckContentDtoList(videoCheckContentDtos);
                    if (latitude != null) {
                        videoCheckDto.setLatitude(latitude + "");
                    }
                    if (longitude != null) {
                        videoCheckDto.setLongitude(longitude + "");
                    }

                    // Submits the record once the files are up; on success the locally saved video
                    // data is deleted and the screen closes, and on failure the dialog is hidden
                    // so the user can retry.
                    videoServiceBean.uploadData(videoCheckDto, new CallbackListener<HttpApiData<Void>>() {
                        @Override
                        public void onSuccess(HttpApiData<Void> voidHttpApiData) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SharedPreferencesUtil.deleteLocalVideo(VideoInspectionDetailsActivity.this);
                                    ToastUtil.getInstance().showLongToast(getApplicationContext(), "上传视频成功！");
                                    hideProgressLoading();
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.getInstance().showLongToast(getApplicationContext(), "上传视频失败！");
                                    hideProgressLoading();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().showLongToast(getApplicationContext(), "上传视频失败！");
                            hideProgressLoading();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressLoading();
                        ToastUtil.getInstance().showLongToast(getApplicationContext(), "上传视频失败！");
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing is wrapped so that a player error is only logged.
        try {
            player.onVideoPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
        try {
            player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves fullscreen first and only closes the screen when the player is not
        // fullscreen.
        if (player != null && player.isIfCurrentIsFullscreen()) {
            player.onBackFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 17) {
            if (data != null) {
                String[] path = data.getStringArrayExtra("result");
                int j = 0;
                for (int i = 0; i < this.data.getImgList().size(); i++) {
                    if (this.data.getImgList().get(i).isNeedRectification()) {
                        this.data.getImgList().get(i).setVideoUrl(path[j++]);
                    }
                }
                //整改完毕上传到服务器
                try {
                    AppUserInfo appUserInfo = SharedPreferencesUtil.getAppUserInfo(VideoInspectionDetailsActivity.this);
                    VideoCheckDto videoCheckDto = new VideoCheckDto();

                    // The record fields are copied from data first; department state, initiator
                    // and project are then set again from the current user, and those later values
                    // are the ones sent.
                    videoCheckDto.setId(this.data.getId());
                    videoCheckDto.setAreaCode(this.data.getAreaCode());
                    videoCheckDto.setCheckPeopleId(this.data.getCheckPeopleId());
                    videoCheckDto.setCheckPeopleName(this.data.getCheckPeopleName());
                    videoCheckDto.setDepartmentState(this.data.getDepartmentState());
                    videoCheckDto.setInitiatorPeopleId(this.data.getInitiatorPeopleId());
                    videoCheckDto.setProjectId(this.data.getProjectId());
                    if (appUserInfo.getType() == 4) {
                        videoCheckDto.setDepartmentState("6008");
                    } else {
                        videoCheckDto.setDepartmentState("6000");
                    }
                    videoCheckDto.setInitiatorPeopleId(appUserInfo.getWhaleUserId() + "");
                    videoCheckDto.setProjectId(appUserInfo.getProjectId());
                    // The rectified record goes back as state 5130 through the same examine
                    // endpoint that reviewers use.
                    videoCheckDto.setState(5130);
                    videoCheckDto.setVisible(true);

                    ArrayList<VideoCheckContentDto> videoCheckContentDtos = new ArrayList<>();
                    // Built like examine()'s content list, but without a verdict or reviewer
                    // remark.
                    for (int i = 0; i < this.data.getImgList().size(); i++) {
                        VideoImageEntity videoImageEntity = this.data.getImgList().get(i);
                        VideoInspectionContentBean videoInspectionContentBean = this.data.getContentList().get(i);
                        VideoCheckContentDto videoCheckContentDto = new VideoCheckContentDto();
                        videoCheckContentDto.setVisible(true);
                        videoCheckContentDto.setDictId(videoInspectionContentBean.getDictId());
                        videoCheckContentDto.setId(videoInspectionContentBean.getId());
                        ArrayList<VideoImageEntity> videos = new ArrayList<>();
                        VideoImageEntity video = new VideoImageEntity();
                        video.setVisible(true);
                        video.setId(videoImageEntity.getId());
                        video.setVideoUrl(videoImageEntity.getVideoUrl());
                        video.setTypeCode(videoCheckContentDto.getDictId());
                        video.setRemark(videoImageEntity.getRemark());
                        videos.add(video);
                        videoCheckContentDto.setVideoImageEntityList(videos);
                        videoCheckContentDtos.add(videoCheckContentDto);
                        videoCheckContentDto.setVideoImage(this.data.getContentList().get(i).getVideoImage()); //视频巡检的截图
                    }
                    videoCheckDto.setVideoCheckContentDtoList(videoCheckContentDtos);

                    showLoading();
                    videoServiceBean.examine(videoCheckDto, new CallbackListener<HttpApiData<Void>>() {
                        @Override
                        public void onSuccess(HttpApiData<Void> voidHttpApiData) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    ToastUtil.getInstance().showLongToast(getApplicationContext(), "整改完成!");
                                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MessageType.EXAMINE, videoCheckDto));
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    ToastUtil.getInstance().showLongToast(getApplicationContext(), msg);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showLongToast(getApplicationContext(), "上传视频失败！");
                    hideProgressLoading();
                }
            } else {
                ToastUtil.getInstance().showLongToast(getApplicationContext(), "上传视频失败！");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocationUtils utils = new LocationUtils();
        utils.init(this);
    }

    /**
     * Runs on the main thread; only LOCATION events are handled, and each one overwrites the
     * stored coordinates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getMessageType() == MessageEvent.MessageType.LOCATION) {
            BDLocation location = (BDLocation) event.getMessageData();
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        }
    }
}
