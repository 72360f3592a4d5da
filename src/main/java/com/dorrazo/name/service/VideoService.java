/*
 * Declares the video inspection backend operations. The lookups (check styles, check pages,
 * details, areas and the latest app release) report through AppDataCallBack. Uploads, check
 * records, review and device control report through CallbackListener. Every method returns void,
 * so a result arrives only through the callback passed in.
 */
package com.dorrazo.name.service;

import com.dorrazo.name.api.AppDataCallBack;
import com.dorrazo.name.api.HttpApiData;
import com.dorrazo.name.bean.App;
import com.dorrazo.name.video.AreaBean;
import com.dorrazo.name.video.VideoCheckDto;
import com.dorrazo.name.video.VideoInspectionBean;
import com.dorrazo.name.video.VideoInspectionListBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface VideoService {
    /**
     * Takes no filter, because VideoServiceBean always queries the same check-style category.
     */
    void getVideoInspection(AppDataCallBack<List<VideoInspectionBean>> appDataCallBack);

    /**
     * In VideoServiceBean, type 0 also generates and uploads a thumbnail beside each video, and
     * any other type uploads the videos alone to a different folder.
     */
    void uploadVideo(List<VideoInspectionBean> videoList, int type, CallbackListener<HttpApiData<Void>> callbackListener);

    /**
     * VideoServiceBean counts this as successful by the response's codeSuccess(), whereas the file
     * uploads require the literal code 4002.
     */
    void uploadData(VideoCheckDto videoCheckDto, CallbackListener<HttpApiData<Void>> listener);

    /**
     * VideoServiceBean requests ten records per page, and a null areaCode falls back to the
     * signed-in user's project.
     */
    void getVideoInspectionList(String areaCode, int page, AppDataCallBack<List<VideoInspectionListBean>> appDataCallBack);

    /**
     * 根据id查询巡航详情
     *
     * @param id
     * @param appDataCallBack
     */
    void getVideoInspectionDetails(String id, AppDataCallBack<VideoInspectionListBean> appDataCallBack);

    /**
     * 获取地区数据
     *
     * @param appDataCallBack
     */
    void getAreaList(AppDataCallBack<List<AreaBean>> appDataCallBack);

    /**
     * 上传图片
     *
     * @param imgBeanList
     * @param listener
     */
    void uploadImg(ArrayList<File> imgBeanList, CallbackListener<HttpApiData<Void>> listener);

    /**
     * 视频巡航 - 审核
     *
     * @param checkDto
     * @param listener
     */
    void examine(VideoCheckDto checkDto, CallbackListener<HttpApiData<Void>> listener);

    /**
     * 视频巡航 - 控制
     *
     * @param action
     * @param direction
     * @param id
     * @param listener
     */
    void control(String action, String direction, String id, CallbackListener<HttpApiData<Void>> listener);

    /**
     * Resolves with the latest release description parsed from the response's data field.
     */
    void appUpgrade(AppDataCallBack<App> listener);
}
