/*
 * Shows a paged list of video inspection records under a row of tabs, and keeps that list in step
 * with events sent from other screens. onCreate reads the stored user, whose type picks between
 * government mode, where the tabs are areas fetched from the service, and the other mode, which
 * has three fixed tabs for all, local and uploaded records. Checking a tab sets type or areaCode
 * and starts a refresh of the layout; the refresh listener resets page to 1 and calls
 * getData(true), and load-more calls getData(false). getData fills the shared data list, with the
 * stored local video first where the tab calls for it, then asks the service for a page of ten and
 * either rebuilds the adapter or extends it. EventBus events delete, add or restate rows, and
 * onResume reloads when an event has asked for it.
 */
package com.dorrazo.name.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.dorrazo.imageselector.utils.ScreenUtils;
import com.dorrazo.name.R;
import com.dorrazo.name.api.AppDataCallBack;
import com.dorrazo.name.bean.message.MessageEvent;
import com.dorrazo.name.bean.whale.AppUserInfo;
import com.dorrazo.name.service.VideoServiceBean;
import com.dorrazo.name.util.SharedPreferencesUtil;
import com.dorrazo.name.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoInspectionListActivity extends Activity implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    private ImageView ivBack, ivSearch, ivAdd;
    private TextView tvTitle;
    private RadioGroup radioGroup;
    private SmartRefreshLayout swipeRefreshLayout;
    private SwipeMenuRecyclerView recyclerView;
    private SwipeMenuCreator mSwipeMenuCreator;
    /**
     * The one list every adapter is built over, since setAdapter hands it over by reference;
     * getData, getLocalData and onMessageEvent change it in place, so adapter notifications use
     * its indexes.
     */
    private ArrayList<VideoInspectionListBean> data;
    private VideoInspectionRecyclerViewAdapter adapter;
    /**
     * The stored local video row, or null; set by getLocalData and by the ADD_LOCAL_VIDEO event,
     * and cleared by the swipe delete.
     */
    private VideoInspectionListBean localData;
    private AppUserInfo loginUser;
    private VideoServiceBean videoService;
    /**
     * isGovernment is true only for user type 1; needRefresh is set by the add and delete events
     * and consumed once by onResume.
     */
    private boolean isGovernment, needRefresh;
    private String areaCode;
    /**
     * type is the tab index in non-government mode (0 all, 1 local only, 2 uploaded); page is the
     * 1-based page the next load-more asks for.
     */
    private int type = 0, page = 1;
    /**
     * Counts the list requests; an answer to any but the latest one is dropped, as its tab or area
     * is no longer shown.
     */
    private int lastRequest;
    /**
     * One-shot flag: the next menu the creator builds gets the delete item and clears it, so at
     * most one row per setting gets that item.
     */
    private boolean needShowLocalMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered only in onDestroy, so events are received even while
        // another screen is in front, and applied on return.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_video_inspection_list);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white), 0);
        loginUser = SharedPreferencesUtil.getAppUserInfo(this);
        // Type 1 selects government mode, which changes both the tabs that are built and what the
        // add button opens.
        if (loginUser.getType() == 1) {
            isGovernment = true;
        }
        init();
    }

    private void init() {
        initView();
        initData();
    }

    private void initView() {
        ivBack = findViewById(R.id.img_title_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSearch = findViewById(R.id.img_title_more);
        swipeRefreshLayout = findViewById(R.id.srl_video_inspection);
        recyclerView = findViewById(R.id.rlv_video_inspection);
        radioGroup = findViewById(R.id.rdg_video_inspection);
        ivAdd = findViewById(R.id.iv_video_inspection_add);
        // Users of type 5 get no add button; INVISIBLE keeps its space, so the title layout does
        // not shift.
        if (loginUser.getType() == 5) {
            ivAdd.setVisibility(View.INVISIBLE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                // The creator ignores position and looks only at the flag, so whichever row's menu
                // is built first after the flag is set gets the delete item.
                if (localData != null && needShowLocalMenu) {
                    needShowLocalMenu = false;
                    SwipeMenuItem deleteItem = new SwipeMenuItem(VideoInspectionListActivity.this);
                    deleteItem.setText("删除")
                            .setBackgroundColor(Color.parseColor("#F7313B"))
                            .setTextColor(Color.WHITE)
                            .setTextSize(15)
                            .setWidth(280)
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    rightMenu.addMenuItem(deleteItem);
                }
            }
        };
        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // The menu is closed first because setAdapter below replaces every row view it
                // belongs to.
                menuBridge.closeMenu();
                int direction = menuBridge.getDirection();// 左侧还是右侧菜单。
                int adapterPosition = menuBridge.getAdapterPosition();// RecyclerView的Item的position。
                int menuPosition = menuBridge.getPosition();// 菜单在RecyclerView的Item中的Position。
                // The only menu item is the delete at index 0. deleteLocalVideo's DELETE_LOCAL_VIDEO
                // event (onMessageEvent) removes the local video at index 0; then the adapter is rebuilt.
                if (menuPosition == 0) {
                    // Both are cleared before setAdapter, so the rebuilt rows find the flag false
                    // and no row gets a delete menu again.
                    needShowLocalMenu = false;
                    localData = null;
                    SharedPreferencesUtil.deleteLocalVideo(VideoInspectionListActivity.this);
                    setAdapter();
                }
            }
        };
        recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        ivBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        tvTitle.setText(getResources().getString(R.string.audio_and_video_inspection_text));
        // Load-more stays off until a refresh returns a full page of 10.
        swipeRefreshLayout.setEnableLoadmore(false);
        swipeRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshlayout) {
                getData(false);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Every refresh starts again from page 1; getData(true) then clears the list.
                page = 1;
                getData(true);
            }
        });
        // The list is created before the tabs below, because checking the first tab starts a
        // refresh that clears and fills it.
        data = new ArrayList<>();
        videoService = new VideoServiceBean(this);
        if (isGovernment) {
            // Areas arrive off the UI thread, so the tabs are built inside runOnUiThread; if the
            // request fails, onFailure does nothing, and no tabs appear and no list loads.
            videoService.getAreaList(new AppDataCallBack<List<AreaBean>>() {
                @Override
                public void onSuccess(List<AreaBean> data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first tab carries the user's own area code, so checking it lists
                            // the user's whole area.
                            List<AreaBean> allData = new ArrayList<>();
                            AreaBean userArea = new AreaBean();
                            userArea.setName(getResources().getString(R.string.all_text));
                            userArea.setCode(loginUser.getAreaCode());
                            allData.add(userArea);
                            if (data != null) {
                                boolean hasUserAreaBean = false;
                                for (AreaBean areaBean : data) {
                                    // If any returned area has the user's code, none of the
                                    // returned areas are added: with user code A, the list [A, B]
                                    // gives only the first tab, while [B, C] gives the first tab,
                                    // then B, then C.
                                    if (areaBean.getCode().equals(userArea.getCode())) {
                                        hasUserAreaBean = true;
                                    }
                                }
                                if (!hasUserAreaBean) {
                                    allData.addAll(data);
                                }
                            }
                            // Each tab gets a tenth of the screen width as its left and right
                            // margin; on a screen 1080 px wide that is 108 px on each side.
                            int margin = ScreenUtils.getScreenWidth(VideoInspectionListActivity.this) / 10;
                            for (int i = 0; i < allData.size(); i++) {
                                AreaBean areaBean = allData.get(i);
                                RadioButton rdbtn = new RadioButton(VideoInspectionListActivity.this);
                                // The view id is the index in allData, so ids run 0, 1, 2 and so
                                // on.
                                rdbtn.setId(i);
                                rdbtn.setText("  " + areaBean.getName() + "  ");
                                // Removing the button drawable hides the radio circle, so only the
                                // selector background shows which tab is checked.
                                rdbtn.setButtonDrawable(null);
                                rdbtn.setTextSize(14);
                                rdbtn.setBackground(getResources().getDrawable(R.drawable.radiobutton_bg_selector));
                                rdbtn.setTextColor(getResources().getColor(R.color.color_999999));
                                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
                                params.leftMargin = margin;
                                params.rightMargin = margin;
                                rdbtn.setLayoutParams(params);
                                rdbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // Switching tabs also calls this for the tab being
                                        // unchecked, so only the newly checked tab acts; any
                                        // running refresh is finished first so autoRefresh can
                                        // start a new one.
                                        if (isChecked) {
                                            if (swipeRefreshLayout.isRefreshing()) {
                                                swipeRefreshLayout.finishRefresh();
                                            }
                                            // areaBean is a fresh local in each loop pass, so
                                            // every tab keeps its own area code.
                                            areaCode = areaBean.getCode();
                                            swipeRefreshLayout.autoRefresh();
                                        }
                                    }
                                });
                                radioGroup.addView(rdbtn, i);
                            }
                            // Checking the first tab fires its listener and so starts the first
                            // load.
                            RadioButton radioButton = ((RadioButton) radioGroup.getChildAt(0));
                            radioButton.setChecked(true);
                        }
                    });
                }

                @Override
                public void onFailure(int code, String data) {

                }

                @Override
                public void reLogin(int code, String data) {
                }
            });
        } else {
            // The three labels become tabs whose indexes 0, 1 and 2 are the values of type.
            List<String> list = new ArrayList<>();
            list.add(getResources().getString(R.string.all_text));
            list.add(getResources().getString(R.string.local_video_text));
            list.add(getResources().getString(R.string.uploaded_text));
            int margin = ScreenUtils.getScreenWidth(this) / 10;
            for (int i = 0; i < list.size(); i++) {
                RadioButton rdbtn = new RadioButton(this);
                rdbtn.setId(i);
                rdbtn.setText("  " + list.get(i) + "  ");
                rdbtn.setButtonDrawable(null);
                rdbtn.setTextSize(14);
                rdbtn.setBackground(getResources().getDrawable(R.drawable.radiobutton_bg_selector));
                rdbtn.setTextColor(getResources().getColor(R.color.color_999999));
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
                params.leftMargin = margin;
                params.rightMargin = margin;
                rdbtn.setLayoutParams(params);
                rdbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.finishRefresh();
                            }
                            // The ids set in the loop equal the indexes, so id 1 is the local tab
                            // and gives type 1.
                            switch (buttonView.getId()) {
                                case 0:
                                    type = 0;
                                    swipeRefreshLayout.autoRefresh();
                                    break;
                                case 1:
                                    type = 1;
                                    swipeRefreshLayout.autoRefresh();
                                    break;
                                case 2:
                                    type = 2;
                                    swipeRefreshLayout.autoRefresh();
                                    break;
                                default:
                            }
                        }
                    }
                });
                radioGroup.addView(rdbtn, i);
            }
            // Checking the first tab sets type to 0 and starts the first load.
            RadioButton radioButton = ((RadioButton) radioGroup.getChildAt(0));
            radioButton.setChecked(true);
        }
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.iv_video_inspection_add:
                // Government users open a web page for choosing a workplace, with the user's area
                // code and token passed as query parameters; others open the recording screen.
                if (isGovernment) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("title", "选择项目/消纳站");
                    intent.putExtra("url", "https://service.example:92/" + "work/government/chooseWorkplace?areaCode=" + loginUser.getAreaCode() + "&token=" + loginUser.getToken());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, VideoInspectionActivity.class);
                    intent.putExtra("isGovernment", isGovernment);
                    startActivity(intent);
                }
                break;
            default:
        }
    }

    /**
     * Detaching the old adapter and setting the creator again makes every row view and swipe menu
     * be built afresh, so needShowLocalMenu is read again for the new rows.
     */
    private void setAdapter() {
        recyclerView.setAdapter(null);
        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        adapter = new VideoInspectionRecyclerViewAdapter(this, data);
        recyclerView.setAdapter(adapter);
    }

    private void getLocalData() {
        // A stored local video is appended to the just-cleared list, so it becomes the first row,
        // ahead of the server rows added later.
        localData = SharedPreferencesUtil.getLocalVideo(VideoInspectionListActivity.this);
        if (localData != null) {
            needShowLocalMenu = true;
            data.add(localData);
        }
        // The local tab makes no server request, so the adapter has to be built here.
        if (type == 1) {
            setAdapter();
        }
    }

    private void getData(boolean isRefresh) {
        // Every call raises lastRequest, including the local-tab call that returns early, so any
        // answer still pending for the old tab is then dropped.
        final int request = ++lastRequest;
        if (isRefresh) {
            if (data != null) {
                data.clear();
            }
            // The local row goes into the all tab in non-government mode and into the local tab;
            // type is assigned only in the non-government tab listeners, so in government mode it
            // stays 0 and no local row is added.
            if ((!isGovernment && type == 0) || type == 1) {
                getLocalData();
            }
            // The local tab needs no request: the refresh is finished and the list holds at most
            // the local row.
            if (!isGovernment && type == 1) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.finishRefresh();
                }
                return;
            }
        }
        // Non-government requests carry no area code, so type 2 sends the same request as type 0
        // and differs only by having no local row.
        if (!isGovernment) {
            areaCode = null;
        }
        videoService.getVideoInspectionList(areaCode, page, new AppDataCallBack<List<VideoInspectionListBean>>() {
            @Override
            public void onSuccess(final List<VideoInspectionListBean> data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An answer to an older request is dropped before it can touch the refresh
                        // state or the list.
                        if (request != lastRequest) {
                            return;
                        }
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.finishRefresh();
                        }
                        // A null list leaves the adapter as it was.
                        if (data == null) {
                            return;
                        }
                        if (isRefresh) {
                            // A page size of 10 marks a full page: a refresh that returns 10 sets
                            // page to 2, a load that returns 10 moves it to 3, and a later load
                            // that returns 4 ends with no more data.
                            if (data.size() == 10) {
                                page = 2;
                                swipeRefreshLayout.resetNoMoreData();
                                swipeRefreshLayout.setEnableLoadmore(true);
                            } else {
                                swipeRefreshLayout.setEnableLoadmore(false);
                            }
                            // Server rows are appended after any local row that getLocalData
                            // added.
                            VideoInspectionListActivity.this.data.addAll(data);
                            setAdapter();
                        } else {
                            if (data.size() == 10) {
                                page++;
                                swipeRefreshLayout.finishLoadmore();
                            } else {
                                swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                            }
                            // allNum is where the new rows start: with 11 rows shown and 10 new
                            // ones, positions 11 to 20 are inserted.
                            int allNum = VideoInspectionListActivity.this.data.size();
                            VideoInspectionListActivity.this.data.addAll(data);
                            adapter.notifyItemRangeInserted(allNum, data.size());
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the adapter is rebuilt over whatever the list holds, which
                        // after a refresh is at most the local row, and both indicators are
                        // finished in their failure state.
                        setAdapter();
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.finishRefresh(false);
                        }
                        if (swipeRefreshLayout.isLoading()) {
                            swipeRefreshLayout.finishLoadmore(false);
                        }
                    }
                });
            }

            @Override
            public void reLogin(int code, String data) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so it can change the list and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getMessageType() == MessageEvent.MessageType.DELETE_LOCAL_VIDEO) {
            // The first row is taken to be the local one; the view is not notified here, and
            // needRefresh makes onResume reload the list instead.
            data.remove(0);
            needRefresh = true;
        } else if (event.getMessageType() == MessageEvent.MessageType.EXAMINE) {
            // Rows are matched by id, and those with a null id are skipped; the new state is
            // stored as a string so the adapter's codes match it, for example state 5140 becomes
            // "5140" and shows its badge.
            VideoCheckDto videoCheckDto = (VideoCheckDto) event.getMessageData();
            if (videoCheckDto != null) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getId() != null && data.get(i).getId().equals(videoCheckDto.getId())) {
                        data.get(i).setState("" + videoCheckDto.getState());
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        } else if (event.getMessageType() == MessageEvent.MessageType.ADD_LOCAL_VIDEO) {
            localData = (VideoInspectionListBean) event.getMessageData();
            // The new local video goes to the top and gets the delete menu when the reload on
            // resume rebuilds the rows.
            data.add(0, localData);
            needShowLocalMenu = true;
            needRefresh = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No adapter means the first load has not finished, so an event that arrived earlier
        // triggers no extra reload.
        if (adapter != null && needRefresh) {
            needRefresh = false;
            swipeRefreshLayout.autoRefresh();
        }
    }
}
