/*
 * Runs a WebView app shell and connects the page to native features: Bluetooth identity-card
 * readers, QR scanning with an optional HTTP call, image or video picking for file inputs,
 * location updates and an in-app upgrade check. EventBus messages drive Bluetooth setup, the
 * device picker, Bluetooth shutdown and scanning, and each result goes back to the page by running
 * a JavaScript function such as current.getPersonInfoByBluetooth, current.onBluetoothConnected,
 * readQRCode or setLocation. Fields shared between these flows include the two pending upload
 * callbacks, the selected device MAC, the card-reader API object and the polling thread. A CVR
 * read needs the INIT_BLU flow to have created the API object first.
 */
package com.dorrazo.name;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.milatro.bluetooth.HSBlueApi;
import com.milatro.bluetooth.HSLOG;
import com.milatro.bluetooth.IDCardInfo;
import com.evtator.plsy.reader.sdk.common.Info;
import com.dorrazo.imageselector.utils.FileUtils;
import com.dorrazo.imageselector.view.ImageSelectorActivity;
import com.dorrazo.name.api.AppDataCallBack;
import com.dorrazo.name.bean.App;
import com.dorrazo.name.bean.QRbean;
import com.dorrazo.name.bean.message.MessageEvent;
import com.dorrazo.name.dialog.BTDevGetDialog;
import com.dorrazo.name.dialog.NewVersionDialog;
import com.dorrazo.name.dialog.UpdateProgressDialog;
import com.dorrazo.name.qrcode.CustomCaptureActivity;
import com.dorrazo.name.service.VideoServiceBean;
import com.dorrazo.name.upgrade.NotificationHelper;
import com.dorrazo.name.util.Base64Utils;
import com.dorrazo.name.util.BitmapUtil;
import com.dorrazo.name.util.HexUtil;
import com.dorrazo.name.util.HttpUtil;
import com.dorrazo.name.util.InstallUtil;
import com.dorrazo.name.util.LocationUtils;
import com.dorrazo.name.util.LogUtil;
import com.dorrazo.name.util.MyConstant;
import com.dorrazo.name.util.PermissionUtils;
import com.dorrazo.name.util.SharedPreferencesUtil;
import com.dorrazo.name.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class WebMainActivity extends AppCompatActivity {

    /**
     * Request code for the all-files-access settings screen. onActivityResult passes this code on
     * to onRequestPermissionsResult, which checks the access again and then asks for the Bluetooth
     * and location permissions.
     */
    private static final   int                  REQUEST_CODE     = 1024;
    /**
     * Used by both the storage request and the tel: call-permission request, so both results go
     * through the same branch in onRequestPermissionsResult, and that branch calls update() when
     * the permission is granted.
     */
    private static final   int                  REQUEST_WRITE_CODE = 2048;
    /**
     * Request code for the video-capture intent started by recordVideo.
     */
    private static final   int                  VIDEO_REQUEST = 120;
    private static final   int                  PHOTO_REQUEST = 100;
    /**
     * Request code for the QR capture screen; its result is handled in the REQUEST_CODE_SCAN
     * branch of onActivityResult.
     */
    private static final   int                  REQUEST_CODE_SCAN = 2001;
    private                String               TAG           = getClass().getSimpleName();
    private                WebView              mWebView;
    private                ProgressBar          mProgressbar;
    /**
     * Pending file-input callback for the single-Uri chooser entry points; it is cleared after one
     * value is delivered.
     */
    private                ValueCallback<Uri>   mUploadMessage;
    /**
     * Pending file-input callback from onShowFileChooser. insertImg and setVoid deliver to this
     * one before mUploadCallbackAboveL's single-Uri counterpart and then set it to null.
     */
    private                ValueCallback<Uri[]> mUploadCallbackAboveL;
    private                NewVersionDialog newVersionDialog;
    /**
     * Static so getMac can return it without an instance; it holds "name(MAC)" of the device most
     * recently picked in the list dialog.
     */
    private     static     String  conNameMac = "";

    private                BTDevGetDialog mBTDevGetDialog;
    /**
     * MAC addresses already listed during the current discovery, used to drop repeat reports of
     * the same device; it is cleared each time the dialog is shown.
     */
    private ArrayList<String>   btDevAddressList                     = new ArrayList<>();
    private                BTDeviceFinder       mBtDevFinder;
    private                BluetoothAdapter     mBtAdapter       = null;
    /**
     * Return value of api.init(); -1 shows the initialisation-failed toast.
     */
    private                int                  ret;
    private                HSBlueApi            api;
    /**
     * Set to 1 once an INIT_BLU event has been handled and back to 0 on BLU_EXIT, so repeated
     * INIT_BLU events do not initialise the reader again.
     */
    public static          int                  initBlu=0;
    /**
     * Photo most recently decoded by the CVR read loop.
     */
    public                 Bitmap               nvBitmapIdCard;
    private                IDCardInfo           ic;
    private                ArrayAdapter<String> mBTDevListViewAdapter;
    /**
     * Kept in step with the adapter rows so getBle can find whether the chosen MAC is an LE
     * device.
     */
    private                ArrayList<BleDevBean>  btDevList                 = new ArrayList<>();
    private                String               mUserSelectedBTDevMac       = "";
    /**
     * Directory handed to HSBlueApi; it is set in init() under external storage.
     */
    private     String               filepath                    = "";
    private                ReaderTask              readerTask;
    private                Uri imageUri;
    final          int REQUEST_LOCATION_PERMISSIONS =152;
    /**
     * Every callback only calls super, so LE scan results are not used here. The object serves as
     * the handle that flush, stop and start all need to refer to the same scan, while the device
     * list is filled by the BTDeviceFinder listener.
     */
    private     ScanCallback               mScanCallback              =new ScanCallback() {
        @Override
        public void onScanResult(int callbackType,ScanResult result) {
            super.onScanResult(callbackType,result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };
    /**
     * When true, each chooser entry point records a video instead of opening the image selector.
     */
    private boolean videoFlag               = false;
    private  VideoServiceBean service;
    /**
     * Volatile because the worker loop reads it on its own thread. The loop keeps running only
     * while this field points at that thread, so bluExit stops it by setting the field to null.
     */
    private volatile Thread                CVRthread;
    /**
     * Time of the last back press that showed the exit toast, used to require a second press
     * within 2000 ms.
     */
    private                long exitTime = 0;
    /**
     * Request code for the camera and storage permissions needed by the image selector.
     */
    final          int REQUEST_CODE_PERMISSIONS=5001;
    private static final int REQUEST_CODE_FILE_CHOOSER = 130;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Start URL from the launching intent; initWebView uses its default address when this is
        // null.
        String url=getIntent().getStringExtra("url");

        // Runs first so that, once storage access is confirmed, update() starts the version check
        // while the page loads.
        initWritePermission();
        initWebView(url);
        initWebSettings();//webview 属性
        initWebViewClient();//负责呈现内容
        initWebChromeClient();//负责内容页
        // Registers the @Subscribe handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);

    }

    /**
     * The decoded text comes back in onActivityResult under REQUEST_CODE_SCAN.
     */
    public void scan() {
        CustomCaptureActivity.start(WebMainActivity.this,REQUEST_CODE_SCAN, R.style.XQRCodeTheme_Custom);
    }

    public static String getMac() {
        return conNameMac;
    }

    /**
     * From Android M on, init() runs only when all five permissions are already granted; otherwise
     * the request chain in initPermission runs first. Below M, permissions are granted at install
     * time, so init() runs directly.
     */
    private void initBlue() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                init();
            } else {
                initPermission();
            }
        } else {
            init();
        }
    }
    /**
     * From Android R on, all-files access must be granted before the runtime permissions are
     * requested. Without it the system settings screen opens, and its return is sent through
     * REQUEST_CODE in onActivityResult back into this same check.
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            if (Environment.isExternalStorageManager()){
                requestPermissions(new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_LOCATION_PERMISSIONS);
            }else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent
                        , REQUEST_CODE);
            }
        }else {
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_LOCATION_PERMISSIONS);
        }
    }
    /**
     * Creates the CVR reader API over a library directory on external storage. api is assigned
     * even when init() returns -1, and startReadIdCVRCard relies on it being set.
     */
    private void init() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBtAdapter = bluetoothManager.getAdapter();
        filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wltlib";
        api = new HSBlueApi(this, filepath);
        //读取文件的初始化
        ret = api.init();
        HSLOG.m_Addlog=true;

        if(ret == -1){
            Toast.makeText(this,"初始化失败",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds a new picker dialog on each call. The finder listener fills it with devices whose
     * names start with CVR or iDR, each row formatted as "name\nMAC" so the click handler can
     * split it again. btDevList records whether each row is LE.
     */
    private void getBluList() {
        final ListView deviceList = new ListView(this);
        mBTDevGetDialog = new BTDevGetDialog(WebMainActivity.this);
        mBtDevFinder = BTDeviceFinder.getFinder(WebMainActivity.this);
        mBtDevFinder.setClientListener(new BTDeviceFinder.OnDeviceFoundListener() {

            @Override
            public void onDeviceFound(BluetoothDevice device) {
                String address = device.getAddress();

                // Reports with a null or empty address, already-listed addresses and unnamed
                // devices are skipped.
                if (address != null) {
                    if(address.isEmpty()){
                        return;
                    }

                    if (!btDevAddressList.contains(address)) {
                        if(device.getName()==null){
                            return;
                        }
                        // CVR devices are always recorded as classic Bluetooth, whatever type they
                        // report.
                        if(device.getName().startsWith("CVR")){
                            BleDevBean bleDevBean=new BleDevBean();
                            bleDevBean.setBle(false);
                            bleDevBean.setMac(address);
                            bleDevBean.setName(device.getName());
                            btDevAddressList.add(bleDevBean.getMac());
                            btDevList.add(bleDevBean);
                            mBTDevListViewAdapter.add(bleDevBean.getName() + "\n" + bleDevBean.getMac());
                            Log.e(TAG,bleDevBean.getName() + "\n" + bleDevBean.getMac());
                        }else if(device.getName().startsWith("iDR")){
                            // For iDR devices the reported type decides the link: LE becomes BLE,
                            // classic or dual becomes classic, and an unknown type is not listed.
                            int type=device.getType();
                            if(BluetoothDevice.DEVICE_TYPE_LE==type){
                                BleDevBean bleDevBean=new BleDevBean();
                                bleDevBean.setBle(true);
                                bleDevBean.setMac(address);
                                bleDevBean.setName(device.getName());
                                btDevAddressList.add(bleDevBean.getMac());
                                btDevList.add(bleDevBean);
                                mBTDevListViewAdapter.add(bleDevBean.getName() + "\n" + bleDevBean.getMac());
                                Log.e(TAG,bleDevBean.getName() + "\n" + bleDevBean.getMac());
                            }else if((BluetoothDevice.DEVICE_TYPE_CLASSIC==type)||(BluetoothDevice.DEVICE_TYPE_DUAL==type)){
                                BleDevBean bleDevBean=new BleDevBean();
                                bleDevBean.setBle(false);
                                bleDevBean.setMac(address);
                                bleDevBean.setName(device.getName());
                                btDevAddressList.add(bleDevBean.getMac());
                                btDevList.add(bleDevBean);
                                mBTDevListViewAdapter.add(bleDevBean.getName() + "\n" + bleDevBean.getMac());
                                Log.e(TAG,bleDevBean.getName() + "\n" + bleDevBean.getMac());
                            }

                        }
                    }
                }
            }
        });

        // Checks and opens the adapter before the dialog's show listener starts discovery; the
        // return values are not used here.
        mBtDevFinder.checkBTAdapter();
        mBtDevFinder.openBTAdapter();
        // Each time the dialog opens, the three lists are reset so rows and btDevList stay
        // aligned, and both the LE scan and classic discovery restart.
        mBTDevGetDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @SuppressLint("MissingPermission")
            @Override
            public void onShow(DialogInterface dialog) {
                btDevAddressList.clear();
                mBTDevListViewAdapter.clear();
                btDevList.clear();
                if(mBtAdapter != null){
                    try {
                        // A flush and stop with the same callback come before startScan, so a scan
                        // left over from an earlier show is not registered twice.
                        // getBluetoothLeScanner returns null while Bluetooth is off, and the catch
                        // below absorbs the resulting exception.
                        mBtAdapter.getBluetoothLeScanner().flushPendingScanResults(mScanCallback);
                        mBtAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                        //设定服务过滤
                        List<ScanFilter> filters = new ArrayList<ScanFilter>();
                        // Limits the LE scan to advertisers of this service UUID.
                        ParcelUuid puuid=new ParcelUuid(UUID.fromString("00001101-0000-0100-8000-00805F9B34FB"));
                        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(puuid).build();
                        filters.add(filter);
                        ScanSettings settings = new ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                .build();

                        mBtAdapter.getBluetoothLeScanner().startScan(filters, settings, mScanCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A negative result adds a message row instead of a device: -1 means no adapter
                // and -2 means the adapter is off. These rows have no "\n", so clicking them fails
                // the check in onItemClick and does nothing.
                int iret = mBtDevFinder.searchBTDevice();
                if (iret < 0) {
                    String errorMsg = "";
                    if (-1 == iret) {
                        errorMsg = "没有找到蓝牙适配器";
                    } else if (-2 == iret) {
                        errorMsg = "请打开蓝牙适配器";
                    }
                    mBTDevListViewAdapter.add(errorMsg);
                    Log.e(TAG,errorMsg);
                }
            }
        });

        // Dismissing the dialog, including the dismiss on item click, stops both classic discovery
        // and the LE scan.
        mBTDevGetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @SuppressLint("MissingPermission")
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBtDevFinder.cancelSearchDev();
                try {
                    if(mBtAdapter != null){
                        mBtAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Must be assigned before the dialog is shown, because onShow and the found listener both
        // write to this adapter.
        mBTDevListViewAdapter = new ArrayAdapter<String>(WebMainActivity.this, R.layout.item_dialog_simple_list);
        deviceList.setAdapter(mBTDevListViewAdapter);
        deviceList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dismisses first so scanning stops before connecting. Only rows with exactly two
                // parts, where the second is six colon-separated hex pairs, are accepted:
                // "iDR-X\nAA:BB:CC:DD:EE:FF" passes, while a one-line error row is ignored.
                mBTDevGetDialog.dismiss();
                String item = mBTDevListViewAdapter.getItem(i);
                String temp[] = item.split("\n");
                if (temp.length != 2 || !temp[1].matches("^([0-9a-fA-F]{2})(([:][0-9a-fA-F]{2}){5})$")) {
                    return;
                }
                mUserSelectedBTDevMac = temp[1];
                // For the example row this gives "iDR-X(AA:BB:CC:DD:EE:FF)"; it is stored in the
                // static field that getMac returns.
                String conName = temp[0] + "(" + mUserSelectedBTDevMac + ")";
                Log.e(TAG,"mUserSelectedBTDevMac："+mUserSelectedBTDevMac);
                conNameMac =conName;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // JSON.toJSONString turns the name into a quoted, escaped JavaScript
                        // string literal, so quotes in a device name cannot break the call.
                        mWebView.evaluateJavascript("current.onBluetoothConnected("+JSON.toJSONString(conNameMac)+")", null);
                    }
                });
                // conName starts with the device name, so the name prefix chooses the reader: iDR
                // uses ReaderTask over BLE or classic as getBle reports, and CVR uses the
                // HSBlueApi polling loop.
                if (conName.startsWith("iDR")) {
                    startBleReadCard(getBle());
                } else if (conName.startsWith("CVR")) {
                    startReadIdCVRCard();
                }
            }
        });

        // Show and setList run on the UI thread, with the list attached after the dialog is
        // showing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBTDevGetDialog.show();
                mBTDevGetDialog.setList(deviceList);
            }
        });

    }

    /**
     * Looks up the selected MAC in btDevList. A later duplicate would win, and an unknown MAC
     * gives false, so the read falls back to classic Bluetooth.
     */
    private boolean getBle() {
        boolean isBle = false;
        if (btDevList != null && btDevList.size() > 0) {
            for (BleDevBean bean : btDevList) {
                if (bean.getMac().equals(mUserSelectedBTDevMac)) {
                    isBle = bean.isBle();
                }
            }
        }
        return isBle;
    }

    /**
     * Starts a ReaderTask in loop mode for the chosen device, with the device type taken from
     * isBle, read_fp off and read_ab and read_b_cid on. Card data is handled by the
     * ReportReadIDCardEvent and ReportReadACardEvent subscribers below, and any exception during
     * setup is only printed.
     */
    private void startBleReadCard(boolean isBle) {
        try {
            readerTask = ReaderTask.create(WebMainActivity.this, ReaderTask.ReadIDCardMode.loop);
            readerTask.init();
            // Uses the default adapter rather than mBtAdapter, so this path does not depend on
            // init() having run.
            BluetoothDevice btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mUserSelectedBTDevMac);
            DeviceParamBean deviceParamBean = new DeviceParamBean();
            if (isBle == true) {
                deviceParamBean.setDevice_type(DeviceParamBean.DEV_TYPE_BLE);
            } else {
                deviceParamBean.setDevice_type(DeviceParamBean.DEV_TYPE_BT);
            }
            deviceParamBean.setRead_fp(false);
            deviceParamBean.setRead_ab(true);
            deviceParamBean.setRead_b_cid(true);
            deviceParamBean.setUser_obj(btDevice);
            readerTask.startReadcard(deviceParamBean);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs api from init(). connect returns 0 on success, and only then are the SAM query and
     * wake sent. A polling thread is created only when none is running, so choosing the device
     * again reuses the existing loop.
     */
    private void startReadIdCVRCard() {
        if (api == null) {
            Toast.makeText(this,"初始化失败",Toast.LENGTH_LONG).show();
            return;
        }
        int iRet = api.connect(mUserSelectedBTDevMac);
        if (iRet == 0) {
            api.Get_SAM(500);
            api.wake();
            if (CVRthread == null) {
                CVRthread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The loop ends once bluExit sets CVRthread to null or the field points at
                        // another thread; the check runs again after each 2000 ms sleep.
                        while (CVRthread == Thread.currentThread()) {
                            // Authenticate runs while holding the api lock. The read it triggers
                            // is posted to the UI thread and runs outside that lock.
                            synchronized (api) {
                                int iRet = api.Authenticate(500);
                                // A result of 1 is the only case that leads to a card read; any
                                // other value just waits for the next poll.
                                if (iRet == 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                ic = new IDCardInfo();
                                                // Reads the card on the UI thread with a 2000 ms
                                                // timeout; 1 means success, and anything else sends
                                                // nothing to the page.
                                                int iRet = api.Read_Card(ic, 2000);
                                                PersonBean personBean=new PersonBean();
                                                if (iRet == 1) {
                                                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                                                    // Name, dates, sex and the other fields are filled
                                                    // only for this cert type. Other types still
                                                    // continue to the photo step with those fields left
                                                    // unset.
                                                    if (ic.getcertType() == " ") {
                                                        personBean.setName(ic.getPeopleName());
                                                        personBean.setBirthday(sf.format(ic.getBirthDay()));
                                                        personBean.setAddress(ic.getAddr());
                                                        personBean.setNation(ic.getPeople());
                                                        // "男" maps to "1" and every other value to "0".
                                                        if (ic.getSex().equals("男")) {
                                                            personBean.setSex("1");
                                                        }else{
                                                            personBean.setSex("0");
                                                        }
                                                        personBean.setIdCard(ic.getIDCard());
                                                        personBean.setPolice(ic.getDepartment());
                                                        // Takes characters 0-4, 5-7 and 8-10 and drops the
                                                        // separators at positions 4 and 7, so "2015.06.01"
                                                        // becomes "2015-06-01" whatever the separator
                                                        // character is.
                                                        personBean.setStartDate(ic.getStartDate().substring(0,4)+"-"+ic.getStartDate().substring(5,7)+"-"+ic.getStartDate().substring(8,10));
                                                        // The value "长期" is passed through unchanged; other
                                                        // end dates are reshaped the same way as the start
                                                        // date.
                                                        if(!ic.getEndDate().equals("长期")){
                                                            personBean.setEndDate(ic.getEndDate().substring(0,4)+"-"+ic.getEndDate().substring(5,7)+"-"+ic.getEndDate().substring(8,10));
                                                        }else{
                                                            personBean.setEndDate(ic.getEndDate());
                                                        }

                                                    } else if (ic.getcertType() != "J") {
                                                        ic.getcertType();
                                                    }
                                                    try {
                                                        // Fixed-size buffer that unpack fills with the photo
                                                        // image. If unpack does not return 1, the method
                                                        // returns before setData, so the page receives
                                                        // nothing for this read.
                                                        byte[] bmpByte = new byte[38862];
                                                        iRet = api.unpack(ic.getwltdata(), bmpByte, "");
                                                        if (iRet != 1) {
                                                            return;
                                                        }

                                                        Bitmap bitmap = BitmapFactory.decodeByteArray(bmpByte, 0, bmpByte.length);
                                                        nvBitmapIdCard = bitmap;
                                                        //保存证件照片
                                                        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/name/photo");
                                                        if (!dir.exists()) {
                                                            dir.mkdirs();
                                                        }
                                                        File file = new File(dir, ic.getIDCard() + ".png");
                                                        FileOutputStream fos = null;
                                                        try {
                                                            fos = new FileOutputStream(file);
                                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                                            // Flushing and syncing before the read-back makes
                                                            // sure imageToBase64 sees the whole PNG. The finally
                                                            // block closes the stream again if an exception
                                                            // skipped the close above.
                                                            fos.flush();
                                                            fos.getFD().sync();
                                                            fos.close();

                                                        } catch (FileNotFoundException e) {
                                                            e.printStackTrace();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        } finally {
                                                            if (fos != null) {
                                                                try {
                                                                    fos.close();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                        // setData is reached only when the photo was
                                                        // unpacked; any exception in this block is
                                                        // swallowed, so nothing is sent.
                                                        personBean.setHeadImg(Base64Utils.imageToBase64(file.getAbsolutePath()));
                                                        setData(personBean);

                                                    } catch (Exception e) {
                                                    }
                                                }
                                            } finally {
                                            }
                                        }
                                    });
                                }
                            }
                            // Each loop pass waits 2000 ms after Authenticate, which itself has a
                            // 500 ms timeout.
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                CVRthread.start();
            }
        }
    }

    private void initWebView(String url) {
        mWebView = findViewById(R.id.webview);
        mProgressbar = findViewById(R.id.progress_bar);
        // Uses the fixed default address when the intent carried no URL.
        mWebView.loadUrl(url != null ? url : "https://webapp.example:92");
    }


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebSettings() {
        android.webkit.WebSettings mWebSettings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        //设置webView属性，能够执行JavaScript脚本
        mWebSettings.setJavaScriptEnabled(true);
        // Makes a JsCall bound to this activity callable from page scripts as window.jsCall, which
        // needs the JavaScript setting enabled on the line above.
        mWebView.addJavascriptInterface(new JsCall(WebMainActivity.this,WebMainActivity.this), "jsCall");
        mWebSettings.setPluginState(android.webkit.WebSettings.PluginState.ON);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setDisplayZoomControls(false);

        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.supportMultipleWindows();
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);

        try {
            // The cache and history are wiped on every launch, and together with LOAD_NO_CACHE
            // below each load goes to the network.
            mWebView.clearCache(true);
            mWebView.clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mWebSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        mWebSettings.setAppCacheEnabled(false);
        mWebSettings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setNeedInitialFocus(true);
        // From KitKat on, images load with the page; on older versions they are not loaded
        // automatically.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebSettings.setLoadsImagesAutomatically(true);
        } else {
            mWebSettings.setLoadsImagesAutomatically(false);
        }
        mWebSettings.setNeedInitialFocus(true);

        mWebSettings.setDefaultTextEncodingName("UTF-8");
    }

    private void initWebViewClient() {
        // The progress bar is visible from page start until page finish.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressbar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links place the call with ACTION_CALL once CALL_PHONE is granted. Returning
                // true keeps the WebView from trying to load the tel: URL itself.
                if (url.startsWith("tel:")) {
                    String [] permissions ={Manifest.permission.CALL_PHONE};
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        PermissionUtils.checkMorePermissions(WebMainActivity.this, permissions, new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission() {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                                startActivity(intent);
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDown(String... permission) {
                                Log.i(TAG, "用户拒绝,再次申请");
                                PermissionUtils.requestMorePermissions(WebMainActivity.this,permissions, REQUEST_WRITE_CODE);
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                Log.i(TAG, "用户拒绝，不再询问,向用户解决为什么需要该权限");
                                PermissionUtils.showExplainDialog(WebMainActivity.this,"本操作需要您允许拨号权限", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PermissionUtils.requestMorePermissions(WebMainActivity.this, permissions, REQUEST_WRITE_CODE);
                                    }
                                });
                            }
                        });
                    }else{
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                        startActivity(intent);
                    }
                    return true;
                }else{
                    // Below Android O the client loads the URL itself and returns true; from O on
                    // it returns false so the WebView loads it. Either way navigation stays inside
                    // this WebView.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        view.loadUrl(url);
                    }
                    return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    /**
     * Checks storage read and write. If granted, update() runs; a plain denial asks again, and a
     * "don't ask again" denial shows an explanation first. The results arrive under
     * REQUEST_WRITE_CODE. Below M the permissions come with the install, so update() runs at once.
     */
    private void initWritePermission() {
        String [] permissions ={Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PermissionUtils.checkMorePermissions(WebMainActivity.this, permissions, new PermissionUtils.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    update();
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    Log.i(TAG, "用户拒绝,再次申请");
                    PermissionUtils.requestMorePermissions(WebMainActivity.this,permissions, REQUEST_WRITE_CODE);
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    Log.i(TAG, "用户拒绝，不再询问,向用户解决为什么需要该权限");
                    PermissionUtils.showExplainDialog(WebMainActivity.this,"本操作需要您允许存储权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtils.requestMorePermissions(WebMainActivity.this, permissions, REQUEST_WRITE_CODE);
                        }
                    });
                }
            });
        }else{
            update();
        }
    }

    /**
     * Clears the avatar folder that zipImg writes to, then asks the server for the latest App
     * record and compares its versionCode with the installed one. Failures and re-login callbacks
     * are ignored.
     */
    private void update(){
        try {
            FileUtils.deleteDir(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/name/avatar"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        service=new VideoServiceBean(WebMainActivity.this);
        //版本更新
        try {
            PackageManager packageManager=getPackageManager();
            PackageInfo packInfo=packageManager.getPackageInfo(getPackageName(),0);
            int versionCode=packInfo.versionCode;
            String versionName=packInfo.versionName;
            service.appUpgrade(new AppDataCallBack<App>() {
                @Override
                public void onSuccess(App app) {
                    // Only a strictly higher remote code shows the dialog: installed 12 with
                    // remote 13 shows it, while 13 with 13 does nothing. The callback thread is
                    // not known here, so the dialog is posted to the UI thread.
                    if(app.getVersionCode()>versionCode){//进行升级
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog(app);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int code, String msg) {

                }

                @Override
                public void reLogin(int code, String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first listener saves the App record with the current time as downloadTime and posts a
     * notification carrying the download URL. The second downloads and installs inside the app.
     * Both close the dialog.
     */
    private void showUpdateDialog(final App app) {
        newVersionDialog = new NewVersionDialog(this);
        newVersionDialog.show();
        newVersionDialog.setVersion(app.getVersion());
        newVersionDialog.setContent(app.getDescription());
        newVersionDialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.setDownloadTime(System.currentTimeMillis());
                SharedPreferencesUtil.saveAppInfo(WebMainActivity.this,app);
                NotificationHelper helper=new NotificationHelper(WebMainActivity.this);
                helper.showNotification("App更新",app.getUrl());
                newVersionDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downLoadApk(app.getUrl());
                newVersionDialog.dismiss();
            }
        });
    }

    /**
     * Downloads on a worker thread into the cache directory as app_<millis>.apk, updating the
     * progress dialog. After a 2000 ms pause, a non-empty file is installed and an empty file
     * posts the storage-error message; an exception posts the update-error message with its text.
     */
    private void downLoadApk(final String url) {
        final UpdateProgressDialog progressDialog = new UpdateProgressDialog(this);
        progressDialog.show();

        new Thread() {
            @Override
            public void run() {
                try{
                    File file = new File(FileUtils.getCacheDirectory(WebMainActivity.this), "app_" + System.currentTimeMillis() + ".apk");
                    HttpUtil.getInstance().downLoadFile(file, url, progressDialog);
                    try {
                        // A failure of the shell chmod is only logged, and the install attempt
                        // still goes ahead.
                        String command = "chmod 777 " + file.getAbsolutePath();
                        Runtime.getRuntime().exec(command);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.logExc(e);
                    }
                    Thread.sleep(2000);
                    if(file.length()>0){
                        InstallUtil.installApk(WebMainActivity.this,file,WebMainActivity.this);
                    }else{
                        Message message = new Message();
                        message.what = MyConstant.ERROR_APP_STORE_ERROR_CODE;
                        handler.sendMessage(message);
                    }
                    progressDialog.dismiss();
                }catch (Exception e){
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", e.toString());
                    message.setData(bundle);
                    message.what = MyConstant.ERROR_APP_UPDATE_ERROR_CODE;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Created while the activity is built on the main thread, so messages sent from the download
     * thread show their toasts on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MyConstant.ERROR_APP_DOWNLOAD_ERROR_CODE:
                    Toast.makeText(getApplicationContext(),"网络错误，APP下载失败",Toast.LENGTH_SHORT).show();
                    break;
                case MyConstant.ERROR_APP_STORE_ERROR_CODE:
                    Toast.makeText(getApplicationContext(),"权限不足，App存储失败",Toast.LENGTH_SHORT).show();
                    break;
                case MyConstant.ERROR_APP_UPDATE_ERROR_CODE:
                    String ex = msg.getData().getString("exception");
                    Toast.makeText(getApplicationContext(),"App更新异常:"+ex,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Needs camera and storage access before the image selector opens. On a "don't ask again"
     * denial it shows the explanation and also calls setVoid at once, so the page's pending file
     * input receives null rather than staying open.
     */
    private void showFileChooser() {
        String [] permissions ={Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.checkMorePermissions(WebMainActivity.this, permissions, new PermissionUtils.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    ImageSelectorActivity.start(WebMainActivity.this, 1, 2, true, true, false, "com.dorrazo.name");
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    Log.i(TAG, "用户拒绝,再次申请");
                    PermissionUtils.requestMorePermissions(WebMainActivity.this, permissions, REQUEST_CODE_PERMISSIONS);
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    Log.i(TAG, "用户拒绝，不再询问,向用户解决为什么需要该权限");
                    PermissionUtils.showExplainDialog(WebMainActivity.this, "本操作需要您允许拍照和存储", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtils.requestMorePermissions(WebMainActivity.this, permissions, REQUEST_CODE_PERMISSIONS);
                        }
                    });
                    //手动给它返回一个null;
                    WebMainActivity.this.setVoid();
                }
            });
        }else{
            ImageSelectorActivity.start(WebMainActivity.this, 1, 2, true, true, false, "com.dorrazo.name");
        }

    }

    /**
     * Records at EXTRA_VIDEO_QUALITY 1 with a 10-second limit.
     */
    private void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(android.provider.MediaStore.EXTRA_DURATION_LIMIT, 10);
        startActivityForResult(intent, VIDEO_REQUEST);
    }

    private void initWebChromeClient() {
        mWebView.setWebChromeClient(new MyChromeWebClient());
    }


    /**
     * Sends every file-input request to either the video recorder or the image selector, depending
     * on videoFlag. Whichever callback is stored is completed later by insertImg or setVoid.
     */
    public class MyChromeWebClient extends WebChromeClient {
        private Bitmap mDefaultVideoPoster;
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }



        @Override
        public android.graphics.Bitmap getDefaultVideoPoster() {
            return super.getDefaultVideoPoster();
        }

        /**
         * The openFileChooser overloads are plain methods, not overrides; WebView versions older
         * than Lollipop look them up by signature. They store the single-Uri callback.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg)");
            mUploadMessage = uploadMsg;
            if (videoFlag){
                recordVideo();
            }else {
                showFileChooser();
            }
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            Log.d(TAG, "openFileChoose( ValueCallback uploadMsg, String acceptType )");
            mUploadMessage = uploadMsg;
            if (videoFlag){
                recordVideo();
            }else {
                showFileChooser();
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
            mUploadMessage = uploadMsg;
            if (videoFlag){
                recordVideo();
            }else {
                showFileChooser();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            Log.d(TAG, "onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
            mUploadCallbackAboveL = filePathCallback;
            if (videoFlag){
                recordVideo();
            }else{
                showFileChooser();
            }
            // Returning true takes ownership of filePathCallback, so it must later receive a value
            // or null through insertImg or setVoid before another chooser can work.
            return true;

        }


    };


    /**
     * Compresses the chosen image with Luban into the avatar folder, skipping GIFs and empty
     * paths; ignoreBy(50) sets the size threshold below which Luban leaves a file as it is. Both
     * the success and error paths then run BitmapUtil.compressFile. If building the request
     * throws, the original file is sent uncompressed.
     */
    private void zipImg(final boolean isCamera, final File imageFile) {
        try {
            File dir = new File(BitmapUtil.getSDPath(WebMainActivity.this)+"/name/avatar/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Luban.with(this).ignoreBy(50).load(imageFile).setTargetDir(dir.getAbsolutePath()).filter(new CompressionPredicate() {
                @Override
                public boolean apply(String path) {
                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                }
            }).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                }
                @Override
                public void onSuccess(File file) {
                    //压缩成功
                    File newFile = BitmapUtil.compressFile(WebMainActivity.this, file.getAbsolutePath());
                    insertImg(isCamera, newFile);
                }
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    //压缩失败
                    File newFile = BitmapUtil.compressFile(WebMainActivity.this, imageFile.getAbsolutePath());
                    insertImg(isCamera, newFile);
                }
            }).launch();
        } catch (Exception e) {
            e.printStackTrace();
            insertImg(isCamera,imageFile);
        }
    }

    /**
     * Both isCamera branches deliver in the same way. The Uri[] callback is preferred, and the
     * used callback is set to null so a later result cannot call a consumed callback.
     */
    private void insertImg(boolean isCamera,File imageFile) {
        if (isCamera){
            if (mUploadMessage == null && mUploadCallbackAboveL == null) {
                return;
            }

            if (mUploadCallbackAboveL != null) {
                Uri[] results = {Uri.fromFile(imageFile)};
                mUploadCallbackAboveL.onReceiveValue(results);
                mUploadCallbackAboveL = null;
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(Uri.fromFile(imageFile));
                mUploadMessage = null;
            }
        }else {
            if (mUploadMessage == null && mUploadCallbackAboveL == null) {
                return;
            }

            if (mUploadCallbackAboveL != null) {
                Uri[] results = {Uri.fromFile(imageFile)};
                mUploadCallbackAboveL.onReceiveValue(results);
                mUploadCallbackAboveL = null;
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(Uri.fromFile(imageFile));
                mUploadMessage = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first selected photo is used. A cancelled selector calls setVoid so the page's
        // file input still completes.
        if (requestCode==ImageSelectorActivity.REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                boolean isCamera = data.getBooleanExtra("isCamera", false);
                File imageFile=new File(resultPhotos.get(0).path);
                Log.e(TAG,"imageFile："+resultPhotos.get(0).path);
                Log.e(TAG,"imageFile："+resultPhotos.get(0).uri);

                zipImg(isCamera,imageFile);

            } else {
                setVoid();
            }
        }else if(REQUEST_CODE==requestCode){//所有文件访问权限的设置页返回
            // Returning from the all-files-access settings screen resumes the Bluetooth permission
            // flow through the REQUEST_CODE branch, using empty arrays.
            onRequestPermissionsResult(requestCode, new String[0], new int[0]);
        }else if(REQUEST_CODE_SCAN==requestCode){
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    int type =extras.getInt("result_type");
                    if(type== CustomCaptureActivity.RESULT_SUCCESS){
                        //返回解码字符串
                        String res = extras.getString("result_data");
                        try {
                            // A scanned text that parses as a QRbean with a url becomes an HTTP
                            // request built from its headers, query, data and method. Without a
                            // url, the scanned text is echoed back to readQRCode.
                            QRbean rbean = JSON.parseObject(res,QRbean.class);
                            if(rbean.getUrl()!=null){
                                OkHttpClient client = new OkHttpClient.Builder()
                                        .connectTimeout(60000, TimeUnit.MILLISECONDS)
                                        .readTimeout(60000, TimeUnit.MILLISECONDS)
                                        .build();

                                Request.Builder  request   = new Request.Builder();
                                /***
                                 * 添加 header 数据
                                 */
                                if(rbean.getHeaders()!=null){
                                    rbean.getHeaders().forEach((k,v)->{
                                        request.addHeader(k,v);
                                    });
                                }
                                // A one-element array lets the lambda change the flag. With url
                                // "base" and query {a:1,b:2}, the url becomes "base?a=1&b=2", in
                                // the map's iteration order.
                                final boolean[] first = {true};

                                //拼接url参数
                                if(rbean.getQuery()!=null){
                                    rbean.getQuery().forEach((k,v)->{
                                        if (first[0]) {
                                            rbean.setUrl(rbean.getUrl()+"?"+k+"="+v);
                                            first[0] = false;
                                        } else {
                                            rbean.setUrl(rbean.getUrl()+"&"+k+"="+v);
                                        }
                                    });
                                }
                                request.url(rbean.getUrl());

                                //请求body
                                if(rbean.getData()!=null && rbean.getMethod().equals("get")==false){
                                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), rbean.getData());
                                    if(rbean.getMethod().equals("put")){
                                        request.put(requestBody);
                                    }else if(rbean.getMethod().equals("post")){
                                        request.post(requestBody);
                                    }
                                }
                                Request build = request.build();

                                // OkHttp runs these callbacks on its own threads, so each
                                // evaluateJavascript call is posted back to the UI thread.
                                client.newCall(build).enqueue(new Callback() {

                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        Log.d(TAG, "onFailure: ");
                                        // On a network failure the page gets the original request
                                        // with an empty object as the response.
                                        String eMsg = qrCodeMessage(res, null);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mWebView.evaluateJavascript("readQRCode("+eMsg+")", null);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // Any HTTP status, including an error status, arrives
                                        // here, and the body text is passed through as the
                                        // response.
                                        String respBody = response.body().string();
                                        Log.d(TAG, "onResponse: "+respBody);
                                        String rMsg = qrCodeMessage(res, respBody);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mWebView.evaluateJavascript("readQRCode("+rMsg+")", null);
                                            }
                                        });
                                    }
                                });

                            }else{
                                String sendMsg = qrCodeMessage(res, null);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWebView.evaluateJavascript("readQRCode("+sendMsg+")", null);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Runs on the main thread with the raw scanned text. For example, a
                            // scan of hello that is not JSON gives
                            // readQRCode({"request":"hello","response":{}}).
                            mWebView.evaluateJavascript("readQRCode("+qrCodeMessage(res, null)+")", null);
                        }
                    }else if(type== CustomCaptureActivity.RESULT_FAILED){
                        ToastUtil.getInstance().showLongToast(this,"解析二维码失败");
                    }
                }
            }
        }
    }

    /**
     * The ordered JSONObject keeps "request" before "response". The string it returns is placed
     * directly into the readQRCode call as an object literal.
     */
    private String qrCodeMessage(String request, String response) {
        JSONObject msg = new JSONObject(true);
        msg.put("request", parseJsonValue(request));
        msg.put("response", response == null ? new JSONObject() : parseJsonValue(response));
        return msg.toJSONString();
    }

    /**
     * Returns parsed JSON when the text parses, and falls back to the raw string when parsing
     * throws or yields null, so any scanned text can be embedded in the message.
     */
    private Object parseJsonValue(String text) {
        try {
            Object value = JSON.parse(text);
            return value != null ? value : text;
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Completes whichever callback is pending with null so the page's file input finishes and a
     * new chooser can open. It does nothing when no callback is pending.
     */
    private void setVoid(){
        if (mUploadMessage == null && mUploadCallbackAboveL == null) {
            return;
        }
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    /**
     * Path fragments of the app's root pages; on these pages the back button does not go back in
     * history.
     */
    String [] index = {"/main/government/work","/main/visitor/work","/main/company/work","/main/company/home","/main/government/home","/main/mine"};
    /**
     * On a non-root page with history, back goes back in the WebView. Otherwise a first press
     * shows a toast and records the time, and a second press within 2000 ms ends the process.
     * Example: a press at t=0 shows the toast, a press at 1500 ms exits, and a press at 2500 ms
     * would show the toast again.
     */
    @Override
    public void onBackPressed() {
        boolean isIndexPage = false;
        for (String indexPath : index) {
            if (mWebView.getUrl().contains(indexPath)) {
                isIndexPage = true;
            }
        }

        if ((mWebView != null) && mWebView.canGoBack() && (!isIndexPage)) {
            mWebView.goBack();
        } else {
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtil.getInstance().showLongToast(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering before bluExit means no EventBus card or location events reach this
        // activity while the reader and WebView are torn down.
        EventBus.getDefault().unregister(this);
        bluExit();

        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.destroy();
        }
    }

    /**
     * Stops the reader task, ends the CVR loop by setting CVRthread to null, releases the API and
     * cancels discovery on both the static finder and the stored one. Everything runs in one try,
     * so an exception skips the steps after it.
     */
    private void bluExit() {
        try {
            if (readerTask != null) {
                readerTask.stopReadcard();
                readerTask.release();
            }
            CVRthread = null;
            if (api != null) {
                api.unInit();
            }
            BTDeviceFinder devFinder = BTDeviceFinder.getFinder();
            if (devFinder != null) {
                devFinder.cancelSearchDev();
            }

            if(mBtDevFinder != null){
                mBtDevFinder.cancelSearchDev();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a PersonBean from a successful reader-task read and sends it to the page. Dates
     * arrive as yyyyMMdd, so "19900101" becomes "1990-01-01"; "长期" as the end date is passed
     * through unchanged. Failed events or events without card info are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReportReadIDCardEvent event) {
        try {
            Log.d(TAG, "onEvent ReportReadIDCardEvent");
            if (event == null || !event.isSuccess()) {
                return;
            }
            if (event.getiDCardInfo() == null) {
                return;
            }
            Info.IDCardInfo iDCardInfo  = event.getiDCardInfo();

            PersonBean personBean = new PersonBean();
            personBean.setName(iDCardInfo.name);
            personBean.setBirthday(iDCardInfo.birthday.substring(0, 4) + "-" + iDCardInfo.birthday.substring(4, 6) + "-" + iDCardInfo.birthday.substring(6, 8));
            personBean.setAddress(iDCardInfo.address);
            personBean.setNation(iDCardInfo.nation);

            if (iDCardInfo.gender.equals("男")) {
                personBean.setSex("1");
            }else{
                personBean.setSex("0");
            }

            personBean.setIdCard(iDCardInfo.id);
            personBean.setStartDate(iDCardInfo.expireStart.substring(0, 4) + "-" + iDCardInfo.expireStart.substring(4, 6) + "-" + iDCardInfo.expireStart.substring(6, 8));

            //保存证件照片
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/name/photo");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, iDCardInfo.id  + ".png");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // The photo is written as <id>.png under /name/photo, synced, and read back as
                // Base64, as in the CVR path.
                iDCardInfo.photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.getFD().sync();
                fos.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            personBean.setHeadImg(Base64Utils.imageToBase64(file.getAbsolutePath()));

            if (!iDCardInfo.expireEnd.equals("长期")) {
                personBean.setEndDate(iDCardInfo.expireEnd.substring(0, 4) + "-" + iDCardInfo.expireEnd.substring(4, 6) + "-" + iDCardInfo.expireEnd.substring(6, 8));
            }else{
                personBean.setEndDate(iDCardInfo.expireEnd);
            }

            personBean.setPolice(iDCardInfo.agency);
            // A failure reading the cid is only printed, so the rest of the person data is still
            // sent.
            try {
                personBean.setIdCardCode(event.getCid());
            } catch (Exception e) {
                e.printStackTrace();
            }
            setData(personBean);

        } finally {
        }
    }

    /**
     * Turns the card serial from a successful read into a hex string, applies hex16SwapHL to it
     * and passes the result to setIcData. Failed events or events without a serial are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReportReadACardEvent event) {
        Log.d(TAG, "onEvent ReportReadACardEvent");
        if (event == null || !event.isSuccess()) {
            return;
        }

        if (event.getCard_sn() == null) {
            return;
        }

        String card_sn = HexUtil.bytesToHexString(event.getCard_sn());

        setIcData(HexUtil.hex16SwapHL(card_sn));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMsg eventMsg) {///eventBus接受数据
        // INIT_BLU runs initBlue once per flag cycle and sets initBlu to 1 even if init() is still
        // waiting on a permission dialog. BLU_EXIT clears the flag and releases the readers.
        // Message types not listed are ignored.
        switch (eventMsg.getMessageType()){
            case INIT_BLU:
                if(initBlu==1){
                    return;
                }
                initBlue();
                initBlu=1;
                break;
            case GET_BLU_LIST:

                getBluList();
            break;
            case BLU_EXIT:
                initBlu=0;
                bluExit();
                break;
            case QR:
                scan();
                break;
        }
    }

    private void setIcData(String card_sn) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Sends each request code to its own flow. Unknown codes do nothing.
        switch (requestCode) {
            case REQUEST_WRITE_CODE:
                // A granted storage permission runs update(). A plain denial shows a toast and
                // asks again through initWritePermission, repeating until the user grants or
                // chooses "don't ask again", which then offers the settings screen.
                PermissionUtils.onRequestMorePermissionsResult(WebMainActivity.this, permissions,
                        new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission() {
                                Log.i(TAG, "回调：有权限");
                                update();
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDown(String... permission) {
                                Log.i(TAG, "回调：用户拒绝");
                                Toast.makeText(WebMainActivity.this, "本次操作需要" + Arrays.toString(permission) + "权限", Toast.LENGTH_SHORT).show();
                                initWritePermission();//不断弹框
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                Log.i(TAG, "回调：用户拒绝，不再询问");
                                PermissionUtils.showToAppSettingDialog(WebMainActivity.this, "本操作需要您允许存储，点击确定前往设置");
                            }
                        });
                break;
            case REQUEST_LOCATION_PERMISSIONS:
                // Counts granted permissions. The first denial that still allows a rationale
                // starts initPermission again and leaves the loop. Denials without a rationale are
                // counted as not granted, and at the last index init() runs only if all were
                // granted; otherwise the settings dialog appears. With five requested and five
                // granted, 5 equals 5 and init() runs. An empty result array does nothing.
                int grantResultLoc = 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            initPermission();
                            break;
                        }
                    } else {//同意权限请求
                        grantResultLoc++;
                    }
                    if (i == grantResults.length - 1) {
                        if (grantResults.length == grantResultLoc) {//全部权限都申请成功
                            init();
                        } else {
                            PermissionUtils.showToAppSettingDialog(WebMainActivity.this, "本操作需要您允许位置权限，点击确定前往设置");
                        }
                    }
                }
                break;
            case REQUEST_CODE:
                // Reached from onActivityResult with empty arrays. From Android R on, it asks for
                // the runtime permissions if all-files access was granted, and shows a failure
                // toast if not.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    if (Environment.isExternalStorageManager()){
                        requestPermissions(new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_LOCATION_PERMISSIONS);
                    }else {
                        ToastUtil.getInstance().showLongToast(this,"权限获取失败！");
                    }
                }
                break;
            case REQUEST_CODE_PERMISSIONS:
                // Grant opens the image selector. Either kind of denial calls setVoid so the
                // page's pending file input receives null.
                PermissionUtils.onRequestMorePermissionsResult(WebMainActivity.this, permissions,
                        new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission() {
                                Log.i(TAG, "回调：有权限");
                                ImageSelectorActivity.start(WebMainActivity.this, 1, 2, true, true, false, "com.dorrazo.name");
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDown(String... permission) {
                                Log.i(TAG, "回调：用户拒绝");
                                Toast.makeText(WebMainActivity.this, "本次操作需要" + Arrays.toString(permission) + "权限", Toast.LENGTH_SHORT).show();
                                setVoid();
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                Log.i(TAG, "回调：用户拒绝，不再询问");
                                PermissionUtils.showToAppSettingDialog(WebMainActivity.this, "本操作需要您允许拍照和存储，点击确定前往设置");
                                setVoid();
                            }
                        });
                break;
            default:
                break;
        }
    }


    /**
     * Gson output is placed directly into a javascript: URL as an object literal passed to
     * current.getPersonInfoByBluetooth.
     */
    private void setData(PersonBean personBean) {

        String json = new Gson().toJson(personBean);
        mWebView.loadUrl("javascript:current.getPersonInfoByBluetooth("+json+")");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location tracking starts only when the current page URL contains one of these paths.
        if(mWebView!=null&&(mWebView.getUrl().contains("/home/company/problemReport")||mWebView.getUrl().contains("/home/government/problemReport")||mWebView.getUrl().contains("/home/government/dispatchCreate")||mWebView.getUrl().contains("/home/company/projectDetail")||mWebView.getUrl().contains("/work/government/durationDetail")||mWebView.getUrl().contains("/home/company/todayCheckUpdate")||mWebView.getUrl().contains("/home/company/todayCheckCreat")||mWebView.getUrl().contains("/home/government/todayCheckCreate")|| mWebView.getUrl().contains("/home/company/appointCheckSetting")||mWebView.getUrl().contains("/work/company/companyLocation"))){
            LocationUtils.getInstance().init(this);
        }
    }
    //接收MessageEvent，并根据其Type执行操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only LOCATION events with a non-null location reach the page, as a {lat, lng} object
        // passed to setLocation; other message types are ignored.
        if (event.getMessageType() == MessageEvent.MessageType.LOCATION) {
            BDLocation location = (BDLocation) event.getMessageData();
            if (location!=null){
                WebLocationBean bean = new WebLocationBean();
                bean.setLat(location.getLatitude());
                bean.setLng(location.getLongitude());
                String json = new Gson().toJson(bean,WebLocationBean.class);
                mWebView.loadUrl("javascript:setLocation("+json+")");
            }
        }
    }
}
