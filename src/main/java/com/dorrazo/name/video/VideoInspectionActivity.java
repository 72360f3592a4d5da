package com.dorrazo.name.video;

import VideoHandle.EpDraw;
import VideoHandle.EpEditor;
import VideoHandle.EpText;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrazo.name.R;
import com.dorrazo.name.api.AppDataCallBack;
import com.dorrazo.name.api.HttpApiData;
import com.dorrazo.name.bean.message.MessageEvent;
import com.dorrazo.name.bean.whale.AppUserInfo;
import com.dorrazo.name.dialog.LoadingDialog;
import com.dorrazo.name.dialog.ProgressDialog;
import com.dorrazo.name.dialog.VideoInspectionDialog;
import com.dorrazo.name.service.CallbackListener;
import com.dorrazo.name.service.VideoServiceBean;
import com.dorrazo.name.util.DateUtils;
import com.dorrazo.name.util.FileUtils;
import com.dorrazo.name.util.LocationUtils;
import com.dorrazo.name.util.SharedPreferencesUtil;
import com.dorrazo.name.util.StatusBarUtil;
import com.dorrazo.name.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Records one video per check item with the camera app. In rectification (type 2) the items are the
 * ones passed in, and once each has its video they are uploaded and the videos' ids go back as the
 * result; otherwise the items come from the server, and once each has its video the record is saved
 * on the device or uploaded.
 */
public class VideoInspectionActivity extends Activity implements View.OnClickListener {
    private String TAG = this.getClass().getSimpleName();
    private static final int REQUEST_VIDEO = 18;
    private static final int REQUEST_CAMERA = 19;
    private ImageView ivBack;
    private TextView tvTitle, tvRight;
    private ListView listView;
    private List<VideoInspectionBean> dataList = new ArrayList<>();
    private VideoServiceBean videoServiceBean;
    private LoadingDialog loadingDialog;
    private ProgressDialog progressDialog;
    private boolean isGovernment; //是否为政府部门
    private int type; //2:整改
    private String inspectionId, areaCode;
    /**
     * Stays -1 until an item is tapped; the permission result records the same item again.
     */
    private int currentPosition = -1;
    /**
     * Set just before the camera opens. It names the copied file and becomes the item's
     * createTime.
     */
    private long recordTime;
    /**
     * True while an encode runs; editVideo returns at once while it is set.
     */
    private boolean isEdit;  //是否正在编辑
    /**
     * Null until a LOCATION event arrives; the upload then leaves both coordinates unset.
     */
    private Double longitude;
    private Double latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first resume asks for a fix, so that fix is not missed; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_video_inspection);
        StatusBarUtil.setColor(this, Color.parseColor("#1C7AFE"), 0);
        isGovernment = getIntent().getBooleanExtra("isGovernment", false);
        inspectionId = getIntent().getStringExtra("inspectionId");
        areaCode = getIntent().getStringExtra("areacode");
        // Any value other than 2 runs the normal flow.
        type = getIntent().getIntExtra("type", 0);
        initView();
        initData();
    }

    private void initView() {
        ivBack = findViewById(R.id.img_title_back);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_title_right);
        listView = findViewById(R.id.lv_video_inspection);
        tvTitle.setText(getResources().getString(R.string.video_inspection_text));
        tvRight.setText("完成");
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                record(i);
            }
        });
        loadingDialog = new LoadingDialog(this);
        progressDialog = new ProgressDialog(this);
    }

    private void initData() {
        videoServiceBean = new VideoServiceBean(this);
        // In rectification the items to redo come in by name; otherwise the server's check items.
        if (type == 2) {
            // The items' order here is the order the result ids go back in.
            dataList = new Gson().fromJson(getIntent().getStringExtra("data"), new TypeToken<ArrayList<VideoInspectionBean>>() {
            }.getType());
            setAdapter();
            return;
        }
        loadingDialog.show();
        videoServiceBean.getVideoInspection(new AppDataCallBack<List<VideoInspectionBean>>() {
            @Override
            public void onSuccess(List<VideoInspectionBean> data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // A null answer keeps the empty list, so there is nothing to record and no
                        // finish button.
                        if (data != null) {
                            dataList = data;
                        }
                        setAdapter();
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // The list stays empty after a failure.
                        ToastUtil.getInstance().showLongToast(getApplicationContext(), msg);
                    }
                });
            }

            @Override
            public void reLogin(int code, String msg) {
            }
        });
    }

    private void setAdapter() {
        List<String> items = new ArrayList<>();
        for (VideoInspectionBean videoInspectionBean : dataList) {
            // Labels are rebuilt on every call, so a new recording shows up at once.
            items.add(videoInspectionBean.getName() + (videoInspectionBean.isComplete() ? "（已录制）" : "（点击录制）"));
        }
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.item_dialog_simple_list, items));
        // In rectification the button stays hidden, because the upload starts by itself once the
        // last item is recorded.
        tvRight.setVisibility(type != 2 && isAllComplete() ? View.VISIBLE : View.GONE);
    }

    private boolean isAllComplete() {
        for (VideoInspectionBean videoInspectionBean : dataList) {
            if (!videoInspectionBean.isComplete()) {
                return false;
            }
        }
        // An empty list counts as incomplete, so it never shows the button or starts an upload.
        return !dataList.isEmpty();
    }

    //录制第position项的视频
    private void record(int position) {
        currentPosition = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        recordTime = System.currentTimeMillis();
        try {
            // No output Uri is given, so the camera app picks where to store the video and returns
            // its Uri in the result.
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
        } catch (ActivityNotFoundException e) {
            ToastUtil.getInstance().showLongToast(getApplicationContext(), "没有可用的相机!");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty result, as when the request is interrupted, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                record(currentPosition);
            } else {
                ToastUtil.getInstance().showLongToast(getApplicationContext(), "需要相机权限才能录制视频!");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled recording leaves the item as it was.
        if (requestCode != REQUEST_VIDEO || resultCode != RESULT_OK) {
            return;
        }
        // The camera app hands back the video's Uri; it is copied to a file, which later steps read.
        File file = getVideoFile("v" + recordTime);
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().showLongToast(getApplicationContext(), "视频出现错误!");
            return;
        }
        // If the copy fails, the return above leaves this item unrecorded.
        VideoInspectionBean videoInspectionBean = dataList.get(currentPosition);
        videoInspectionBean.setPath(file.getAbsolutePath());
        videoInspectionBean.setCreateTime(recordTime);
        videoInspectionBean.setComplete(true);
        // A new video must be encoded again, even if an earlier one was.
        videoInspectionBean.setEditComplete(false);
        setAdapter();
        // This runs after every recording, so the last missing one moves on by itself.
        if (!isAllComplete()) {
            return;
        }
        if (type == 2) {
            // The videos are uploaded; uploadVideo hands their ids back.
            progressDialog.show();
            progressDialog.setAutoProgress("视频上传中...", 60);
            editComplete();
        } else {
            showSaveDialog();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.tv_title_right:
                showSaveDialog();
                break;
        }
    }

    private void showSaveDialog() {
        VideoInspectionDialog dialog = new VideoInspectionDialog(this, "视频巡检", "巡检视频已录制完成，请选择保存到本地或上传");
        dialog.show();
        dialog.setLeftBtn("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                save();
            }
        });
        dialog.setRight("上传", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                progressDialog.show();
                progressDialog.setAutoProgress("视频上传中...", 60);
                editComplete();
            }
        });
    }

    //保存到本地，列表和详情页按本地记录(type -1)读取
    private void save() {
        AppUserInfo loginUser = SharedPreferencesUtil.getAppUserInfo(this);
        VideoInspectionListBean videoInspectionListBean = new VideoInspectionListBean();
        // -1 marks a record kept on the device, as the list and the details screen read it.
        videoInspectionListBean.setType(-1);
        videoInspectionListBean.setProjectId(loginUser.getProjectId());
        videoInspectionListBean.setCheckPeopleName(loginUser.getName());
        videoInspectionListBean.setCreateDate(DateUtils.format(System.currentTimeMillis()));
        ArrayList<VideoImageEntity> imgList = new ArrayList<>();
        ArrayList<VideoInspectionContentBean> contentList = new ArrayList<>();
        for (VideoInspectionBean videoInspectionBean : dataList) {
            VideoImageEntity videoImageEntity = new VideoImageEntity();
            videoImageEntity.setVideoUrl(videoInspectionBean.getPath());
            videoImageEntity.setTypeCode(videoInspectionBean.getId());
            videoImageEntity.setName(videoInspectionBean.getName());
            videoImageEntity.setRemark(videoInspectionBean.getRemark());
            videoImageEntity.setCreateTime(videoInspectionBean.getCreateTime());
            imgList.add(videoImageEntity);
            // Only the item's id goes into a local record's content.
            VideoInspectionContentBean videoInspectionContentBean = new VideoInspectionContentBean();
            videoInspectionContentBean.setDictId(videoInspectionBean.getId());
            contentList.add(videoInspectionContentBean);
        }
        videoInspectionListBean.setImgList(imgList);
        videoInspectionListBean.setContentList(contentList);
        SharedPreferencesUtil.saveLocalVideo(this, videoInspectionListBean);
        ToastUtil.getInstance().showLongToast(getApplicationContext(), "保存成功!");
        finish();
    }

    //逐个编码视频(水印和时间戳)，全部完成后上传
    private void editComplete() {
        // Encodes the first item still pending. Its success comes back here, so items are encoded
        // one at a time in list order. After a failed upload a retry skips the items already
        // encoded.
        for (int i = 0; i < dataList.size(); i++) {
            if (!dataList.get(i).isEditComplete()) {
                editVideo(i);
                return;
            }
        }
        uploadVideo();
    }

    private void editVideo(int position) {
        // A second call during an encode is dropped; the running encode's success carries the
        // chain on.
        if (isEdit) {
            return;
        }
        isEdit = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The encoder reads the font and the logo by path, so they are copied out of the
                // assets once. A failed copy is only logged, and the encode goes ahead without
                // them.
                String sd_fontPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/name/video/arial.ttf";
                String sd_logoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/name/video/logo.png";
                try {
                    if (!new File(sd_fontPath).exists()) {
                        FileUtils.copyFromAssets(getApplication().getAssets(), "fonts/arial.ttf", sd_fontPath, false);
                    }
                    if (!new File(sd_logoPath).exists()) {
                        FileUtils.copyFromAssets(getApplication().getAssets(), "logo.png", sd_logoPath, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                VideoInspectionBean videoInspectionBean = dataList.get(position);
                EpVideo epVideo = new EpVideo(videoInspectionBean.getPath());
                // One name per position, e.g. t0video.mp4, so encoding the item again overwrites
                // it.
                final String outputPath = getVideoFile("t" + position).getAbsolutePath();
                EpEditor.OutputOption outputOption = new EpEditor.OutputOption(outputPath);
                outputOption.frameRate = 20; //输出视频帧率
                outputOption.bitRate = 1; //输出视频码率
                epVideo.addDraw(new EpDraw(sd_logoPath, 419, 1122, 271, 78, false));
                // One timestamp per second of video, counting from the time the item was recorded.
                long time = videoInspectionBean.getCreateTime();
                int duration = VideoInspectionDetailsActivity.getLocalVideoDuration(videoInspectionBean.getPath());
                // A duration of 0 or less adds no timestamps. A duration of 3 adds four labels,
                // one for each second window from 0–1 to 3–4.
                for (int i = 0; duration > 0 && i < duration + 1; i++) {
                    // DateUtils.format must give at least three colon-separated parts. Each colon
                    // is written as \: so the encoder's text filter takes it as a literal.
                    String[] times = DateUtils.format(time).split(":");
                    epVideo.addText(new EpText(410, 1230, 30, EpText.Color.White, sd_fontPath,
                            times[0] + "\\:" + times[1] + "\\:" + times[2], new EpText.Time(i, i + 1)));
                    time += 1000;
                }
                EpEditor.exec(epVideo, outputOption, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        // Cleared before calling editComplete, or the next editVideo would return
                        // at once.
                        isEdit = false;
                        // The item now points at the encoded file, and the flag keeps a retry from
                        // encoding it again.
                        videoInspectionBean.setPath(outputPath);
                        videoInspectionBean.setEditComplete(true);
                        editComplete();
                    }

                    @Override
                    public void onFailure() {
                        // The chain stops here; this item is still pending, so the next upload
                        // starts with it.
                        isEdit = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtil.getInstance().showLongToast(getApplicationContext(), "视频出现错误!");
                            }
                        });
                    }

                    @Override
                    public void onProgress(float progress) {
                    }
                });
            }
        }).start();
    }

    //保存视频文件
    private File getVideoFile(String name) {
        // Created if missing; the font and the logo share this directory.
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/name/video/";
        FileUtils.makeDir(rootPath);
        return new File(rootPath, name + "video.mp4");
    }

    //先上传视频和截图，再上传巡检数据(整改时只交回视频id)
    private void uploadVideo() {
        videoServiceBean.uploadVideo(dataList, 0, new CallbackListener<HttpApiData<Void>>() {
            @Override
            public void onSuccess(HttpApiData<Void> data) {
                try {
                    if (type == 2) {
                        // The uploaded videos' ids go back in the items' order, which is the order
                        // the details screen flagged them in.
                        String[] result = new String[dataList.size()];
                        for (int i = 0; i < dataList.size(); i++) {
                            // Ids come in pairs of video and screenshot, so the even indexes are
                            // the videos: [v0,s0,v1,s1] gives [v0,v1].
                            result[i] = data.getData()[2 * i];
                        }
                        progressDialog.dismiss();
                        setResult(RESULT_OK, new Intent().putExtra("result", result));
                        finish();
                        return;
                    }
                    AppUserInfo appUserInfo = SharedPreferencesUtil.getAppUserInfo(VideoInspectionActivity.this);
                    VideoCheckDto videoCheckDto = new VideoCheckDto();
                    // The user's own area and project, replaced below for a chosen workplace.
                    videoCheckDto.setAreaCode(appUserInfo.getAdministrativeAreaCode());
                    videoCheckDto.setProjectId(appUserInfo.getProjectId());
                    // Opened by the government for a chosen workplace: the record is that one's.
                    if (isGovernment && inspectionId != null) {
                        videoCheckDto.setAreaCode(areaCode);
                        videoCheckDto.setProjectId(inspectionId);
                    }
                    videoCheckDto.setCheckPeopleId(appUserInfo.getWhaleUserId() + "");
                    videoCheckDto.setCheckPeopleName(appUserInfo.getName());
                    videoCheckDto.setDepartmentState(appUserInfo.getType() == 4 ? "6008" : "6000");
                    videoCheckDto.setInitiatorPeopleId(appUserInfo.getWhaleUserId() + "");
                    videoCheckDto.setState(5130);
                    // The government's own inspections are type 2, which its list asks for.
                    videoCheckDto.setType(isGovernment ? 2 : 1);
                    // Two ids come back per item: its video, then its screenshot.
                    ArrayList<VideoCheckContentDto> videoCheckContentDtos = new ArrayList<>();
                    int j = 0;
                    for (VideoInspectionBean videoInspectionBean : dataList) {
                        VideoCheckContentDto videoCheckContentDto = new VideoCheckContentDto();
                        videoCheckContentDto.setDictId(videoInspectionBean.getId());
                        ArrayList<VideoImageEntity> videos = new ArrayList<>();
                        VideoImageEntity video = new VideoImageEntity();
                        // j moves two ids per item: the video first, then the screenshot.
                        video.setVideoUrl(data.getData()[j++]);
                        video.setTypeCode(videoInspectionBean.getId());
                        video.setRemark(videoInspectionBean.getRemark());
                        videos.add(video);
                        videoCheckContentDto.setVideoImageEntityList(videos);
                        videoCheckContentDto.setVideoImage(data.getData()[j++]); //视频巡检的截图
                        videoCheckContentDtos.add(videoCheckContentDto);
                    }
                    videoCheckDto.setVideoCheckContentDtoList(videoCheckContentDtos);
                    // A fix that arrives after this point is not sent.
                    if (latitude != null) {
                        videoCheckDto.setLatitude(latitude + "");
                    }
                    if (longitude != null) {
                        videoCheckDto.setLongitude(longitude + "");
                    }
                    videoServiceBean.uploadData(videoCheckDto, new CallbackListener<HttpApiData<Void>>() {
                        @Override
                        public void onSuccess(HttpApiData<Void> voidHttpApiData) {
                            progressDialog.dismiss();
                            ToastUtil.getInstance().showLongToast(getApplicationContext(), "上传视频成功！");
                            finish();
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            progressDialog.dismiss();
                            // The screen stays open, so the user can upload again without encoding
                            // again.
                            ToastUtil.getInstance().showLongToast(getApplicationContext(), "上传视频失败！");
                        }
                    });
                } catch (Exception e) {
                    // Fewer than two ids per item also ends here, as an index out of bounds.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    ToastUtil.getInstance().showLongToast(getApplicationContext(), "上传视频失败！");
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                progressDialog.dismiss();
                ToastUtil.getInstance().showLongToast(getApplicationContext(), "上传视频失败！");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume asks for a fix; it arrives as a LOCATION event.
        new LocationUtils().init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, where the coordinates are read when the record is built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getMessageType() == MessageEvent.MessageType.LOCATION) {
            BDLocation location = (BDLocation) event.getMessageData();
            // A null location keeps the previous fix.
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        }
    }
}
