/*
 * Screen that shows a family member's latest body-composition figures and weight trend, takes a
 * new reading from one of several Bluetooth scale stacks, and posts it to the server. The data
 * path runs from getMemberList to showMemberInfo, which fills the shared user and userJson profile
 * and then calls getFatData and getHistoryData. The connect button picks a stack from
 * preferences.getDeviceSelect() and sdktype: BleManager scanning for named scales, QNBleApi
 * discovery, VTDeviceManager scanning, or BleDeviceManager search and bind. Each stack's data
 * callback ends in an upload whose success handler redraws the member and hides the tip dialog.
 */
package com.oblatra.xwjk.mine;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drasalor.scalelib.BleManager;
import cn.com.drasalor.scalelib.bean.EvaluationResultBean;
import cn.com.drasalor.scalelib.bean.UserBean;
import cn.com.drasalor.scalelib.callback.BleGattCallback;
import cn.com.drasalor.scalelib.callback.BleMtuChangedCallback;
import cn.com.drasalor.scalelib.callback.BleNotifyCallback;
import cn.com.drasalor.scalelib.callback.BleScanCallback;
import cn.com.drasalor.scalelib.callback.BleWriteCallback;
import cn.com.drasalor.scalelib.data.BleDevice;
import cn.com.drasalor.scalelib.exception.BleException;
import cn.com.drasalor.scalelib.scale.M1ScalesUtil;
import cn.com.drasalor.scalelib.scale.N1ScalesUtil;
import cn.com.drasalor.scalelib.scale.ScalesUtils;
import cn.com.drasalor.scalelib.utils.HexUtil;

import com.alibaba.fastjson.JSON;
import com.aliyun.svideo.common.PermissionHelper;
import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.AdapterFatData;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.Config;
import com.oblatra.xwjk.response.FatCountResponse;
import com.oblatra.xwjk.response.FatDataResponse;
import com.oblatra.xwjk.response.HistoryDataResponse;
import com.oblatra.xwjk.response.MemberManageListResponse;
import com.oblatra.xwjk.response.QNUserBean;
import com.oblatra.xwjk.tools.PhaseReportChart3;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.tools.VScaleGattAttributes;
import com.oblatra.xwjk.view.CircleScaleWeightView;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.oblatra.xwjk.view.MemberListDialog;
import com.oblatra.xwjk.view.MyGridView;
import com.lifesense.android.ble.core.application.BindReceiver;
import com.lifesense.android.ble.core.application.BleDeviceManager;
import com.lifesense.android.ble.core.application.ConnectionStateReceiver;
import com.lifesense.android.ble.core.application.model.enums.BindState;
import com.lifesense.android.ble.core.application.model.enums.ConnectionState;
import com.lifesense.android.ble.core.serializer.AbstractMeasureData;
import com.lifesense.android.ble.core.valueobject.DeviceInfo;
import com.vtrump.vtble.VTDevice;
import com.vtrump.vtble.VTDeviceManager;
import com.vtrump.vtble.VTDeviceScale;
import com.vtrump.vtble.VTModelIdentifier;
import com.yolanda.health.qnblesdk.listener.QNBleConnectionChangeListener;
import com.yolanda.health.qnblesdk.listener.QNBleDeviceDiscoveryListener;
import com.yolanda.health.qnblesdk.listener.QNDataListener;
import com.yolanda.health.qnblesdk.listener.QNResultCallback;
import com.yolanda.health.qnblesdk.out.QNBleApi;
import com.yolanda.health.qnblesdk.out.QNBleDevice;
import com.yolanda.health.qnblesdk.out.QNConfig;
import com.yolanda.health.qnblesdk.out.QNScaleData;
import com.yolanda.health.qnblesdk.out.QNScaleStoreData;
import com.yolanda.health.qnblesdk.out.QNUser;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both VTDeviceManager events and BleDeviceManager connection changes.
 * Both are registered on this instance in initView and released in onDestroy, so their callbacks
 * arrive here for the whole life of the screen.
 */
public class FatCountActivity2 extends BaseActivity implements VTDeviceManager.VTDeviceManagerListener, ConnectionStateReceiver {

    /**
     * Key of the intent bundle entry that chooses between OLD_SDK and NEW_SDK. Both values are
     * compared with equals against sdktype throughout the class, so a caller's string must match
     * exactly to select a path.
     */
    public static final String SDK_TYPE = "sdktype";
    public static final String OLD_SDK = "体脂称";
    public static final String NEW_SDK = "云康宝";
    /**
     * Key of the bundle extra that holds SDK_TYPE. When the extra is absent, initView falls back
     * to OLD_SDK.
     */
    public static final String CHENG_BUNDLE = "buncle";
    private CircularImage ivHead;
    private TextView tvName, tvTime;
    private TextView tvWeight, tvBMI;
    private TextView tvBlue;

    private Config mConfig;//秤配置

    private CircleScaleWeightView cswvFatCount;
    private Button btnConnect;
    private AdapterFatData adapterFatData;
    private PhaseReportChart3 reportChart; // 报表

    private List<FatDataResponse> listFatData;
    private List<MemberManageListResponse.MemberManageList> list;

    private LoadDataLayout loadDataLayout;
    private MemberListDialog memberListDialog;
    private FatCountTipAc fatCountTipAc;

    /**
     * Set by the VTDeviceManager callbacks onDeviceServiceDiscovered or onDeviceAdvDiscovered. The
     * scale listener below dereferences it, so VT data can only be handled after one of those
     * callbacks has run.
     */
    private VTDeviceScale mDevice;
    private VTDeviceManager mBleManager;

    /**
     * Profile of the member on screen, filled by showMemberInfo from the member list. Every scale
     * parser copies it into a fresh UserBean with sex lowered by one before passing it to the
     * scale library.
     */
    private UserBean user;
    /**
     * Age, height and gender sent to the VT scale when it replies with code 200. showMemberInfo
     * fills it, so it stays an empty object until the member list has loaded.
     */
    private JSONObject userJson;
    /**
     * Tracks QNBleApi discovery through onStartScan and onStopScan. The connect button starts a
     * new discovery only while this is false.
     */
    private boolean isScanning;
    /**
     * curMemberId is the id of the member on screen and goes into every upload and web URL; sexStr
     * keeps that member's raw sex string for the gender field in upLoadFatData.
     */
    private String curMemberId, sexStr;
    private LinearLayout llChart;

    /**
     * Either OLD_SDK or NEW_SDK, fixed in initView. It decides which scan runs for the first
     * device type, whether QNBleApi exists at all, and whether member picks take effect.
     */
    private String sdktype;

    /**
     * Device connected through BleManager, set in onConnectSuccess. operateBle, the notify and
     * write helpers and disconnect all act on it.
     */
    private BleDevice mBle;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set once a matching scale is found, so later scan hits are ignored. It is also set in
     * onDestroy so that late hits return early.
     */
    private boolean isScaned = false;
    /**
     * One result object passed to every getResultData call for both scale models, so each parse
     * writes into this same instance.
     */
    private final EvaluationResultBean evaluationResultBean = new EvaluationResultBean();
    /**
     * Header fields of the latest mini-scale packet. They are written and read only inside
     * parseMINI2Data.
     */
    private int packageOrder;
    private int infoNumber;
    /**
     * message holds byte 3 of a mini-scale packet; isTestSuccess is its bit 0 and nextData its bit
     * 1, so each is 0 or 1.
     */
    private int message, isTestSuccess, nextData;
    /**
     * Holds the hex payloads of a multi-packet mini-scale result between notifications.
     * parseMINI2Data empties it only after the final packet has been merged.
     */
    private final StringBuilder strBuilder = new StringBuilder();
    /**
     * Index into list of the member to show after a pick or an upload. It stays 0 until a member
     * is chosen from the dialog.
     */
    private int indexMember = 0;
    /**
     * While true, each request switches loadDataLayout to LOADING. showMemberInfo clears it, so
     * refreshes after the first load don't cover the screen.
     */
    private boolean showLoadDataLayout = true;
    private QNBleApi mQNBleApi;
    private QNBleDevice mBleDevice;
    /**
     * QNBleApi link state. doConnect sets it on result code 0 and setBleStatus updates it from
     * connection events; a newly discovered device is connected only while it is false.
     */
    private boolean mIsConnected;
    private QNUserBean mUser;
    private QNConfig mQnConfig;

    /**
     * Request codes checked in onActivityResult. REQUEST_CODE_OPEN_GPS is used when
     * onPermissionGranted opens the location settings.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 0x02;
    private static final int REQUEST_CODE_OPEN_GPS = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_fat_count);
        // initView has to run before getMemberList, because it creates list, loadDataLayout and
        // the adapters that the request callbacks write into.
        initView();
        getMemberList(false);
    }

    @Override
    public void onConnectionStateChange(String mac, ConnectionState connectionState) {
        // Called through the receiver registered with BleDeviceManager in initView. Failed and
        // dropped connections both show the not-connected text, and any other state leaves the
        // label as it is.
        Log.i("onConnectionStateChange", connectionState.name());
        if (connectionState == ConnectionState.CONNECTED) {
            tvBlue.setText("蓝牙已连接");
            Log.e("LS-Bluetooth", "=====" + JSON.toJSONString(BleDeviceManager.getDefaultManager().getDeviceInfoWithMac(mac)));
        } else if (connectionState == ConnectionState.DISCONNECTED) {
            tvBlue.setText("未连接");
        } else if (connectionState == ConnectionState.CONNECTION_FAILED) {
            tvBlue.setText("未连接");
        } else if (connectionState == ConnectionState.CONNECTING) {
            tvBlue.setText("连接中...");
        }
    }

    @Override
    protected void onDestroy() {
        // The BleManager device is disconnected before isScaned is set and the other stacks are
        // released. disconnect also resets the button and status labels.
        disconnect();
        isScaned = true;
        super.onDestroy();
        if (mBleManager != null) {
            mBleManager.releaseBleManager();
        }
        // BleDeviceManager is released unconditionally, matching its unconditional init in
        // initView.
        BleDeviceManager.getDefaultManager().releaseResource();
        // Dismissing here, rather than hiding as close() does, removes the tip dialog window
        // together with the screen.
        if (fatCountTipAc != null) {
            fatCountTipAc.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only QNBleApi discovery is stopped on pause; scans of the other stacks are left running.
        if (sdktype.equals(NEW_SDK)) {
            stopScan();
        }
    }

    private void showTipsDialog() {
        // Created once and reused. close() hides rather than dismisses it, so the same instance
        // can be shown again on the next connect.
        if (fatCountTipAc == null) {
            fatCountTipAc = new FatCountTipAc(this);
        }
        if (!fatCountTipAc.isShowing()) {
            fatCountTipAc.show();
        }
    }

    private void initView() {
        setStatusBarHeight();
        ivHead = findViewById(R.id.iv_fat_count_head);
        tvName = findViewById(R.id.tv_fat_count_name);
        tvTime = findViewById(R.id.tv_fat_count_time);
        tvWeight = findViewById(R.id.tv_fat_count_weight);
        tvBMI = findViewById(R.id.tv_fat_count_bmi);
        tvBlue = findViewById(R.id.tv_fat_count_blue);
        cswvFatCount = findViewById(R.id.cswv_fat_count);
        btnConnect = findViewById(R.id.btn_fat_count_connect);
        list = new ArrayList<>();

        MyGridView mgvFatCount = findViewById(R.id.mgv_fat_count_data);
        keyValue = new String[9];
        valueArray = new String[9];
        listFatData = new ArrayList<>();
        // The adapter keeps listFatData by reference. getFatData refills this same list and calls
        // notifyDataSetChanged instead of building a new adapter.
        adapterFatData = new AdapterFatData(this, listFatData);
        mgvFatCount.setAdapter(adapterFatData);

        llChart = findViewById(R.id.ll_chart);
        // A weight chart is added straight away. getHistoryData later removes it and adds a new
        // one built from the server's series.
        reportChart = new PhaseReportChart3();
        reportChart.type = "体重";
        llChart.addView(reportChart.execute(this));

        findViewById(R.id.layout_fat_count_member).setOnClickListener(this);
        findViewById(R.id.btn_fat_count_connect).setOnClickListener(this);
        findViewById(R.id.tv_fat_count_device).setOnClickListener(this);
        findViewById(R.id.tv_fat_count_details).setOnClickListener(this);
        findViewById(R.id.tv_fat_count_history).setOnClickListener(this);

        loadDataLayout = findViewById(R.id.loadDataLayout);
        // Retrying from the error or no-network state reloads the member list, which in turn
        // reloads the figures and the chart.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMemberList(false);
            }
        });
        Intent intent = getIntent();
        // Without the bundle extra the screen uses OLD_SDK. A caller that passes the bundle must
        // also set SDK_TYPE, because sdktype is dereferenced right after this block.
        if (intent.getBundleExtra(CHENG_BUNDLE) == null) {
            sdktype = OLD_SDK;
        } else {
            Bundle buncle = intent.getBundleExtra(CHENG_BUNDLE);
            sdktype = buncle.getString(SDK_TYPE);
        }
        Utils.loge("当前的sdk" + sdktype);
        // mQNBleApi is created only on this path, so QNBleApi calls elsewhere depend on sdktype
        // being NEW_SDK.
        if (sdktype.equals(NEW_SDK)) {
            mUser = new QNUserBean();
            serConfig();
            mQNBleApi = QNBleApi.getInstance(this);
            Utils.loge("当前为新的sdk" + mQNBleApi.getConfig());
            // Each discovered device replaces mBleDevice. If a link is already up, the discovery
            // triggers a disconnect instead of a second connect.
            mQNBleApi.setBleDeviceDiscoveryListener(new QNBleDeviceDiscoveryListener() {//扫描到设备的时候进行连接
                @Override
                public void onDeviceDiscover(QNBleDevice device) {
                    Utils.loge("当前发现的设备" + device.getName());
                    mBleDevice = device;
                    if (mIsConnected) {
                        doDisconnect();
                    } else {
                        doConnect(device);
                    }
                }

                @Override
                public void onStartScan() {
                    Log.e("ScanActivity", "onStartScan");
                    isScanning = true;
                }

                @Override
                public void onStopScan() {
                    Log.e("ScanActivity", "onStopScan");
                    isScanning = false;

                }

                @Override
                public void onScanFail(int errorCode) {
                    Log.e("ScanActivity", "onScanFail:" + errorCode);
                }

            });
            // The connection and data listeners are attached here, before the connect button can
            // start a discovery.
            initBleConnectStatus();
            initUserData();
        }

        // The rest of the setup runs for both SDK types: BleManager, VTDeviceManager and
        // BleDeviceManager are all initialised regardless of sdktype.
        user = new UserBean();
        // 蓝牙设备的初始化
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If Bluetooth is off, the system enable prompt opens with request code 0.
        // onActivityResult reloads the member list when it comes back with RESULT_OK.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mSwipeBackHelper.forward(enableBtIntent, 0);
        }
        initBle();
        // The key and the listener are set before startBle, so onInited and the later device
        // callbacks reach this activity.
        mBleManager = VTDeviceManager.getInstance();
        String key = "YOUR_VTBLE_SDK_KEY";
        mBleManager.setKey(key);
        mBleManager.setDeviceManagerListener(this);
        mBleManager.startBle(this);
        userJson = new JSONObject();
        // PreferenceStorage.init must come before getBondedMac in the next call, which seeds
        // BleDeviceManager with the stored bonded MAC.
        PreferenceStorage.init(this);
        BleDeviceManager.getDefaultManager().init(this, "YOUR_LIFESENSE_APP_ID", preferences.getUserId(), PreferenceStorage.getBondedMac(),
                new Consumer<AbstractMeasureData>() {
                    @Override
                    public void accept(AbstractMeasureData data) {
                        // Each BleDeviceManager measurement is serialised with fastjson and read
                        // back as org.json to pull out weight and resistance50K. A missing field
                        // throws, and the reading is dropped after the stack trace.
                        Utils.loge("---" + JSON.toJSONString(data));

                        try {
                            org.json.JSONObject temData = new org.json.JSONObject(JSON.toJSONString(data));
                            updateLZData(Utils.getRate(temData.getDouble("weight")), String.valueOf(temData.getInt("resistance50K")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        BleDeviceManager.getDefaultManager().registerConnectionStatusReceiver(this);
        // The location prompt is shown at startup only when the third device type is selected and
        // the GPS provider is off.
        if (preferences.getDeviceSelect().equals("three")) {
            if (!checkGPSIsOpen()) {
                showConfirmDialog();
            }
        }

        // The permission request's result is not acted on here; scanning starts only from the
        // connect button.
        PermissionHelper.getLocationPermission(this, new PermissionHelper.PermissionListener() {
            @Override
            public void allow() {
            }
        });
    }

    private void showConfirmDialog() {
        // When the callback reports isCancel as false, the dialog closes and the system location
        // settings open. No result is awaited, so GPS is not checked again when the user returns.
        final ConfirmDialog confirmDialog = new ConfirmDialog(FatCountActivity2.this, "需要开启定位权限才可正常使用\n体脂秤，是否立即开启？", "取消", "立即开启");
        confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isCancel) {
                if (!isCancel) {
                    confirmDialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mSwipeBackHelper.forward(intent);
                }
            }
        });
        confirmDialog.show();
    }

    void upLoadFatDataNew(String datastr) {
        // Posts the details object reported by the VT scale as a raw JSON string, together with
        // the member and user ids. All three outcomes show a toast and hide the tip dialog; only
        // success also redraws the member at indexMember, so the new figures and chart appear.
        try {
            JSONObject jsobj = new JSONObject();
            jsobj.put("cid", curMemberId);
            jsobj.put("userid", preferences.getUserId());
            jsobj.put("datajson", datastr);
            AsynHttpRequest.httpPost(true, this, "https://api.fatscale.example/xwjk-member/api/member/scale/saveZxw", jsobj, Object.class,
                    new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object res, String msg) {
                            try {
                                Utils.showToast(FatCountActivity2.this, msg);
                                showMemberInfo(false, indexMember);
                                close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRequestFail(String errCode, String msg) {
                            Utils.showToast(FatCountActivity2.this, msg);
                            close();
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean netError, int resCode, byte[] response, Map<String, String> map) {
                            Utils.showToast(FatCountActivity2.this, "网络开小差啦");
                            close();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*******初始化完成意味着可以开始进行操作了**/
    @Override
    public void onInited() {
        // Only logs. The VT scan itself starts from the connect button.
        Utils.loge("====初始化完毕");
    }

    /**发现设备*************/
    @Override
    public void onDeviceDiscovered(VTDevice device) {
        Utils.loge("====onDeviceDiscovered");
    }

    /**发现服务*************/
    @Override
    public void onDeviceServiceDiscovered(VTDevice device) {
        // This callback and onDeviceAdvDiscovered both attach listener, so scale data is handled
        // whichever of them arrives first. The cast expects the device to be a VTDeviceScale.
        Utils.loge("=====onDeviceServiceDiscovered");
        mDevice = (VTDeviceScale) device;
        mDevice.setScaleDataListener(listener);
    }

    /**设备连接*************/
    @Override
    public void onDeviceConnected(VTDevice device) {
        Utils.loge("====已连接");
        tvBlue.setText("蓝牙已连接");
    }

    /**发现设备广播*************/
    @Override
    public void onDeviceAdvDiscovered(VTDevice internalVTDevice) {
        mDevice = (VTDeviceScale) internalVTDevice;
        mDevice.setScaleDataListener(listener);
        Utils.loge("======onDeviceAdvDiscovered");
    }

    /**设备广播消失*************/
    @Override
    public void onDeviceAdvDisappeared(VTDevice internalVTDevice) {
        Utils.loge("======onDeviceAdvDisappeared");
    }

    /**设备配对*************/
    @Override
    public void onDevicePaired(VTDevice device) {
        Utils.loge("====onDevicePaired");
    }

    /**设备断开*************/
    @Override
    public void onDeviceDisconnected(VTDevice device) {
        Utils.loge("===已断开");
        // onDeviceDisconnected and onScanStop both put the status label back to not connected.
        tvBlue.setText("未连接");
    }

    @Override
    public void onScanStop() {
        Utils.loge("=====已停止扫描");
        tvBlue.setText("未连接");
    }

    //监听
    private final VTDeviceScale.VTDeviceScaleListener listener = new VTDeviceScale.VTDeviceScaleListener() {

        /**返回的数据是json字符串,根据code进行判断处理结果*/
        @Override
        public void onDataAvailable(final String json) {
            super.onDataAvailable(json);
            try {
                // Code 200 is answered with the member profile in userJson. Any other code is
                // handled on the UI thread, where code 0 with a details object triggers an upload
                // and every other reply is ignored.
                org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                int code = (int) jsonObject.get("code");
                if (code == 200) {
                    // Sends whatever userJson holds at this moment, so the member must have been
                    // shown first or an empty object goes to the scale.
                    mDevice.setmUserInfo(userJson);
                } else {
                    // The string is parsed again inside the Runnable because only the final json
                    // parameter is captured. The upload and its UI callbacks then start from the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //返回的结果code=0、json格式
                                org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                                int code = jsonObject.getInt("code");
                                if (code == 0 && jsonObject.has("details")) {
                                    String result = jsonObject.getJSONObject("details").toString();
                                    upLoadFatDataNew(result);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRssiReceived(int rssi) {
            super.onRssiReceived(rssi);
        }
    };

    public void getMemberList(final boolean isShowList) {
        // Fetches page 1 with up to 100 members. An empty list sends the user to
        // AddMemberActivity; otherwise list is replaced and either the picker opens or the default
        // member is shown. Server and network failures switch loadDataLayout to its error or
        // no-network state, whose reload button calls this again.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> par = new HashMap<>();
        par.put("currentPage", "1");
        par.put("showCount", "100");
        AsynHttpRequest.httpGet(false, this, "https://api.fatscale.example/xwjk-member/api/member/scale/memberList", par, MemberManageListResponse.class,
                new JsonHttpRepSuccessListener<MemberManageListResponse>() {
                    @Override
                    public void onRequestSuccess(MemberManageListResponse res, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            if (res.data.size() == 0) {
                                // 暂无成员，新增成员
                                mSwipeBackHelper.forward(new Intent(FatCountActivity2.this, AddMemberActivity.class).putExtra("first", true), 1100);
                            } else {
                                list.clear();
                                list.addAll(res.data);
                                if (isShowList) {
                                    showMemberListDialog();
                                } else {
                                    // With isDefault true, showMemberInfo ignores the index and
                                    // looks for the member whose isdefault is "0".
                                    showMemberInfo(true, indexMember);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errCode, String msg) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean netError, int resCode, byte[] response, Map<String, String> map) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    private void addFatData(String key, String value, String valueMin, String valueMax, String pf) {
        // Appends one row to listFatData. An empty value shows a dash with no icon; otherwise the
        // value gets its unit suffix and an icon for below, above or within the range, with the
        // same colour in all three cases. For value "18", min "10", max "20" and pf "%", the row
        // reads "18%" with icon_pw. A non-numeric value or bound throws NumberFormatException to
        // the caller.
        FatDataResponse fat = new FatDataResponse();
        fat.key = key;
        if (Utils.isEmpty(value)) {
            fat.value = "——";
            fat.color = R.color.theme_blue;
            fat.pic = 0;
        } else {
            fat.value = value + pf;
            // Bounds are compared as doubles and are inclusive: "20" against a max of "20" is not
            // above the range and gets icon_pw.
            if (Double.valueOf(value) < Double.valueOf(valueMin)) {
                fat.color = R.color.theme_blue;
                fat.pic = R.drawable.icon_piandi;
            } else if (Double.valueOf(value) > Double.valueOf(valueMax)) {
                fat.color = R.color.theme_blue;
                fat.pic = R.drawable.icon_piangao;
            } else {
                fat.color = R.color.theme_blue;
                fat.pic = R.drawable.icon_pw;
            }
        }
        listFatData.add(fat);
    }

    /**
     * 成员ID：cid（必填）
     */
    public void getFatData(String cid) {
        // Loads the member's latest stored measurement, rebuilds all six rows from scratch and
        // updates the weight, BMI and dial. All steps share one try block, so an exception while
        // building rows also skips notifyDataSetChanged and the dial update.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> par = new HashMap<>();
        par.put("cid", cid);
        AsynHttpRequest.httpGet(false, this, "https://api.fatscale.example/xwjk-member/api/member/scale/findDzcData", par, FatCountResponse.class, new JsonHttpRepSuccessListener<FatCountResponse>() {
            @Override
            public void onRequestSuccess(FatCountResponse res, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Clearing first keeps the grid at exactly six rows after each refresh: five
                    // addFatData rows and the fat-level row.
                    listFatData.clear();
                    tvTime.setText(res.createTime);

                    addFatData("体脂率", res.fatPercentage, res.fatPercentageMin, res.fatPercentageMax, "%");
                    addFatData("骨骼肌", res.boneMuscleWeight, res.boneMuscleWeightMin, res.boneMuscleWeightMax, "kg");
                    addFatData("肌肉量", res.muscleWeight, res.muscleWeightMin, res.muscleWeightMax, "kg");
                    addFatData("水分", res.waterWeight, res.waterWeightMin, res.waterWeightMax, "kg");
                    addFatData("脂肪", res.fatWeight, res.fatWeightMin, res.fatWeightMax, "kg");

                    FatDataResponse fat = new FatDataResponse();
                    fat.key = "肥胖等级";
                    // Fat level is text rather than a number, so it has its own branch: "较轻" maps
                    // to the low icon, "正常" to the normal icon, and any other non-empty text to
                    // the high icon.
                    if (Utils.isEmpty(res.fatlevel2)) {
                        fat.value = "——";
                        fat.color = R.color.theme_blue;
                        fat.pic = 0;
                    } else {
                        fat.value = res.fatlevel2;
                        if ("较轻".equals(res.fatlevel2)) {
                            fat.color = R.color.theme_blue;
                            fat.pic = R.drawable.icon_piandi;
                        } else if ("正常".equals(res.fatlevel2)) {
                            fat.color = R.color.theme_blue;
                            fat.pic = R.drawable.icon_pw;
                        } else {
                            fat.color = R.color.theme_blue;
                            fat.pic = R.drawable.icon_piangao;
                        }
                    }
                    listFatData.add(fat);
                    adapterFatData.notifyDataSetChanged();

                    tvWeight.setText(Utils.isEmpty(res.weight) ? "0.0" : res.weight);
                    tvBMI.setText("BMI\n" + (!Utils.isEmpty(res.bmi) ? res.bmi : "0.0"));
                    // A missing weight or sw becomes 0. The dial takes ints, so a weight of 65.8
                    // is drawn as 65; postInvalidate schedules the redraw.
                    double weight = Utils.isEmpty(res.weight) ? 0 : Double.valueOf(res.weight);
                    double swValue = !Utils.isEmpty(res.sw) ? Double.valueOf(res.sw) : 0;
                    cswvFatCount.setValue((int) weight, (int) swValue);
                    cswvFatCount.postInvalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errCode, String msg) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean netError, int resCode, byte[] response, Map<String, String> map) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    String[] getXval(List<String> list) {
        // Turns each axis label into chart text. A string of eight or more characters, read as
        // yyyyMMdd, keeps characters 4–5 and 6–7 joined by a dash, giving MM-dd; shorter strings
        // such as "0" pass through unchanged.
        String[] x = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String temp = list.get(i);
            if (temp.length() >= 8) {//"yyyyMMdd"
                x[i] = temp.substring(4, 6) + "-" + temp.substring(6, 8);
            } else {
                x[i] = temp;
            }
        }
        return x;
    }

    double[] getXvalue(List<Double> list) {
        // Returns 0, 1, …, n−1 as chart x positions. Only the list's size is used, so three values
        // give {0, 1, 2}.
        double[] x = new double[list.size()];
        for (int i = 0; i < list.size(); i++) {
            x[i] = i;
        }
        return x;
    }

    double[] getYal(List<Double> list) {
        double[] y = new double[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Rounds to one decimal: 61.26 × 10 = 612.6, Math.round gives 613, and dividing by
            // 10.0 gives 61.3.
            y[i] = Math.round(list.get(i) * 10) / 10.0;
        }
        return y;
    }

    /**
     * 接口参数
     * 成员ID：cid（必填）
     * 类型：type （必填）
     * 显示列数：column （必填）
     */
    public void getHistoryData(String cid) {
        // Requests the weight series (type "w", one column) for the member and rebuilds the chart
        // from it. Failures only change loadDataLayout, leaving the current chart in place.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> par = new HashMap<>();
        par.put("cid", cid);
        par.put("type", "w");
        par.put("column", "1");
        AsynHttpRequest.httpGet(false, this, "https://api.fatscale.example/xwjk-member/api/member/scale/findHistoryDzcData", par, HistoryDataResponse.class, new JsonHttpRepSuccessListener<HistoryDataResponse>() {
            @Override
            public void onRequestSuccess(HistoryDataResponse res, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    llChart.setVisibility(View.VISIBLE);
                    // The container is emptied before adding, so repeated refreshes never stack
                    // charts.
                    llChart.removeAllViews();
                    // Both axes must be non-empty; otherwise seven zero points labelled "0" are
                    // drawn, so an empty history still shows a flat chart.
                    if (res.weightMap.xAxis.size() > 0 && res.weightMap.series.size() > 0) {
                        reportChart.xVal = getXval(res.weightMap.xAxis);
                        reportChart.yValue = getYal(res.weightMap.series);
                        reportChart.xValue = getXvalue(res.weightMap.series);
                    } else {//默认数据
                        List<String> listX = new ArrayList<String>();
                        List<Double> listY = new ArrayList<Double>();
                        for (int i = 0; i < 7; i++) {
                            listX.add("0");
                            listY.add(0d);
                        }
                        reportChart.xVal = getXval(listX);
                        reportChart.yValue = getYal(listY);
                        reportChart.xValue = getXvalue(listY);
                    }
                    llChart.addView(reportChart.execute(FatCountActivity2.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errCode, String msg) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean netError, int resCode, byte[] response, Map<String, String> map) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    private void close() {
        // Hides rather than dismisses the tip dialog, so showTipsDialog can show the same instance
        // again. Any exception from the dialog is logged and swallowed.
        try {
            if (fatCountTipAc != null) {
                fatCountTipAc.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMemberInfo(boolean isDefault, int indexMember) {
        // Picks either the default member or the one at indexMember, copies its age, height and
        // sex into user and userJson, fills the header views, and loads that member's figures and
        // history. showLoadDataLayout is cleared first so these and all later requests skip the
        // loading state.
        showLoadDataLayout = false;
        MemberManageListResponse.MemberManageList member = null;
        if (isDefault) {
            // With isDefault true, the first member whose isdefault is "0" is used, and a later
            // match is never reached.
            for (int i = 0, n = list.size(); i < n; i++) {
                if (list.get(i).isdefault.equals("0")) {
                    member = list.get(i);
                    break;
                }
            }
        } else {
            member = list.get(indexMember);
        }
        // age, height and sex must be integer strings; Integer.parseInt throws
        // NumberFormatException otherwise.
        user.setAge(Integer.parseInt(member.age));
        user.setHeight(Integer.parseInt(member.height));
        user.setSex(Integer.parseInt(member.sex));
        try {
            userJson.put("age", member.age);
            userJson.put("height", member.height);
            // userJson uses the opposite code to the member list: sex "1" becomes gender "0", and
            // any other value becomes "1".
            userJson.put("gender", member.sex.equals("1") ? "0" : "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.showImage(this, member.img, R.drawable.mrtx, ivHead);
        tvName.setText(member.name);
        // curMemberId is set here, before the requests, so uploads and web links made from now on
        // refer to this member.
        curMemberId = member.id;
        sexStr = member.sex;
        getFatData(member.id);
        getHistoryData(member.id);
    }

    private void showMemberListDialog() {
        // The dialog is built once around list. A pick takes effect only for OLD_SDK, where it
        // updates indexMember and redraws that member; for NEW_SDK it is ignored.
        if (memberListDialog == null) {
            memberListDialog = new MemberListDialog(this, list);
            memberListDialog.setOnSelectMemberListener(new MemberListDialog.OnSelectMemberListener() {
                @Override
                public void onSelectDone(int index) {
                    if (sdktype.equals(OLD_SDK)) {
                        indexMember = index;
                        showMemberInfo(false, indexMember);
                    }
                }
            });
        }
        memberListDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_fat_count_connect:
                // The tip dialog opens before any scan starts; close() hides it once an upload
                // finishes or fails.
                showTipsDialog();
                if (preferences.getDeviceSelect().equals("two")) {
                    // Second device type: all VT links are dropped first, then a scan runs with a
                    // duration argument of 60 for the single model identifier built here.
                    ArrayList<VTModelIdentifier> modelList = new ArrayList<>();
                    modelList.add(new VTModelIdentifier((byte) 0x03, (byte) 0x03, (byte) 0x0e, (byte) 0x0f));
                    mBleManager.disconnectAll();
                    mBleManager.startScan(60, modelList);
                } else if (preferences.getDeviceSelect().equals("one")) {
                    // Clearing isScaned lets the next BleManager scan accept a matching scale
                    // again after an earlier match or after onDestroy set it.
                    isScaned = false;
                    if (sdktype.equals(OLD_SDK)) {
                        sacnBle();
                    } else {
                        // A NEW_SDK discovery is started only when none is running, going by the
                        // isScanning flag.
                        if (!isScanning) {
                            startScan();
                        }
                    }
                } else if (preferences.getDeviceSelect().equals("three")) {
                    // Third device type: searches with a 5000 argument and binds each device
                    // reported. mDeviceList keeps each MAC once, compared without case, while bind
                    // runs for every report.
                    BleDeviceManager.getDefaultManager().search(5000, new Consumer<DeviceInfo>() {
                        @Override
                        public void accept(final DeviceInfo device) throws Exception {
                            if (device == null) return;
                            Utils.loge("******************" + JSON.toJSONString(device));
                            LSEDeviceInfoApp infoApp = new LSEDeviceInfoApp();
                            infoApp.setMacAddress(device.getMac());
                            lastFindTime = System.currentTimeMillis();
                            infoApp.setDeviceName(device.getDeviceName());
                            infoApp.setRssi(device.getRSSI());
                            infoApp.setLSEDeviceInfo(device);
                            if (canBeInsertIntoDeviceList(infoApp)) {
                                mDeviceList.add(infoApp);
                            }
                            BleDeviceManager.getDefaultManager().bind(device, new BindReceiver() {
                                @Override
                                public void onReceiveBindState(BindState bindState) {
                                    // Only a successful bind stores the MAC and the device info in
                                    // PreferenceStorage.
                                    if (bindState == BindState.BIND_SUCCESS) {
                                        PreferenceStorage.addBondDevice(device.getMac());
                                        PreferenceStorage.cacheDeviceInfo(device.getMac(), device);
                                    }
                                }

                                @Override
                                public void onReceiveRandomNumberRequest() {

                                }

                                @Override
                                public void onReceiveDeviceIdRequest() {
                                    // 设备ID为去掉冒号的MAC地址
                                    BleDeviceManager.getDefaultManager().inputDeviceId(device.getMac(), device.getMac().replace(":", ""));
                                }
                            });
                        }
                    });
                }
                break;
            case R.id.layout_fat_count_member:
                // With no members loaded yet, the list is fetched with isShowList true, so the
                // picker opens after loading and the loading state is skipped.
                if (list.size() == 0) {
                    showLoadDataLayout = false;
                    getMemberList(true);
                } else {
                    showMemberListDialog();
                }
                break;
            case R.id.tv_fat_count_device:
                // Request code 1 leads to onActivityResult, which resets the status label on
                // RESULT_OK.
                intent = new Intent(this, SelectDeviceActivity.class);
                intent.putExtra("isFirst", false);
                mSwipeBackHelper.forward(intent, 1);
                break;
            case R.id.tv_fat_count_details:
                // curMemberId is null until a member has been shown, and string concatenation then
                // puts the text "null" into CID.
                String url = "https://web.fatscale.example/gyh_weixin/gyh/h5zxw/health_data_xcx.htm?ZFG_ID=" +
                        preferences.getUserId() + "&CID=" + curMemberId + "&theme=1";
                mSwipeBackHelper.forward(new Intent(this, WebAc.class).putExtra("title", "体脂详情").putExtra("url", url));
                break;
            case R.id.tv_fat_count_history:
                String historyUrl = "https://web.fatscale.example/gyh_weixin/com/zxw/html/contrast/index.html?UID=" +
                        preferences.getUserId() + "&CID=" + curMemberId + "&theme=1";
                // The same URL is also kept in the shared static Const.historyUrl.
                Const.historyUrl = historyUrl;
                mSwipeBackHelper.forward(new Intent(this, WebAc.class).putExtra("title", "历史数据").putExtra("url", historyUrl));
                break;
        }
    }

    //上传乐心秤推送过来的体重和阻抗数据
    private void updateLZData(String weight, String resistance) {
        // Posts one BleDeviceManager reading with the member's age, sex and height. HEIGHT is the
        // stored height divided by 100, so 170 is sent as "1.7".
        try {
            JSONObject jsobj = new JSONObject();
            jsobj.put("UID", preferences.getUserId());
            jsobj.put("CID", curMemberId);
            jsobj.put("AGE", String.valueOf(user.getAge()));
            jsobj.put("SEX", String.valueOf(user.getSex()));
            jsobj.put("HEIGHT", String.valueOf(Double.valueOf(user.getHeight()) / 100));
            jsobj.put("WEIGHT", weight);
            jsobj.put("RESISTANCE", resistance);

            // Success shows the server message, redraws the member at indexMember and hides the
            // tip dialog; server and network failures only show a message and hide the dialog.
            AsynHttpRequest.httpPost(true, this, "https://api.fatscale.example/xwjk-member/api/member/scale/saveLx", jsobj, Object.class,
                    new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object res, String msg) {
                            Utils.showToast(FatCountActivity2.this, msg);
                            showMemberInfo(false, indexMember);
                            close();
                        }

                        @Override
                        public void onRequestFail(String errCode, String msg) {
                            Utils.showToast(FatCountActivity2.this, msg);
                            close();
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean netError, int resCode, byte[] response, Map<String, String> map) {
                            Utils.showToast(FatCountActivity2.this, "网络开小差啦");
                            close();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Devices seen during BleDeviceManager searches, one entry per MAC. Entries are only added,
     * never removed.
     */
    private final List<LSEDeviceInfoApp> mDeviceList = new ArrayList<>();
    private long lastFindTime;

    private boolean canBeInsertIntoDeviceList(LSEDeviceInfoApp deviceInfo) {
        // Linear scan comparing MACs without case, so "aa:bb" and "AA:BB" count as the same
        // device; an empty list accepts any device.
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (mDeviceList.get(i).getMacAddress().equalsIgnoreCase(deviceInfo.getMacAddress())) {
                return false;
            }
        }
        return true;
    }

    void upLoadFatData(EvaluationResultBean resultBean) {
        // Maps each field of a scale result to the strings the server expects and posts it with
        // deviceType "0" to the same endpoint as upLoadFatDataNew. Percentages come as fractions
        // and are multiplied by 100, so 0.25 is sent as "25.0". Segment, moisture, edema, obesity
        // and waist-to-hip fields are fixed at 0, visceral-fat bounds at 10 and 14, and
        // fattyLiverRisk at "0.0".
        try {
            JSONObject jsobj = new JSONObject();
            jsobj.put("cid", curMemberId);
            jsobj.put("deviceType", "0");
            jsobj.put("gender", sexStr);
            jsobj.put("waterPercentage", resultBean.getWaterPercentage() + "");//体内水份
            jsobj.put("weight", resultBean.getWeight() + "");

            jsobj.put("weightMax", resultBean.getSwMax() + "");//推荐体重上限
            jsobj.put("weightMin", resultBean.getSwMin() + "");//推荐体重下限

            jsobj.put("hepaticAdiposeInfiltration", resultBean.getHepaticAdiposeInfiltration() + "");//肝脂肪浸润
            jsobj.put("lbm", resultBean.getLBM() + "");//去脂体重
            jsobj.put("standardFatPercentage", resultBean.getFatPercentage() * 100 + "");//标准脂肪百分比

            jsobj.put("fatFreeBodyWeight", resultBean.getFatFreeBodyWeight() + "");//去脂体重
            jsobj.put("fatFreeBodyWeightMax", resultBean.getFatFreeBodyWeightMax() + "");//去脂体重，最大值
            jsobj.put("fatFreeBodyWeightMin", resultBean.getFatFreeBodyWeightMin() + "");//去脂体重，最小值

            jsobj.put("muscleWeight", resultBean.getMuscleWeight() + "");
            jsobj.put("muscleWeightMax", resultBean.getMuscleWeightMax() + "");
            jsobj.put("muscleWeightMin", resultBean.getMuscleWeightMin() + "");

            jsobj.put("proteinWeight", resultBean.getProteinWeight() + "");//蛋白质
            jsobj.put("proteinWeightMax", resultBean.getProteinWeightMax() + "");
            jsobj.put("proteinWeightMin", resultBean.getProteinWeightMin() + "");

            jsobj.put("boneWeight", resultBean.getBoneWeight() + "");
            // The bone-weight upper bound is derived from body weight: 60 × 0.055 gives about 3.3.
            jsobj.put("boneWeightMax", resultBean.getWeight() * 0.055 + "");
            jsobj.put("boneWeightMin", resultBean.getBoneWeightMin() + "");

            jsobj.put("waterWeight", resultBean.getWaterWeight() + "");
            jsobj.put("waterWeightMax", resultBean.getWaterWeightMax() + "");
            jsobj.put("waterWeightMin", resultBean.getWaterWeightMin() + "");

            jsobj.put("fatWeight", resultBean.getFatWeight() + "");
            jsobj.put("fatWeightMax", resultBean.getFatWeightMax() + "");
            jsobj.put("fatWeightMin", resultBean.getFatWeightMin() + "");

            jsobj.put("fatPercentage", resultBean.getFatPercentage() * 100 + "");
            jsobj.put("fatPercentageMax", resultBean.getFatPercentageMax() * 100 + "");
            jsobj.put("fatPercentageMin", resultBean.getFatPercentageMin() * 100 + "");

            jsobj.put("whr", 0 + "");//腰臀比率
            jsobj.put("whrMax", 0 + "");//腰臀比率 最大值
            jsobj.put("whrMin", 0 + "");//腰臀比率 最小值

            jsobj.put("visceralFatPercentage", resultBean.getVisceralFatPercentage() + "");//内脏脂肪百分比
            jsobj.put("visceralFatPercentageMax", 14 + "");//内脏脂肪百分比 最大值
            jsobj.put("visceralFatPercentageMin", 10 + "");//内脏脂肪百分比 最小值

            jsobj.put("bmi", resultBean.getBMI() + "");
            jsobj.put("bmimax", resultBean.getBmiMax() + "");
            jsobj.put("bmiMin", resultBean.getBmiMin() + "");

            jsobj.put("bmr", resultBean.getBmr() + "");
            jsobj.put("bodyAge", resultBean.getBodyAge() + "");

            jsobj.put("boneMuscleWeight", resultBean.getBoneMuscleWeight() + "");
            jsobj.put("boneMuscleWeightMax", resultBean.getBoneMuscleWeightMax() + "");
            jsobj.put("boneMuscleWeightMin", resultBean.getBoneMuscleWeightMin() + "");

            jsobj.put("muscleControl", resultBean.getMuscleControl() + "");
            jsobj.put("fatControl", resultBean.getFatControl() + "");
            jsobj.put("weightControl", resultBean.getWeightControl() + "");

            jsobj.put("sw", resultBean.getSw() + "");
            jsobj.put("swMax", resultBean.getSwMax() + "");
            jsobj.put("swmin", resultBean.getSwMin() + "");

            jsobj.put("goalWeight", resultBean.getGoalWeight() + "");
            jsobj.put("m_smm", resultBean.getM_smm() + "");

            jsobj.put("rightUpperExtremityFat", 0 + "");//右上肢脂肪
            jsobj.put("rightUpperExtremityMuscle", 0 + "");//右上肢肌肉
            jsobj.put("rightUpperExtremityBone", 0 + "");//右上肢骨骼肌
            jsobj.put("leftUpperExtremityFat", 0 + "");//左上肢脂肪
            jsobj.put("leftUpperExtremityMuscle", 0 + "");//左上肢肌肉
            jsobj.put("leftUpperExtremityBone", 0 + "");//左上肢骨骼肌
            jsobj.put("trunkLimbFat", 0 + "");//躯干脂肪
            jsobj.put("trunkLimbMuscle", 0 + "");//躯干肌肉
            jsobj.put("trunkLimbBone", 0 + "");//躯干骨骼肌
            jsobj.put("rightLowerExtremityFat", 0 + "");//右下体脂肪
            jsobj.put("rightLowerExtremityMuscle", 0 + "");//右下体肌肉
            jsobj.put("rightLowerExtremityBone", 0 + "");//右下体骨骼肌
            jsobj.put("leftLowerExtremityFat", 0 + "");//左下体脂肪
            jsobj.put("leftLowerExtremityMuscle", 0 + "");//左下体肌肉
            jsobj.put("leftLowerExtremityBone", 0 + "");//左下体骨骼肌
            jsobj.put("externalMoisture", 0 + "");
            jsobj.put("internalMoisture", 0 + "");
            jsobj.put("edemaFactor", 0 + "");
            jsobj.put("obesity", 0 + "");
            jsobj.put("score", resultBean.getScore() + "");
            jsobj.put("physique", resultBean.getFatLevel() + "");
            jsobj.put("fattyLiverRisk", "0.0");//肝脂肪风险

            // Outcomes match updateLZData: success redraws the member at indexMember, and every
            // outcome shows a message and hides the tip dialog.
            AsynHttpRequest.httpPost(true, this, "https://api.fatscale.example/xwjk-member/api/member/scale/saveZxw", jsobj, Object.class,
                    new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object res, String msg) {
                            Utils.showToast(FatCountActivity2.this, msg);
                            showMemberInfo(false, indexMember);
                            close();
                        }

                        @Override
                        public void onRequestFail(String errCode, String msg) {
                            Utils.showToast(FatCountActivity2.this, msg);
                            close();
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean netError, int resCode, byte[] response, Map<String, String> map) {
                            Utils.showToast(FatCountActivity2.this, "网络开小差啦");
                            close();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBle() {
        // Configures the shared BleManager with up to four connections and an operation timeout of
        // 20000. checkPermissions only warns when Bluetooth is off.
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance()
                .enableLog(true)
                .setMaxConnectCount(4)
                .setOperateTimeout(20000);
        if (!BleManager.getInstance().isSupportBle()) {
            Utils.showToast(this, "当前手机不支持该蓝牙4.0");
        } else {
            checkPermissions();
        }
    }

    //扫描蓝牙
    private void sacnBle() {
        // Scans with BleManager for the first device type under OLD_SDK. The first advertisement
        // named VScale or BodyMini1 is connected; onScanFinished reports a failure when nothing
        // matched.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                //开始扫描
                Utils.loge("开始搜索");
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                Utils.loge(bleDevice.getName() + "     name");
                // Unnamed advertisements are skipped before the name comparison, so getName() is
                // never null below.
                if (TextUtils.isEmpty(bleDevice.getName())) {
                    return;
                }
                if (isScaned) {
                    return;
                }
                // The first match wins: isScaned blocks further hits, and the scan is cancelled
                // before connecting.
                if (bleDevice.getName().equals("VScale") | bleDevice.getName().equals("BodyMini1")) {
                    isScaned = true;
                    BleManager.getInstance().cancelScan();
                    connectBle(bleDevice);
                }

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                //扫描结束
                if (scanResultList.isEmpty() || !isScaned) {
                    // A failure is reported when nothing was found or no name matched; after a
                    // match, the connect callbacks report the outcome instead.
                    Utils.loge("扫描结束" + scanResultList);
                    tvBlue.setText("未连接");
                    Utils.showToast(FatCountActivity2.this, "设备连接失败请重试");
                }
            }
        });
    }

    private void connectBle(BleDevice bleDevice) {
        // 连接
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                //开始连接
                Utils.loge("开始连接");
            }

            @Override
            public void onConnectFail(BleException exception) {
                //连接失败
                if (!isDestroyed()) {
                    // The isDestroyed check keeps a late failure arriving after onDestroy from
                    // touching the label or showing a toast.
                    Utils.loge("连接失败   " + exception.toString());
                    tvBlue.setText("未连接");
                    Utils.showToast(FatCountActivity2.this, "设备连接失败请重试");
                }

            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                //连接成功
                Utils.loge("连接成功,bleDeviceName = " + bleDevice.getName());
                tvBlue.setText("蓝牙已连接");
                BleManager.getInstance().cancelScan();
                // mBle has to be set before operateBle, which ends the measurement when the device
                // is null.
                FatCountActivity2.this.mBle = bleDevice;
                operateBle();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                //连接中断
                Utils.loge("连接中断");
                // Only disconnections not started by this app call convertBleDevice, and its
                // return value is discarded.
                if (!isActiveDisConnected) {
                    BleManager.getInstance().convertBleDevice(bleDevice.getDevice());
                }
            }
        });
    }

    private void operateBle() {
        // VScale uses the M1 service directly. Any other matched name, which from sacnBle means
        // BodyMini1, first requests an MTU of 512 and then enables N1 notifications whether or not
        // the MTU change succeeds.
        if (mBle == null) {
            Utils.loge("mBleDevice == null ");
            measureFailure("蓝牙设备信息为空");
            return;
        }
        if ("VScale".equals(mBle.getName())) {//大白
            notifyM1();
        } else {//小白
            BleManager.getInstance().setMtu(mBle, 512, new BleMtuChangedCallback() {
                @Override
                public void onSetMTUFailure(BleException exception) {
                    notifyN1();
                    Utils.loge("=====" + exception.getDescription());
                }

                @Override
                public void onMtuChanged(int mtu) {
                    Utils.loge("onMtuChanged=====" + mtu);
                    notifyN1();
                }
            });
        }
    }

    /********大白----------------------**********/
    private void notifyM1() {
        // Subscribes to the M1 result characteristic; every notification goes to
        // parseOldScaleData. Subscription success and failure are only logged.
        BleManager.getInstance().notify(mBle, VScaleGattAttributes.BLE_SCALE_SERVICE_UUID,
                VScaleGattAttributes.BLE_SCALE_TEST_RESULT_CHARACTERISTIC_UUID,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        //打开通知操作成功
                        Utils.loge("===onNotifySuccess");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        //打开通知操作失败
                        Utils.loge("====onNotifyFailure");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Utils.loge("大白读特征值获取数据成功====" + data.toString());
                        try {
                            // parseOldScaleData already uploads or reports failure itself, so only
                            // the tip dialog is handled here. Any exception during parsing ends
                            // the measurement through measureFailure, which disconnects.
                            EvaluationResultBean bean = parseOldScaleData(data);
                            if (fatCountTipAc != null && fatCountTipAc.isShowing()) {
                                fatCountTipAc.hide();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            measureFailure("解析大白数据有误2");
                        }
                    }
                });
    }


   /******************************处理数据*****************************************************************/


    /**
     * 处理刚蓝牙回传的数据
     *
     * @param srcData
     */
    public EvaluationResultBean parseOldScaleData(byte[] srcData) {
        // The scale library takes sex one lower than the member list, so a member sex of 2 becomes
        // 1.
        int uSex = user.getSex() - 1;
        final UserBean mUser = new UserBean();
        mUser.setAge(user.getAge());
        mUser.setHeight(user.getHeight());
        mUser.setSex(uSex);

        Utils.loge(user.getSex() + "开始解析大白数据" + uSex + mUser.getSex());
        if (srcData != null) {
            Utils.loge("数据长度" + srcData.length + Arrays.toString(srcData));
            // A frame longer than four bytes with bytes 2 and 3 both zero is handled as a weight
            // frame: a nonzero parsed weight makes the app write the member profile to the scale.
            // Any other frame is parsed as a full result.
            if (srcData.length > 4 && srcData[2] == 0 && srcData[3] == 0) {
                ScalesUtils scalesUtils = new ScalesUtils(new M1ScalesUtil());
                if (scalesUtils.parseWeight(srcData) != 0) {
                    writeValueToOldScale(mUser);
                } else {
                    Utils.loge("weight == 0");
                }
            } else {
                Utils.loge(Arrays.toString(srcData));
                ScalesUtils scalesUtils = new ScalesUtils(new M1ScalesUtil());
                // getResultData writes into the shared evaluationResultBean. A null return ends
                // the measurement with a failure message and a disconnect.
                EvaluationResultBean data = scalesUtils.getResultData(mUser, srcData, evaluationResultBean);
                Utils.loge("解析大白数据user" + mUser.getAge() + mUser.getHeight() + mUser.getSex());
                if (data != null) {
                    measureSuccess(data);
                    return data;
                } else {
                    measureFailure("测试失败");
                }
            }
        }

        // Reached for null input and for weight frames, neither of which yields a result.
        return null;
    }


    private void writeValueToOldScale(UserBean mUser) {
        // Packs the profile with the M1 util and writes it to the M1 user characteristic. Write
        // failures are only logged and the link stays open, whereas the mini-scale write path
        // disconnects on failure.
        Utils.loge("当前输入的userage " + mUser.getAge() + "height" + mUser.getHeight() + "sex" + mUser.getSex());
        ScalesUtils scalesUtils = new ScalesUtils(new M1ScalesUtil());
        byte[] oldStringBuffer = scalesUtils.packageDownData(mUser);
        BleManager.getInstance().write(mBle, VScaleGattAttributes.BLE_SCALE_SERVICE_UUID,
                VScaleGattAttributes.BLE_SCALE_SET_USER_CHARACTERISTIC_UUID, oldStringBuffer,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Utils.loge("onWriteSuccess  ");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Utils.loge("onWriteFailure  " + exception.getDescription());
                    }
                });
    }

    /********小白----------------------********/
    private void notifyN1() {
        // Subscribes to the mini-scale result characteristic. Once the subscription succeeds the
        // profile is written, and each later notification goes to parseMINI2Data.
        BleManager.getInstance().notify(mBle, VScaleGattAttributes.BLE_MINI_SCALE_SERVICE_UUID,
                VScaleGattAttributes.BLE_MINI_SCALE_TEST_RESULT_CHARACTERISTIC_UUID,

                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        //打开通知操作成功
                        Utils.loge("=====onNotifySuccess mUser ");
                        Utils.loge("age " + user.getAge() + "height" + user.getHeight() + "sex" + user.getSex());
                        // The scale library takes sex one lower than the member list does.
                        UserBean mUser = new UserBean();
                        mUser.setAge(user.getAge());
                        mUser.setHeight(user.getHeight());
                        mUser.setSex(user.getSex() - 1);
                        ScalesUtils scalesUtils = new ScalesUtils(new N1ScalesUtil());
                        // The profile is written only after notifications are on, so the scale's
                        // replies come back through onCharacteristicChanged below.
                        byte[] setUserInfo = scalesUtils.packageDownData(mUser);
                        writeValueToMini1Scale(setUserInfo);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        //打开通知操作失败
                        Utils.loge("=====" + exception.getDescription());
                        // A failed subscription ends the session, since no result could be
                        // received.
                        measureFailure("小白写入数据失败");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        //接收通知数据返回
                        Utils.loge("======接收mini数据 srcData");
                        parseMINI2Data(data);
                    }
                });
    }

    public void parseMINI2Data(byte[] srcData) {
        Utils.loge("接收MINI2数据 srcData长度" + srcData.length);
        //存储测量中的数据

        if (srcData != null) {
            // Reassembles mini-scale results that can arrive split over several notifications.
            // Byte 1 is the packet order, byte 2 the info number and byte 3 a flag byte; bit 0 of
            // the flags ends the measurement as failed, bit 1 asks for another packet.
            packageOrder = srcData[1];
            infoNumber = srcData[2];
            message = srcData[3];
            // Masking the sign-extended byte still yields 0 or 1; a flag byte of 0x02 gives
            // isTestSuccess 0 and nextData 1.
            isTestSuccess = (message & 0x01);
            nextData = (message & 0x02) >> 1;
            if (isTestSuccess == 1) {
                //测量失败
                measureFailure("测试失败，请光脚测试");
                Utils.loge("测试失败");
                return;// 测量失败就直接退出
            }
            if (nextData == 1) {
                //暂存分包数据并请求下一包
                final String data = bytesToHexString(srcData);
                // Each byte is two hex characters, so dropping 8 characters at each end strips the
                // first four and last four bytes; a 20-byte packet keeps its 12 middle bytes.
                final String dataEdit = data.substring(8, data.length() - 8);
                strBuilder.append(dataEdit);
                ScalesUtils scale = new ScalesUtils(new N1ScalesUtil());
                // The request for the next packet goes through the same write helper as the
                // profile, so a failed write ends the session.
                byte[] data1 = scale.conversionCodeData(0x8f);
                writeValueToMini1Scale(data1);
            } else if (nextData == 0) {
                // A final packet with info number 29 and order 1 is passed to showDataToUi as it
                // is, with nothing merged.
                if (infoNumber == 29 && packageOrder == 1) {
                    showDataToUi(srcData);
                } else {
                    //合并数据
                    byte[] pathFront = new byte[4];
                    byte[] pathEnd = new byte[4];
                    pathFront[0] = Integer.valueOf(188).byteValue();
                    pathFront[1] = Integer.valueOf(1).byteValue();
                    pathFront[2] = Integer.valueOf(29).byteValue();
                    pathFront[3] = Integer.valueOf(4).byteValue();
                    pathEnd[0] = Integer.valueOf(212).byteValue();
                    pathEnd[1] = Integer.valueOf(198).byteValue();
                    pathEnd[2] = Integer.valueOf(200).byteValue();
                    pathEnd[3] = Integer.valueOf(212).byteValue();
                    final String data = bytesToHexString(srcData);
                    final String dataEdit = data.substring(8, data.length() - 8);
                    strBuilder.append(dataEdit);
                    strBuilder.append(bytesToHexString(pathEnd));
                    byte[] receiveStringData = hexStringToBytes(bytesToHexString(pathFront) + strBuilder.toString());
                    // The buffer is emptied only here, after the merged frame has been built.
                    strBuilder.setLength(0);
                    showDataToUi(receiveStringData);
                }
            }
        }

    }

    public void showDataToUi(byte[] srcData) {
        //解析数据
        Utils.loge("展示小白数据");
        // Parses a complete mini-scale frame with the N1 util for the member profile, sex lowered
        // by one. A non-null result is uploaded; null ends the measurement with a failure message.
        UserBean mUser = new UserBean();
        mUser.setAge(user.getAge());
        mUser.setHeight(user.getHeight());
        mUser.setSex(user.getSex() - 1);
        Utils.loge("当前用户" + mUser.getAge() + mUser.getHeight() + mUser.getSex());
        ScalesUtils scalesUtils = new ScalesUtils(new N1ScalesUtil());
        EvaluationResultBean data = scalesUtils.getResultData(mUser, srcData, evaluationResultBean);
        Utils.loge("showDataToUiFailed1111");
        if (data != null) {
            Utils.loge("showDataToUiFailed");
            Utils.loge("当前用户111" + mUser.getAge() + mUser.getHeight() + mUser.getSex());

            measureSuccess(data);
        } else {
            Utils.loge("showDataToUiFailed");
            measureFailure("小白解析数据有误");
        }
    }

    private void writeValueToMini1Scale(byte[] setUserInfo) {
        // Used for both the profile write and the next-packet requests. A failed write disconnects
        // through measureFailure; success is only logged.
        BleManager.getInstance().write(mBle,
                VScaleGattAttributes.BLE_MINI_SCALE_SERVICE_UUID,
                VScaleGattAttributes.BLE_MINI_SCALE_SET_USER_CHARACTERISTIC_UUID,
                setUserInfo,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Utils.loge("onWriteSuccess");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Utils.loge("onWriteFailure  " + exception.getDescription());
                        measureFailure("写入测试者信息失败");
                    }
                });
    }

    //过程当中出现了问题自动断开蓝牙
    private void measureFailure(String errorMsg) {
        // Every failure path shows the message and drops the BleManager link, so a new measurement
        // needs a new connect.
        Utils.showToast(this, errorMsg);
        Utils.loge("错误信息" + errorMsg);
        disconnect();
    }

    public void measureSuccess(EvaluationResultBean data) {
        // Disconnects before uploading, so the scale link is closed whether or not the upload
        // succeeds.
        disconnect();
        Utils.loge("测量成功数据" + data.toString());
        upLoadFatData(data);
    }

    /****断开连接*/
    private void disconnect() {
        Utils.loge("断开蓝牙");
        // The labels are reset even when no BleManager device was connected.
        // clearCharacterCallback detaches this device's callbacks before all devices are
        // disconnected, and mBle keeps pointing at the last device.
        btnConnect.setText("未连接");
        tvBlue.setText("未连接");
        if (mBle != null) {
            BleManager.getInstance().clearCharacterCallback(mBle);
            BleManager.getInstance().disconnectAllDevice();
        }
    }

    /**
     * Convert byte[] to hex
     * string.这里我们可以将byte转换成int，然后利用Integer.toHexString(int)来转换成16进制字符串。
     *
     * @param src byte[] data
     * @return hex string
     */
    public static String bytesToHexString(byte[] src) {
        // Masking with 0xFF avoids sign extension, so byte -1 becomes "ff", and single-digit
        // values get a leading zero: {0x0A, (byte) 0xFF} gives "0aff". Null or empty input returns
        // null.
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Convert hex string to byte[]
     *
     * @param hexString the hex string
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Uppercases the text and joins each pair of characters as high and low nibble: "0aff"
        // gives {0x0A, (byte) 0xFF}. An odd trailing character is dropped, since length is half
        // the string length rounded down; null or "" returns null.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (HexUtil.charToByte(hexChars[pos]) << 4 | HexUtil.charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /********小白蓝牙相关结束----------------------********/

    /**检查蓝牙是否打开*/
    private void checkPermissions() {
        // Only checks whether Bluetooth is enabled and shows a toast if it is not; no permission
        // is requested here.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Utils.showToast(this, (getString(R.string.please_open_blue)));
        }
    }

    private void onPermissionGranted(String permission) {
        // Only fine location is handled. From Android M on, scanning starts right away when GPS is
        // on; otherwise a non-cancelable dialog either finishes the screen or opens location
        // settings with REQUEST_CODE_OPEN_GPS. Below M it scans directly.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkGPSIsOpen()) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.notifyTitle)
                                .setMessage(R.string.gpsNotifyMsg)
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                .setPositiveButton(R.string.setting,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                mSwipeBackHelper.forward(intent, REQUEST_CODE_OPEN_GPS);
                                            }
                                        })
                                .setCancelable(false)
                                .show();

                    } else {
                        sacnBle();
                    }
                } else {
                    sacnBle();
                }
                break;
        }
    }

    private boolean checkGPSIsOpen() {
        // Only the GPS provider counts, so network-only location reads as off. A missing
        // LocationManager also reads as off.
        LocationManager locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean verifyPermissions(int[] grantResults) {
        // Returns false on the first result that is not granted; an empty array counts as all
        // granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void showMissingPermissionDialog() {
        // The dialog can't be dismissed without a choice: cancel only shows a toast, and the
        // settings button opens this app's details page through startAppSettings.
        AlertDialog.Builder builder = new AlertDialog.Builder(FatCountActivity2.this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        // 拒绝时提示可能影响使用
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.showToast(FatCountActivity2.this, "您拒绝了部分权限设置可能会影响您的使用");
                    }
                });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        builder.setCancelable(false);

        builder.show();
    }

    private void startAppSettings() {
        // The "package:" URI with this app's package name makes the settings screen open on this
        // app's own page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        mSwipeBackHelper.forward(intent);
    }

    /****************************************----------------云康宝---------------------*******************************************************/

    /**
     * 开始扫描
     */
    private void startScan() {
        // The result callback connects mBleDevice, which is still null before any discovery, in
        // which case doConnect just returns. Devices found later are connected from
        // onDeviceDiscover.
        Utils.loge("轻牛开始扫描");
        mQNBleApi.startBleDeviceDiscovery(new QNResultCallback() {
            @Override
            public void onResult(int i, String s) {
                Log.e("ZFGChengHomeAc111111", "code:" + i + ";msg:" + s);
                doConnect(mBleDevice);
            }
        });
    }

    /**
     * 停止扫描
     */
    private void stopScan() {
        // Called from onPause for NEW_SDK only; the result is just logged.
        mQNBleApi.stopBleDeviceDiscovery(new QNResultCallback() {
            @Override
            public void onResult(int i, String s) {
                Utils.loge("停止扫描");
            }
        });
    }

    /**
     * 连接设备
     */
    private void doConnect(QNBleDevice bleDevice) {
        // Needs both a device and mUser. mIsConnected is set here on result code 0, and
        // setBleStatus updates it as later connection events arrive.
        if (bleDevice == null || mUser == null)
            return;
        mQNBleApi.connectDevice(bleDevice, creatQNuser(), new QNResultCallback() {
            @Override
            public void onResult(int i, String s) {
                Log.e("ConnectActivity", "连接设备返回:" + s);
                if (i == 0) {
                    mIsConnected = true;
                }
            }
        });

    }

    /**
     * 断开连接
     */
    private void doDisconnect() {
        // Acts on mBleDevice, the latest discovered device. mIsConnected is not cleared here but
        // by setBleStatus when the disconnect events arrive.
        mQNBleApi.disconnectDevice(mBleDevice, new QNResultCallback() {
            @Override
            public void onResult(int i, String s) {
                Log.d("ConnectActivity", "断开连接设备返回:" + s);
            }
        });
    }

    private void initUserData() {
        // Measurements from QNBleApi are only logged item by item; none of them are uploaded or
        // shown.
        mQNBleApi.setDataListener(new QNDataListener() {
            @Override
            public void onGetUnsteadyWeight(QNBleDevice qnBleDevice, double weight) {
                Log.d("ConnectActivity", "体重是:" + weight);
            }

            @Override
            public void onGetScaleData(QNBleDevice device, QNScaleData data) {
                Log.d("ConnectActivity", "收到测量数据");
                for (int i = 0; i < data.getAllItem().size(); i++) {
                    Utils.loge("轻牛的数据为Name" + data.getAllItem().get(i).getName());
                    Utils.loge("轻牛的数据为Value" + data.getAllItem().get(i).getValue());
                }
            }

            @Override
            public void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedDataList) {
                Log.d("ConnectActivity", "收到存储数据");
                if (storedDataList != null && storedDataList.size() > 0) {
                    // Only the first stored record is turned into scale data.
                    QNScaleData qnScaleData = storedDataList.get(0).generateScaleData();
                    Utils.loge("轻牛的数据为" + qnScaleData.toString() + qnScaleData.getAllItem());
                }
            }

        });

    }

    private void initBleConnectStatus() {
        // Maps connection events onto setBleStatus codes: connecting 2, connected 1, disconnecting
        // and connect errors 3, disconnected 0. Scale state changes pass their own code through
        // unchanged.
        mQNBleApi.setBleConnectionChangeListener(new QNBleConnectionChangeListener() {
            @Override
            public void onConnecting(QNBleDevice qnBleDevice) {
                setBleStatus(2);
            }

            @Override
            public void onServiceSearchComplete(QNBleDevice qnBleDevice) {

            }

            @Override
            public void onConnected(QNBleDevice qnBleDevice) {
                setBleStatus(1);
            }

            @Override
            public void onDisconnecting(QNBleDevice qnBleDevice) {
                setBleStatus(3);
            }

            @Override
            public void onDisconnected(QNBleDevice qnBleDevice) {
                setBleStatus(0);
            }

            @Override
            public void onConnectError(QNBleDevice qnBleDevice, int i) {
                setBleStatus(3);
            }

            @Override
            public void onScaleStateChange(QNBleDevice qnBleDevice, int i) {
                Log.e("轻牛状态码为", "蓝牙状态是:" + i);
                setBleStatus(i);
            }
        });

    }

    private void setBleStatus(int state) {
        // The button reads "断开连接" for codes 1, 2 and 5–9 and "连接" for all others. mIsConnected
        // becomes true for 1 and 2, false for -1, 3 and every unlisted code (0 included), and
        // stays as it was for 5–9.
        String btnMsg = "连接";
        switch (state) {
            case -1:
                mIsConnected = false;
                break;
            case 1:
                mIsConnected = true;
                btnMsg = "断开连接";
                break;
            case 2:
                mIsConnected = true;
                btnMsg = "断开连接";
                break;
            case 3:
                mIsConnected = false;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                btnMsg = "断开连接";
                break;
            default:
                mIsConnected = false;
                break;
        }
        btnConnect.setText(btnMsg);
    }

    private String[] keyValue, valueArray;

    /**
     * 创建用户
     */
    private QNUser creatQNuser() {
        // Builds the QNUser passed to connectDevice from mUser's id, height, gender and birthday;
        // the callback only logs the result.
        Utils.loge("当前用户信息222222" + mUser.getHeight());
        return mQNBleApi.buildUser(mUser.getUserId(), mUser.getHeight(), mUser.getGender(), mUser.getBirthDay(), new QNResultCallback() {
            @Override
            public void onResult(int i, String s) {
                Log.e("轻牛", "创建用户信息返回:" + s);
            }
        });
    }

    /**
     * 秤配置
     */
    private void serConfig() {
        // mConfig is built only on the NEW_SDK path. The later setAllowDuplicates call is the one
        // that sticks, leaving duplicates allowed, and the unit is 0.
        mConfig = new Config();
        mConfig.setAllowDuplicates(false);
        mConfig.setAllowDuplicates(true);
        mConfig.setUnit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the add-member screen (1100) or the Bluetooth enable prompt (0) reloads
        // the member list; from the device picker (1) it resets the status label.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1100:
                case 0:
                    getMemberList(false);
                    break;
                case 1001:
                    break;
                case 1:
                    tvBlue.setText("未连接");
                    break;
            }
        } else {
            switch (requestCode) {
                case 1100:
                    // Leaving AddMemberActivity without RESULT_OK closes this screen, which would
                    // otherwise have no member to show.
                    finish();
                    break;
                case REQUEST_CODE_OPEN_GPS:
                    // For location settings the GPS state is read again rather than trusting the
                    // result code, and the BleManager scan starts once GPS is on.
                    if (checkGPSIsOpen()) {
                        sacnBle();
                    }
                    break;
            }
        }
    }
}
