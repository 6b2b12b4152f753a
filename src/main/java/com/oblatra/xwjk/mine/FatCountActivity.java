/*
 * Shows a family member's body composition results and weight trend, and takes new readings from
 * one of three Bluetooth scale kinds, chosen by the stored preference "one", "two" or "three". The
 * member list is fetched first. showMemberInfo then picks the member, fills the profile objects,
 * and requests the latest results and the history chart. After location and Bluetooth permission,
 * initThreeDevice starts the selected kind, and each kind passes readings through its own
 * callbacks, parser and upload method. On the "one" and "three" paths a reading is uploaded only
 * while the tip layout shows or the guide flag is set, and every upload outcome calls close(),
 * which clears both.
 */
package com.oblatra.xwjk.mine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.aliyun.svideo.common.utils.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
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
import com.oblatra.xwjk.response.FatCountResponse;
import com.oblatra.xwjk.response.FatDataResponse;
import com.oblatra.xwjk.response.HistoryDataResponse;
import com.oblatra.xwjk.response.MemberManageListResponse;
import com.oblatra.xwjk.tools.PhaseReportChart3;
import com.oblatra.xwjk.tools.StatusBarUtil;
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

import io.reactivex.functions.Consumer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts all three scale paths in one screen. As VTDeviceManagerListener it receives discovery and
 * connection events for the "two" scale, and as ConnectionStateReceiver it gets link changes for
 * the "three" scale. The "one" scale is driven through anonymous BleManager callbacks. All paths
 * write to the same two status text views.
 */
public class FatCountActivity extends BaseActivity implements VTDeviceManager.VTDeviceManagerListener, ConnectionStateReceiver {

    private Button btnConnect;
    private CircleScaleWeightView cswvFatCount;
    private CircularImage ivHead;
    private TextView tvName, tvTime, tvWeight, tvBMI, tvBlue, tvBlueStatus;
    private LoadDataLayout loadDataLayout;
    /**
     * Position chosen in the member dialog. -1 means nothing has been chosen yet, which makes
     * showMemberInfo fall back to the member whose isdefault is "0".
     */
    private int indexMember = -1;
    /**
     * True only until the first showMemberInfo call. While it is true, each server request
     * switches loadDataLayout to its loading state, so refreshes after a measurement update
     * without that overlay.
     */
    private boolean showLoadDataLayout = true;
    /**
     * Members returned by getMemberList. It is cleared and refilled on every successful load, and
     * indexed by the position the member dialog reports.
     */
    private List<MemberManageListResponse.MemberManageList> list;
    private MemberListDialog memberListDialog;
    /**
     * Rows shown in the result grid. getFatData clears it, then addFatData appends rows in a fixed
     * order before the adapter is notified.
     */
    private List<FatDataResponse> listFatData;
    private AdapterFatData adapterFatData;
    /**
     * Id of the member whose data is shown. showMemberInfo sets it, and it is sent as the member
     * key with every upload and placed in the history page address.
     */
    private String curMemberId;
    private PhaseReportChart3 reportChart;
    private LinearLayout llChart;
    /**
     * These five values are overwritten from bytes 1, 2 and 3 of each packet in parseMINI2Data and
     * are read only within that same call.
     */
    private int packageOrder;
    private int infoNumber;
    private int isTestSuccess;
    private int nextData;
    private int message;

    /**
     * Created only by the "two" branch of initThreeDevice; until that branch runs it is null.
     */
    private VTDeviceManager mBleManager;

    /**
     * The "two" scale reported by the manager. It is set on advert or service discovery together
     * with the data listener, and that listener uses it to send userJson back to the scale.
     */
    private VTDeviceScale mDevice;

    /**
     * Profile sent to the "two" scale: age, height and a gender value inverted from the member's
     * sex, all filled in showMemberInfo. It can still be an empty object when the scale asks for
     * it before a member has loaded.
     */
    private JSONObject userJson;//测试者信息
    /**
     * Measuring tip overlay. Its visibility, together with the stored guide flag, marks a
     * measurement in progress. Several buttons ignore clicks while it shows, and readings on the
     * "one" and "three" paths are uploaded only then.
     */
    private LinearLayout layoutFatCountTip;

    /**
     * Loads members right away. When the screen is opened with the "fromCheng" extra set, location
     * permission granted and Bluetooth on, it also presses the connect button itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_fat_count);
        initView();
        getMemberList(false);
        boolean hasBluePermission = PermissionUtils.checkPermissionsGroup(this, PermissionUtils.PERMISSION_LOCATION);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (hasBluePermission && bluetoothAdapter.isEnabled() && getIntent().getBooleanExtra("fromCheng", false)) {
            // The 500 ms delayed post runs the click on the main thread after onCreate has
            // returned, when the click listener set in initView is already in place.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnConnect.performClick();
                }
            }, 500);
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult. A full grant there runs initThreeDevice;
     * any denial closes the screen.
     */
    private final int OPEN_LOCATION_RIGHT = 1000;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only the manager for the selected scale; for "one", the connected scale and its
        // notify callback.
        if (!preferences.getDeviceSelect().equals("one")) {
            if (preferences.getDeviceSelect().equals("two")) {
                // Null when the "two" branch of initThreeDevice never ran, for example when
                // permission was refused.
                if (mBleManager != null) {
                    mBleManager.disconnectAll();
                    mBleManager.releaseBleManager();
                }
            } else if (preferences.getDeviceSelect().equals("three")) {
                BleDeviceManager.getDefaultManager().releaseResource();
            }
        } else if (mBle != null) {
            BleManager.getInstance().clearCharacterCallback(mBle);
            BleManager.getInstance().disconnectAllDevice();
        }
    }

    /**
     * Binds the views and draws the chart once with no data. It then asks for location permission,
     * followed by Bluetooth permission, and initThreeDevice runs only after both are allowed, so
     * no scale work starts before that.
     */
    private void initView() {
        setStatusBarHeight();
        layoutFatCountTip = (LinearLayout) findViewById(R.id.layout_fat_count_tip);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout layoutFatCount = (LinearLayout) findViewById(R.id.layout_fat_count);
            // From API 19 on, the root layout is padded by the status bar height so its content
            // starts below the bar.
            layoutFatCount.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);//状态栏高度
        }
        ImageView ivTip = (ImageView) findViewById(R.id.iv_fat_count_tip_gif);
        TextView tvFatCountTip = (TextView) findViewById(R.id.tv_fat_count_tip);
        tvFatCountTip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvFatCountTip.getPaint().setAntiAlias(true);
        tvFatCountTip.setOnClickListener(this);
        RequestOptions options = new RequestOptions().centerCrop()
                .error(android.R.drawable.stat_notify_error)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // Loads the animated tip image into the overlay. Both listener methods return false, which
        // lets Glide carry on with its normal handling: it shows the resource, or the error
        // drawable from options when loading fails.
        Glide.with(DemoApplication.getInstance())
                .load(R.drawable.fat_count_tip)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(options)
                .into(ivTip);
        findViewById(R.id.tv_fat_count_back).setOnClickListener(this);
        findViewById(R.id.tv_fat_count_tip).setOnClickListener(this);
        ivHead = (CircularImage) findViewById(R.id.iv_fat_count_head);
        tvName = (TextView) findViewById(R.id.tv_fat_count_name);
        tvTime = (TextView) findViewById(R.id.tv_fat_count_time);
        tvWeight = (TextView) findViewById(R.id.tv_fat_count_weight);
        tvBMI = (TextView) findViewById(R.id.tv_fat_count_bmi);
        tvBlue = (TextView) findViewById(R.id.tv_fat_count_blue);
        tvBlueStatus = (TextView) findViewById(R.id.tv_fat_count_blue_status);
        cswvFatCount = (CircleScaleWeightView) findViewById(R.id.cswv_fat_count);
        btnConnect = (Button) findViewById(R.id.btn_fat_count_connect);
        list = new ArrayList<>();
        MyGridView mgvFatData = (MyGridView) findViewById(R.id.mgv_fat_count_data);
        listFatData = new ArrayList<>();
        mgvFatData.setAdapter(adapterFatData = new AdapterFatData(this, listFatData));
        llChart = (LinearLayout) findViewById(R.id.ll_chart);
        // The chart is built and added once here with only its label set. getHistoryData later
        // removes this view and adds a fresh one built from the history values.
        reportChart = new PhaseReportChart3();
        reportChart.type = "体重(kg)";
        llChart.addView(reportChart.execute(this));
        findViewById(R.id.layout_fat_count_member).setOnClickListener(this);
        findViewById(R.id.btn_fat_count_connect).setOnClickListener(this);
        findViewById(R.id.tv_fat_count_device).setOnClickListener(this);
        findViewById(R.id.tv_fat_count_details).setOnClickListener(this);
        findViewById(R.id.tv_fat_count_history).setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Retrying from an error or no-network state reloads the member list, which in turn
        // reloads the results and the chart.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMemberList(false);
            }
        });
        PermissionHelper.getLocationPermission(this, new PermissionHelper.PermissionListener() {
            @Override
            public void allow() {
                PermissionHelper.getBluePermission(FatCountActivity.this,new PermissionHelper.PermissionListener() {
                    @Override
                    public void allow() {
                        initThreeDevice();
                    }
                });

            }
        });
    }

    /**
     * Starts the selected scale kind. If Bluetooth is off, it asks the user to turn it on with
     * request code 0, and onActivityResult calls this method again once that succeeds. A
     * preference value other than the three known ones leaves it doing nothing.
     */
    private void initThreeDevice() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mSwipeBackHelper.forward(intent, 0);
        } else {
            if (preferences.getDeviceSelect().equals("one")) {
                // The "one" scale needs a profile object for its parsers. It is created empty here
                // and filled with the member's age, height and sex by showMemberInfo.
                user = new UserBean();
                sacnBle();
            } else if (preferences.getDeviceSelect().equals("two")) {
                mBleManager = VTDeviceManager.getInstance();
                mBleManager.setKey("YOUR_VTBLE_KEY");
                mBleManager.setDeviceManagerListener(this);
                userJson = new JSONObject();
                // Scanning starts only if startBle returns true. The identifier list limits the
                // scan to the single model listed, and results arrive through
                // onDeviceAdvDiscovered and onDeviceServiceDiscovered.
                if (mBleManager.startBle(FatCountActivity.this)) {//开启蓝牙
                    //要搜索的设备
                    ArrayList<VTModelIdentifier> disIdentifiers = new ArrayList<>();
                    disIdentifiers.add(new VTModelIdentifier((byte) 3, (byte) 3, (byte) 14, (byte) 15));
                    //开始搜索，搜索时间60s
                    mBleManager.startScan(60, disIdentifiers);
                }
            } else if (preferences.getDeviceSelect().equals("three")) {
                // The "three" path needs the GPS provider on. Without it, a dialog offers the
                // location settings page, and the SDK is not started until initThreeDevice is
                // called again.
                boolean gpsOpened = checkGPSIsOpen();
                if (!gpsOpened) {
                    showConfirmDialog();
                } else {
                    PreferenceStorage.init(this);
                    // PreferenceStorage is initialised before its bonded MAC is read. Measurement
                    // data from the SDK arrives in this consumer and is handed to the handler as
                    // message 1, so JSON parsing and the upload run on the main thread. The
                    // activity is then registered for connection events, and a search is started
                    // whose results are bound one by one.
                    BleDeviceManager.getDefaultManager().init(this, "YOUR_LIFESENSE_APP_ID", preferences.getUserId(), PreferenceStorage.getBondedMac(), new Consumer<AbstractMeasureData>() {//体重相关数据的接收
                        @Override
                        public void accept(AbstractMeasureData abstractMeasureData) {
                            Utils.loge("---" + JSON.toJSONString(abstractMeasureData));
                            Message message = new Message();
                            message.what = 1;
                            message.obj = abstractMeasureData;
                            handler.sendMessage(message);
                        }
                    });
                    //开启连接状态监听
                    BleDeviceManager.getDefaultManager().registerConnectionStatusReceiver(this);

                    //开启搜索连接新设备
                    BleDeviceManager.getDefaultManager().search(5000, new Consumer<DeviceInfo>() {

                        // Runs once per search result, and a null result ends that search. A
                        // device is added to mDeviceList only when its MAC is new, but bind is
                        // attempted for every result.
                        @Override
                        public void accept(final DeviceInfo deviceInfo) throws Exception {
                            if (deviceInfo == null) {
                                Log.e("33", "init33==null");
                                return;
                            } else {
                                Utils.loge("init******************" + JSON.toJSONString(deviceInfo));
                            }
                            LSEDeviceInfoApp lseDeviceInfo = new LSEDeviceInfoApp();
                            lseDeviceInfo.setMacAddress(deviceInfo.getMac());
                            System.currentTimeMillis();
                            lseDeviceInfo.setDeviceName(deviceInfo.getDeviceName());
                            lseDeviceInfo.setRssi(deviceInfo.getRSSI());
                            lseDeviceInfo.setLSEDeviceInfo(deviceInfo);
                            //判断是否已经存在该设备
                            if (canBeInsertIntoDeviceList(lseDeviceInfo)) {
                                mDeviceList.add(lseDeviceInfo);
                            }
                            BleDeviceManager.getDefaultManager().bind(deviceInfo, new BindReceiver() {
                                /**
                                 *  更新绑定状态
                                 */
                                @Override
                                public void onReceiveBindState(BindState bindState) {
                                    // On a successful bind, the device is kept in lxDeviceInfo,
                                    // whose device id goes with later uploads, and its MAC and
                                    // info are stored through PreferenceStorage. Other bind states
                                    // are not acted on.
                                    if (bindState == BindState.BIND_SUCCESS) {
                                        lxDeviceInfo = deviceInfo;
                                        PreferenceStorage.addBondDevice(deviceInfo.getMac());
                                        PreferenceStorage.cacheDeviceInfo(deviceInfo.getMac(), deviceInfo);
                                    } else if (bindState == BindState.RANDOM_NUMBER_MISS_MATCH) {

                                    }
                                }

                                @Override
                                public void onReceiveRandomNumberRequest() {
                                }

                                @Override
                                public void onReceiveDeviceIdRequest() {
                                    // When the scale asks for a device id, the MAC without its
                                    // colons is supplied, so "A1:B2:C3" would be sent as "A1B2C3".
                                    BleDeviceManager.getDefaultManager().inputDeviceId(deviceInfo.getMac(), deviceInfo.getMac().replace(":", ""));
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns false when no LocationManager is available, and otherwise whether the GPS provider
     * is enabled; network location alone does not count.
     */
    private boolean checkGPSIsOpen() {
        boolean isOpen;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    /**
     * The dialog reports isCancel false for the confirm button, which closes the dialog and opens
     * the system location settings with request code 1002. Nothing else happens on cancel.
     */
    private void showConfirmDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, "需要开启定位权限才可正常使用\n体脂秤，是否立即开启？", "取消", "立即开启");
        confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isCancel) {
                if (!isCancel) {
                    confirmDialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mSwipeBackHelper.forward(intent, 1002);
                }
            }
        });
        confirmDialog.show();
    }

    //    扫描结果的UI展示
    private final List<LSEDeviceInfoApp> mDeviceList = new ArrayList<>();
    /**
     * Profile for the "one" scale parsers. Sex is stored as the member's value, and each parser
     * subtracts 1 from it before use.
     */
    private UserBean user;//小白秤
    /**
     * Set only after a successful bind on the "three" path; while it is null, updateLZData leaves
     * out the deviceId field.
     */
    private DeviceInfo lxDeviceInfo;

    /**
     * Created as a field of the activity, so messages sent from SDK callbacks are handled on the
     * main thread. Message 1 carries a measurement, used only while the tip shows or the guide
     * flag is set. The object is turned into text by fastjson and reparsed as an org.json object
     * to read weight and resistance50K. Any exception, such as a missing key, drops the reading
     * silently.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (layoutFatCountTip.isShown() || preferences.getGuide()) {
                        try {
                            AbstractMeasureData abstractMeasureData = (AbstractMeasureData) msg.obj;
                            JSONObject jo = new JSONObject(JSON.toJSONString(abstractMeasureData));
                            updateLZData(Utils.getRate(jo.getDouble("weight")),String.valueOf(jo.getInt("resistance50K")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Upload for the "two" scale. The details JSON text is URL-encoded as UTF-8, so "{" becomes
     * "%7B", and sent as one field next to the member and user ids. Every outcome calls close()
     * and so ends the measuring state; only success also refetches the current member's results.
     */
    void upLoadFatDataNew(String bodyData) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("CID", curMemberId);
            jo.put("UID", preferences.getUserId());
            String encode = URLEncoder.encode(bodyData, "utf-8");
            jo.put("TZCJSON", encode);
            AsynHttpRequest.httpPost(false, FatCountActivity.this, "https://api.example/member/api/member/scale/saveZxw", jo, Object.class,
                    new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object obj, String describe) {
                            try {
                                Utils.showToast(FatCountActivity.this, "测量成功");
                                close();
                                // showData false keeps curMember as it is and only refetches the
                                // results and history for it.
                                showMemberInfo(false, indexMember, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRequestFail(String error_code, String describe) {
                            Utils.showToast(FatCountActivity.this, Utils.isEmpty(describe) ? "测量失败" : describe);
                            close();
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNetError, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                            Utils.showToast(FatCountActivity.this, "网络开小差啦");
                            close();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the first page, with up to 100 members. An empty list sends the user to add a
     * member with request code 1100. With showList true the member dialog opens. With false,
     * matchFirst is passed as true, so the member whose isdefault is "0" is shown even if another
     * was chosen before.
     */
    public void getMemberList(final boolean showList) {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> mParas = new HashMap<String, String>();
        mParas.put("currentPage", "1");
        mParas.put("showCount", "100");
        AsynHttpRequest.httpGet(false, this, "https://api.example/member/api/member/scale/memberList", mParas, MemberManageListResponse.class,
                new JsonHttpRepSuccessListener<MemberManageListResponse>() {
                    @Override
                    public void onRequestSuccess(MemberManageListResponse obj, String describe) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            if (obj.data.size() == 0) {
                                mSwipeBackHelper.forward(new Intent(FatCountActivity.this, AddMemberActivity.class).putExtra("first", true), 1100);
                            } else {
                                list.clear();
                                list.addAll(obj.data);
                                if (showList)
                                    showMemberListDialog();
                                else
                                    showMemberInfo(true, indexMember, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String error_code, String describe) {
                        // A server-side failure shows its message in the error state, and a
                        // network failure gets the no-network state. Both offer the reload set up
                        // in initView.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetError, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    /**
     * Appends one grid row. An empty value shows a dash with no icon. Otherwise value and unit are
     * joined, and the value is compared with min and max as doubles to pick the low, high or
     * normal icon; the colour is the same in every case. For "22.5" with min "10", max "20" and
     * unit "%", the row reads "22.5%" with the high icon. A non-numeric value, min or max throws
     * NumberFormatException to the caller.
     */
    private void addFatData(String key, String value, String min, String max, String unit) {
        FatDataResponse fatDataResponse = new FatDataResponse();
        fatDataResponse.key = key;
        if (Utils.isEmpty(value)) {
            fatDataResponse.value = "——";
            fatDataResponse.color = R.color.theme_blue;
            fatDataResponse.pic = 0;
        } else {
            fatDataResponse.value = value + unit;
            if (Double.valueOf(value) < Double.valueOf(min)) {
                fatDataResponse.color = R.color.theme_blue;
                fatDataResponse.pic = R.drawable.icon_piandi;
            } else if (Double.valueOf(value) > Double.valueOf(max)) {
                fatDataResponse.color = R.color.theme_blue;
                fatDataResponse.pic = R.drawable.icon_piangao;
            } else {
                fatDataResponse.color = R.color.theme_blue;
                fatDataResponse.pic = R.drawable.icon_pw;
            }
        }
        listFatData.add(fatDataResponse);
    }

    /**
     * Fetches the latest results for a member and keeps scaleId for the details page. The grid is
     * rebuilt as five measured rows plus an obesity-level row, and the adapter is notified once.
     * Weight and standard weight are cut to whole numbers for the circle view, so "65.8" draws as
     * 65. An exception is caught and printed, and the steps after it are skipped.
     */
    public void getFatData(String cid) {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> mParas = new HashMap<String, String>();
        mParas.put("cid", cid);
        AsynHttpRequest.httpGet(false, this, "https://api.example/member/api/member/scale/findDzcData", mParas, FatCountResponse.class,
                new JsonHttpRepSuccessListener<FatCountResponse>() {
                    @Override
                    public void onRequestSuccess(FatCountResponse obj, String describe) {
                        try {
                            scaleId = obj.id;
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                            listFatData.clear();
                            tvTime.setText(obj.createTime);
                            addFatData("体脂率", obj.fatPercentage, obj.fatPercentageMin, obj.fatPercentageMax, "%");
                            addFatData("骨骼肌", obj.boneMuscleWeight, obj.boneMuscleWeightMin, obj.boneMuscleWeightMax, "kg");
                            addFatData("肌肉量", obj.muscleWeight, obj.muscleWeightMin, obj.muscleWeightMax, "kg");
                            addFatData("水分", obj.waterWeight, obj.waterWeightMin, obj.waterWeightMax, "kg");
                            addFatData("脂肪", obj.fatWeight, obj.fatWeightMin, obj.fatWeightMax, "kg");
                            // 肥胖等级
                            FatDataResponse fatDataResponse = new FatDataResponse();
                            fatDataResponse.key = "肥胖等级";
                            // The level text decides the icon: "较轻" gets the low icon, "正常" the
                            // normal one, and any other non-empty text the high one.
                            if (Utils.isEmpty(obj.fatlevel2)) {
                                fatDataResponse.value = "——";
                                fatDataResponse.color = R.color.theme_blue;
                                fatDataResponse.pic = 0;
                            } else {
                                fatDataResponse.value = obj.fatlevel2;
                                if ("较轻".equals(obj.fatlevel2)) {
                                    fatDataResponse.color = R.color.theme_blue;
                                    fatDataResponse.pic = R.drawable.icon_piandi;
                                } else if ("正常".equals(obj.fatlevel2)) {
                                    fatDataResponse.color = R.color.theme_blue;
                                    fatDataResponse.pic = R.drawable.icon_pw;
                                } else {
                                    fatDataResponse.color = R.color.theme_blue;
                                    fatDataResponse.pic = R.drawable.icon_piangao;
                                }
                            }
                            listFatData.add(fatDataResponse);
                            adapterFatData.notifyDataSetChanged();
                            tvWeight.setText(Utils.isEmpty(obj.weight) ? "0.0" : obj.weight);
                            tvBMI.setText("BMI\n" + (Utils.isEmpty(obj.bmi) ? "0.0" : obj.bmi));
                            double weight = Utils.isEmpty(obj.weight) ? 0.0 : Double.valueOf(obj.weight);
                            double sw = Utils.isEmpty(obj.sw) ? 0.0 : Double.valueOf(obj.sw);
                            cswvFatCount.setValue((int) weight, (int) sw);
                            cswvFatCount.postInvalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String error_code, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetError, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    /**
     * Builds axis labels. Strings of eight or more characters become characters 4–5 and 6–7 joined
     * by a dash, so "12345678" gives "56-78". Shorter strings, such as the "0" placeholders, are
     * kept as they are.
     */
    String[] getXval(List<String> tongji) {
        String[] ss = new String[tongji.size()];
        for (int i = 0; i < tongji.size(); i++) {
            String time = tongji.get(i);
            if (time.length() >= 8)
                ss[i] = time.substring(4, 6) + "-" + time.substring(6, 8);
            else
                ss[i] = time;
        }
        return ss;
    }

    /**
     * X positions are just the indices 0 to n−1, and the series values are ignored, so three
     * entries give {0, 1, 2}.
     */
    double[] getXvalue(List<Double> tongji) {
        double[] ss = new double[tongji.size()];
        for (int i = 0; i < tongji.size(); i++) {
            ss[i] = i;
        }
        return ss;
    }

    //取小数点后一位
    double[] getYal(List<Double> tongji) {
        // Rounds half up to one decimal: 65.46 times 10 is 654.6, Math.round gives 655, and
        // dividing by 10.0 gives 65.5.
        double[] ss = new double[tongji.size()];
        for (int i = 0; i < tongji.size(); i++) {
            ss[i] = Math.round(tongji.get(i) * 10) / 10.0;
        }
        return ss;
    }

    /**
     * Fetches the weight history for the chart with type "w" and column "1". On success the chart
     * view is removed and built again. If the axis list or the series list is empty, seven zero
     * points labelled "0" are drawn instead.
     */
    public void getHistoryData(String cid) {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> mParas = new HashMap<String, String>();
        mParas.put("cid", cid);
        mParas.put("type", "w");
        mParas.put("column", "1");
        AsynHttpRequest.httpGet(false, this, "https://api.example/member/api/member/scale/findHistoryDzcData", mParas, HistoryDataResponse.class,
                new JsonHttpRepSuccessListener<HistoryDataResponse>() {
                    @Override
                    public void onRequestSuccess(HistoryDataResponse obj, String describe) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            llChart.setVisibility(View.VISIBLE);
                            llChart.removeAllViews();
                            // Both lists must be non-empty. Labels come from xAxis, while the
                            // positions and heights both come from series.
                            if (obj.weightMap.xAxis.size() > 0 && obj.weightMap.series.size() > 0) {
                                reportChart.xVal = (getXval(obj.weightMap.xAxis));
                                reportChart.yValue = getYal(obj.weightMap.series);
                                reportChart.xValue = getXvalue(obj.weightMap.series);
                            } else {
                                List<String> xAxis = new ArrayList<String>();
                                List<Double> series = new ArrayList<Double>();
                                for (int i = 0; i < 7; i++) {
                                    xAxis.add("0");
                                    series.add(0d);
                                }
                                reportChart.xVal = (getXval(xAxis));
                                reportChart.yValue = getYal(series);
                                reportChart.xValue = getXvalue(series);
                            }
                            llChart.addView(reportChart.execute(FatCountActivity.this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String error_code, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetError, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    /**
     * Ends the measuring state. It hides the tip and clears the stored guide flag, which closes
     * the gate that "one" and "three" readings pass through, and sets both status views to the
     * connected text.
     */
    private void close() {
        tvBlue.setText("蓝牙已连接");
        tvBlueStatus.setText("蓝牙已连接");
        layoutFatCountTip.setVisibility(View.GONE);
        preferences.setGuide(false);
    }

    /**
     * matchFirst, or a negative index, selects the first member whose isdefault is "0"; if none
     * matches, curMember keeps its previous value. A valid index selects that member. With
     * showData true, the profile objects, head image, name, curMemberId and sexStr are all taken
     * from the member. With false, only the results and history are refetched for the current
     * member.
     */
    private void showMemberInfo(boolean matchFirst, int index, boolean showData) {
        showLoadDataLayout = false;
        if (showData) {
            if (matchFirst || index < 0) {
                for (int i = 0, size = this.list.size(); i < size; i++) {
                    MemberManageListResponse.MemberManageList member = this.list.get(i);
                    if (member.isdefault.equals("0")) {
                        curMember = member;//当前成员
                        break;
                    }
                }
            } else {
                curMember = this.list.get(index);
            }

            if (user == null) {
                user = new UserBean();
            }
            // age, height and sex must be integer strings. Integer.parseInt throws otherwise,
            // before the requests below are sent.
            user.setAge(Integer.parseInt(curMember.age));
            user.setHeight(Integer.parseInt(curMember.height));
            user.setSex(Integer.parseInt(curMember.sex));
            try {
                if (userJson == null) {
                    userJson = new JSONObject();
                }
                userJson.put("age", curMember.age);
                userJson.put("height", curMember.height);
                // Gender for the "two" scale is inverted from the stored sex: "1" becomes "0", and
                // any other value becomes "1".
                userJson.put("gender", curMember.sex.equals("1") ? "0" : "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Utils.showImage(DemoApplication.getInstance(), curMember.img, R.drawable.mrtx, ivHead);
            tvName.setText(curMember.name);

            curMemberId = curMember.id;
            sexStr = curMember.sex;
        }
        getFatData(curMember.id);
        getHistoryData(curMember.id);
    }

    /**
     * The dialog is created once with the member list and reused on later calls. Choosing a member
     * resets the status text to not connected, remembers the position and shows that member's
     * profile and data.
     */
    private void showMemberListDialog() {
        if (memberListDialog == null) {
            memberListDialog = new MemberListDialog(this, list);
            memberListDialog.setOnSelectMemberListener(new MemberListDialog.OnSelectMemberListener() {
                @Override
                public void onSelectDone(int index) {
                    tvBlue.setText("未连接");
                    tvBlueStatus.setText("未连接");
                    indexMember = index;
                    showMemberInfo(false, indexMember, true);
                }
            });
        }
        memberListDialog.show();
    }

    /**
     * While the tip overlay shows, the member, connect, device, details and history items ignore
     * clicks. The back link and the tip link still work.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_fat_count_member:
                if (layoutFatCountTip.isShown())
                    return;
                // When the list is empty it is loaded first, with the loading overlay turned off,
                // and the dialog opens once the response arrives.
                if (list.size() == 0) {
                    showLoadDataLayout = false;
                    getMemberList(true);
                } else
                    showMemberListDialog();
                break;
            case R.id.btn_fat_count_connect:
                if (layoutFatCountTip.isShown()) {
                    return;
                }
                // Without location permission, the permission chain runs and then initThreeDevice.
                // With permission but Bluetooth off, the enable request uses code 0, which also
                // leads to initThreeDevice on success.
                boolean hasBluePermission = PermissionUtils.checkPermissionsGroup(this, PermissionUtils.PERMISSION_LOCATION);
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (hasBluePermission) {
                    if (!bluetoothAdapter.isEnabled()) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        mSwipeBackHelper.forward(intent, 0);
                    } else {
                        // Showing the tip here and setting the guide flag below starts the
                        // measuring state. For the "one" scale nothing else happens, since its
                        // scan was started by initThreeDevice. The "two" scale drops any link and
                        // rescans, and the "three" scale runs another search-and-bind round like
                        // the one in initThreeDevice.
                        layoutFatCountTip.setVisibility(View.VISIBLE);
                        if (preferences.getDeviceSelect().equals("two")) {
                            ArrayList<VTModelIdentifier> disIdentifiers = new ArrayList<>();
                            disIdentifiers.add(new VTModelIdentifier((byte) 3, (byte) 3, (byte) 14, (byte) 15));
                            mBleManager.disconnectAll();
                            mBleManager.startScan(60, disIdentifiers);
                        } else if (preferences.getDeviceSelect().equals("three")) {
                            //开启搜索连接新设备
                            BleDeviceManager.getDefaultManager().search(5000, new Consumer<DeviceInfo>() {

                                //接收搜索结果，deviceInfo==null表示本次搜索结束
                                @Override
                                public void accept(final DeviceInfo deviceInfo) throws Exception {
                                    // A null result marks the end of this search and is only
                                    // logged.
                                    if (deviceInfo == null) {
                                        Log.e("33", "c33==null");
                                        return;
                                    } else {
                                        Utils.loge("******************" + JSON.toJSONString(deviceInfo));

                                    }
                                    LSEDeviceInfoApp lseDeviceInfo = new LSEDeviceInfoApp();
                                    lseDeviceInfo.setMacAddress(deviceInfo.getMac());
                                    System.currentTimeMillis();
                                    lseDeviceInfo.setDeviceName(deviceInfo.getDeviceName());
                                    lseDeviceInfo.setRssi(deviceInfo.getRSSI());
                                    lseDeviceInfo.setLSEDeviceInfo(deviceInfo);
                                    //判断是否已经存在该设备
                                    if (canBeInsertIntoDeviceList(lseDeviceInfo)) {
                                        mDeviceList.add(lseDeviceInfo);
                                    }

                                    BleDeviceManager.getDefaultManager().bind(deviceInfo, new BindReceiver() {
                                        /**
                                         *  更新绑定状态
                                         */
                                        @Override
                                        public void onReceiveBindState(BindState bindState) {
                                            if (bindState == BindState.BIND_SUCCESS) {

                                                lxDeviceInfo = deviceInfo;
                                                PreferenceStorage.addBondDevice(deviceInfo.getMac());
                                                PreferenceStorage.cacheDeviceInfo(deviceInfo.getMac(), deviceInfo);
                                            } else if (bindState == BindState.RANDOM_NUMBER_MISS_MATCH) {
                                            }
                                        }

                                        @Override
                                        public void onReceiveRandomNumberRequest() {
                                        }

                                        @Override
                                        public void onReceiveDeviceIdRequest() {
                                            BleDeviceManager.getDefaultManager().inputDeviceId(deviceInfo.getMac(), deviceInfo.getMac().replace(":", ""));
                                        }
                                    });
                                }
                            });
                        }
                        preferences.setGuide(true);
                    }
                } else {
                    PermissionHelper.getLocationPermission(this, new PermissionHelper.PermissionListener() {
                        @Override
                        public void allow() {
                            PermissionHelper.getBluePermission(FatCountActivity.this,new PermissionHelper.PermissionListener() {
                                @Override
                                public void allow() {
                                    initThreeDevice();
                                }
                            });
                        }
                    });
                }
                break;
            case R.id.tv_fat_count_back:
                // Leaves the measuring state without uploading. Later readings on the "one" and
                // "three" paths are ignored until connect is pressed again.
                layoutFatCountTip.setVisibility(View.GONE);
                preferences.setGuide(false);
                break;
            case R.id.tv_fat_count_device:
                if (layoutFatCountTip.isShown())
                    return;
                // Request code 1001 equals CHECK_DEVICE. On a successful return the status resets,
                // the member list reloads, and initThreeDevice starts the newly selected scale
                // kind.
                mSwipeBackHelper.forward(new Intent(this, SelectDeviceActivity.class).putExtra("isFirst", false), 1001);
                break;
            case R.id.tv_fat_count_details:
                if (layoutFatCountTip.isShown())
                    return;
                // scaleId is filled by getFatData, so the details page cannot open until results
                // have loaded.
                if (TextUtils.isEmpty(scaleId)) {
                    ToastUtils.showShort("未获取到体脂秤数据!");
                    return;
                }
                // The address carries the result id, the user id and the current time in whole
                // seconds. It then passes through Utils.getJumpUrl before the web screen opens it.
                String url = "https://api.example/official/index.html#/pages/healthData/index?scaleId=" + scaleId + "&userid=" + preferences.getUserId() + "&timestamp=" + (System.currentTimeMillis() / 1000);
                url = Utils.getJumpUrl(url, preferences);
                Log.e("====", "======--" + url);

                mSwipeBackHelper.forward(new Intent(this, WebAc.class).putExtra("title", "体脂详情").putExtra("url", url));
                break;
            case R.id.tv_fat_count_history:
                if (layoutFatCountTip.isShown())
                    return;
                // The history address is also written to the shared Const.historyUrl field.
                url = "https://web.example/contrast/index.html?UID=" + preferences.getUserId() + "&CID=" + curMemberId + "&theme=1";
                Const.historyUrl = url;
                mSwipeBackHelper.forward(new Intent(this, WebAc.class).putExtra("title", "历史数据").putExtra("url", url));
                break;
            case R.id.tv_fat_count_tip:
                mSwipeBackHelper.forward(FatCountQuestionAc.class);
                break;
            default:
                break;
        }
    }


    //乐心
    private void updateLZData(String weight,String resistance){
        // Upload for the "three" scale, carrying the member profile, the formatted weight and the
        // resistance value. Height is divided by 100 and sent as text, so "170" becomes "1.7". The
        // device id is added only after a successful bind. Every outcome calls close(), and only
        // success refetches results.
        try {
            JSONObject jo = new JSONObject();
            jo.put("UID", preferences.getUserId());
            jo.put("CID", curMemberId);
            jo.put("AGE", curMember.age);
            jo.put("SEX", curMember.sex);
            jo.put("HEIGHT",String.valueOf(Double.valueOf(curMember.height) / 100d));
            jo.put("WEIGHT",weight);
            jo.put("RESISTANCE",resistance);
            if(lxDeviceInfo!=null){
                jo.put("deviceId",lxDeviceInfo.getDeviceId());
            }
            AsynHttpRequest.httpPost(false, FatCountActivity.this, "https://api.example/member/api/member/scale/saveLx", jo, Object.class,
                    new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object obj, String describe) {
                            Utils.showToast(FatCountActivity.this, "测量成功");
                            close();
                            showMemberInfo(false, indexMember, false);
                        }

                        @Override
                        public void onRequestFail(String error_code, String describe) {
                            Utils.showToast(FatCountActivity.this, Utils.isEmpty(describe) ? "测量失败" : describe);
                            close();
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNetError, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                            Utils.showToast(FatCountActivity.this, "网络开小差啦");
                            close();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current member's sex, copied in showMemberInfo and sent as the gender field by
     * upLoadFatData.
     */
    private String sexStr;

    /**
     * 判断设备是否已经存在于列表中
     *
     * @param device 新发现的设备
     * @return 列表中不存在该设备时返回true
     */
    private boolean canBeInsertIntoDeviceList(LSEDeviceInfoApp device) {
        // Compares MACs ignoring case, so "a1:b2" and "A1:B2" count as the same device. The list
        // is scanned linearly and only ever grows.
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (mDeviceList.get(i).getMacAddress().equalsIgnoreCase(device.getMacAddress())) {
                return false;
            }
        }
        return true;
    }

    //上传体脂秤测量结果
    void upLoadFatData(EvaluationResultBean resultBean) {
        // Upload for the "one" scale. Each bean value is turned into a string with +"" before it
        // is put. The fat percentage fields, and standardFatPercentage, which reads the same
        // getter, are first multiplied by 100, so 0.215 goes out as about 21.5. Fields the bean
        // does not supply are sent as fixed strings, mostly "0", and the visceral fat range is
        // fixed at 10 to 14.
        try {
            JSONObject jo = new JSONObject();
            jo.put("cid", curMemberId);
            jo.put("deviceType", "0");//设备型号
            jo.put("gender", sexStr);//性别
            jo.put("waterPercentage", resultBean.getWaterPercentage()+"");//水分百分比
            jo.put("weight", resultBean.getWeight()+"");//体重
            jo.put("weightMax", resultBean.getSwMax()+"");//标准体重最大值
            jo.put("weightMin", resultBean.getSwMin()+"");//标准体重最小值
            jo.put("hepaticAdiposeInfiltration", resultBean.getHepaticAdiposeInfiltration()+"");//脂肪肝侵入风险
            jo.put("lbm", resultBean.getLBM()+"");//瘦体重
            jo.put("standardFatPercentage", resultBean.getFatPercentage()*100+"");//标准体脂
            jo.put("fatFreeBodyWeight", resultBean.getFatFreeBodyWeight()+"");//去脂体重
            jo.put("fatFreeBodyWeightMax", resultBean.getFatFreeBodyWeightMax()+"");//去脂体重最大值
            jo.put("fatFreeBodyWeightMin", resultBean.getFatFreeBodyWeightMin()+"");//去脂体重最小值
            jo.put("muscleWeight", resultBean.getMuscleWeight()+"");//肌肉量
            jo.put("muscleWeightMax", resultBean.getMuscleWeightMax()+"");//肌肉量最大值
            jo.put("muscleWeightMin", resultBean.getMuscleWeightMin()+"");//肌肉量最小值
            jo.put("proteinWeight", resultBean.getProteinWeight()+"");//蛋白质
            jo.put("proteinWeightMax", resultBean.getProteinWeightMax()+"");//蛋白质最大值
            jo.put("proteinWeightMin", resultBean.getProteinWeightMin()+"");//蛋白质最小值
            jo.put("boneWeight", resultBean.getBoneWeight()+"");//骨重
            // The bone weight maximum is computed from the weight instead of read from the bean: a
            // weight of 60 gives about 3.3.
            jo.put("boneWeightMax", resultBean.getWeight()*0.055+"");//骨重最大值
            jo.put("boneWeightMin", resultBean.getBoneWeightMin()+"");//骨重最小值
            jo.put("waterWeight", resultBean.getWaterWeight()+"");//水重
            jo.put("waterWeightMax", resultBean.getWaterWeightMax()+"");//水重最大
            jo.put("waterWeightMin", resultBean.getWaterWeightMin()+"");//水重最小值
            jo.put("fatWeight", resultBean.getFatWeight()+"");//脂肪重量
            jo.put("fatWeightMax", resultBean.getFatWeightMax()+"");//脂肪重量最大值
            jo.put("fatWeightMin", resultBean.getFatWeightMin()+"");//脂肪重量最小值
            jo.put("fatPercentage", resultBean.getFatPercentage()*100+"");//脂肪百分比
            jo.put("fatPercentageMax", resultBean.getFatPercentageMax()*100+"");//脂肪百分比最大值
            jo.put("fatPercentageMin", resultBean.getFatPercentageMin()*100+"");//脂肪百分比最小值
            jo.put("whr", "0");//腰臀比
            jo.put("whrMax", "0");//腰臀比最大值
            jo.put("whrMin", "0");//腰臀比最小值
            jo.put("visceralFatPercentage", resultBean.getVisceralFatPercentage()+"");//内脏脂肪百分比
            jo.put("visceralFatPercentageMax", "14");//内脏脂肪百分比最大值
            jo.put("visceralFatPercentageMin", "10");//内脏脂肪百分比最小值
            jo.put("bmi", resultBean.getBMI()+"");//BMI
            jo.put("bmimax", resultBean.getBmiMax()+"");//BMI最大值
            jo.put("bmiMin", resultBean.getBmiMin()+"");//BMI最小值
            jo.put("bmr", resultBean.getBmr()+"");//基础代谢率
            jo.put("bodyAge", resultBean.getBodyAge()+"");//身体年龄
            jo.put("boneMuscleWeight", resultBean.getBoneMuscleWeight()+"");//骨骼肌重量
            jo.put("boneMuscleWeightMax", resultBean.getBoneMuscleWeightMax()+"");//骨骼肌重量最大值
            jo.put("boneMuscleWeightMin", resultBean.getBoneMuscleWeightMin()+"");//骨骼肌重量最小值
            jo.put("muscleControl", resultBean.getMuscleControl()+"");//肌肉维度控制
            jo.put("fatControl", resultBean.getFatControl()+"");//脂肪维度控制
            jo.put("weightControl", resultBean.getWeightControl()+"");//体重维度控制
            jo.put("sw", resultBean.getSw()+"");//标准体重
            jo.put("swMax", resultBean.getSwMax()+"");//标准体重最大值
            jo.put("swmin", resultBean.getSwMin()+"");//标准体重最小值
            jo.put("goalWeight", resultBean.getGoalWeight()+"");//目标体重维度
            jo.put("m_smm", resultBean.getM_smm()+"");//肌肉Index
            jo.put("rightUpperExtremityFat", "0");//右上肢脂肪数据
            jo.put("rightUpperExtremityMuscle", "0");//右上肢肌肉数据
            jo.put("rightUpperExtremityBone", "0");//右上肢骨骼数据
            jo.put("leftUpperExtremityFat", "0");//左上肢脂肪数据
            jo.put("leftUpperExtremityMuscle", "0");//左上肢肌肉数据
            jo.put("leftUpperExtremityBone", "0");//左上肢骨骼数据
            jo.put("trunkLimbFat", "0");//躯干肢脂肪数据
            jo.put("trunkLimbMuscle", "0");//躯干肌肉数据
            jo.put("trunkLimbBone", "0");//躯干骨骼数据
            jo.put("rightLowerExtremityFat", "0");//右下肢脂肪数据
            jo.put("rightLowerExtremityMuscle", "0");//右下肢肌肉数据
            jo.put("rightLowerExtremityBone", "0");//右下肢骨骼数据
            jo.put("leftLowerExtremityFat", "0");//左下肢脂肪数据
            jo.put("leftLowerExtremityMuscle", "0");//左下肢肌肉数据
            jo.put("leftLowerExtremityBone", "0");//左下肢骨骼数据
            jo.put("externalMoisture", "0");//细胞外液水量
            jo.put("internalMoisture", "0");//细胞内液水量
            jo.put("edemaFactor", "0");//细胞对比
            jo.put("obesity", "0");//肥胖度
            jo.put("score", resultBean.getScore()+"");//评分
            jo.put("physique", resultBean.getFatLevel()+"");//体型诊断
            jo.put("fattyLiverRisk", "0.0");//脂肪肝风险
            // Every outcome calls close(); only success refetches the current member's results and
            // history.
            AsynHttpRequest.httpPost(false, FatCountActivity.this, "https://api.example/member/api/member/scale/saveZxw", jo, Object.class,
                    new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object obj, String describe) {
                            Utils.showToast(FatCountActivity.this, "测量成功");
                            close();
                            showMemberInfo(false, indexMember, false);
                        }

                        @Override
                        public void onRequestFail(String error_code, String describe) {
                            Utils.showToast(FatCountActivity.this, Utils.isEmpty(describe) ? "测量失败" : describe);
                            close();
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNetError, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                            Utils.showToast(FatCountActivity.this, "网络开小差啦");
                            close();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only request code 1000. An empty result array leaves allGranted true and so counts
     * as a grant. Any denied permission shows a toast and closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == OPEN_LOCATION_RIGHT) {
            boolean allGranted = true;
            for (int gr : grantResults) {
                if (gr != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted)
                initThreeDevice();
            else {
                Utils.showToast(this, "未授权，体脂秤可能无法正常使用");
                finish();
            }
        }
    }

    /**
     * Code 0 is the Bluetooth enable request and CHECK_DEVICE the scale choice; on success both
     * reload members and restart initThreeDevice. Code 1100 is the add-member screen: success
     * reloads members, and any other result closes this screen, since the list was empty when it
     * was opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                getMemberList(false);
                initThreeDevice();
            } else if (requestCode == CHECK_DEVICE) {
                tvBlue.setText("未连接");
                tvBlueStatus.setText("未连接");
                getMemberList(false);
                initThreeDevice();
            } else if (requestCode == 1100) {
                getMemberList(false);
            }
        } else if (requestCode == 1100) {
            finish();
        }
    }

    private final int CHECK_DEVICE = 1001;
    /**
     * Member whose data is shown. It stays null until showMemberInfo finds one, and the uploads
     * read its age, sex and height.
     */
    private MemberManageListResponse.MemberManageList curMember = null;
    /**
     * The connected "one" scale, set when the connection succeeds. operateBle, the notify and
     * write helpers, and onDestroy use it.
     */
    private BleDevice mBle;
    /**
     * Collects, as lowercase hex, the middle part of each packet in a multi-packet reading from a
     * non-"VScale" scale until the last packet arrives.
     */
    private final StringBuilder strBuilder = new StringBuilder();
    /**
     * One result object, passed to getResultData on every parse on the "one" path.
     */
    private final EvaluationResultBean evaluationResultBean = new EvaluationResultBean();
    /**
     * Id of the latest result, taken from getFatData and used in the details page address.
     */
    private String scaleId;

    @Override
    public void onInited() {

    }

    /**
     * Discovery and connection events on the "two" path only change the status text. Measurement
     * data comes through the listener attached when a device is found.
     */
    @Override
    public void onDeviceDiscovered(VTDevice vtDevice) {
        tvBlue.setText("蓝牙已连接");
        tvBlueStatus.setText("蓝牙已连接");
    }

    @Override
    public void onDeviceAdvDiscovered(VTDevice vtDevice) {
        // The device is cast to a scale and given the data listener. The same happens again on
        // service discovery, and the latest call decides mDevice.
        mDevice = (VTDeviceScale) vtDevice;
        //设置测量监听，测量结果将在该监听下返回
        mDevice.setScaleDataListener(listener);
        tvBlue.setText("蓝牙已连接");
        tvBlueStatus.setText("蓝牙已连接");
    }

    @Override
    public void onDeviceConnected(VTDevice vtDevice) {
        tvBlue.setText("蓝牙已连接");
        tvBlueStatus.setText("蓝牙已连接");
    }

    @Override
    public void onDeviceDisconnected(final VTDevice device) {
        tvBlue.setText("未连接");
        tvBlueStatus.setText("未连接");
    }

    @Override
    public void onDeviceServiceDiscovered(VTDevice vtDevice) {
        mDevice = (VTDeviceScale) vtDevice;
        //设置测量监听，测量结果将在该监听下返回
        mDevice.setScaleDataListener(listener);
        tvBlue.setText("蓝牙已连接");
        tvBlueStatus.setText("蓝牙已连接");
    }

    @Override
    public void onDevicePaired(VTDevice vtDevice) {
    }

    /**
     * Listener for the "two" scale; only a JSONException is caught. The profile reply uses
     * userJson, and creates an empty one if no member has loaded yet. Other codes are parsed again
     * inside runOnUiThread, so the upload and its toasts start on the UI thread. A code other than
     * 0, or a missing details object, is ignored.
     */
    private final VTDeviceScale.VTDeviceScaleListener listener = new VTDeviceScale.VTDeviceScaleListener() {

        @Override
        public void onRssiReceived(int rssi) {
            //获取rssi值
            super.onRssiReceived(rssi);
        }

        @Override
        public void onDataAvailable(final String res) {
            super.onDataAvailable(res);
            try {
                JSONObject jsonObject = new JSONObject(res);

                //code为200时下发用户信息，code为0时details中是测量结果
                if ((int) jsonObject.get("code") == 200) {
                    if (userJson == null) {
                        userJson = new JSONObject();
                    }
                    mDevice.setmUserInfo(userJson);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                if (jsonObject.getInt("code") == 0) {
                                    if (jsonObject.has("details")) {
                                        JSONObject bodyData = jsonObject.getJSONObject("details");
                                        String bodyDataStr = bodyData.toString();
                                        upLoadFatDataNew(bodyDataStr);
                                    }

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
    };

    /**
     * Scans with BleManager, stops the scan, and connects to the first device named "VScale" or
     * "BodyMini1". Devices with no name are skipped. When the scan ends with no devices at all,
     * the status shows not connected and a retry toast appears.
     */
    private void sacnBle() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                //开始扫描
                Utils.loge("开始搜索");
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                //扫描到一个符合扫描规则的BLE设备
                Utils.loge(bleDevice.getName() + "     name");
                if (TextUtils.isEmpty(bleDevice.getName())) {
                    return;
                }
                if (bleDevice.getName().equals("VScale") | bleDevice.getName().equals("BodyMini1")) {
                    BleManager.getInstance().cancelScan();
                    connectBle(bleDevice);

                }
            }

            @Override
            public void onScanFinished(final List<BleDevice> scanResultList) {
                //扫描结束
                if (scanResultList.isEmpty()) {
                    Utils.loge("扫描结束" + scanResultList);
                    tvBlue.setText("未连接");
                    tvBlueStatus.setText("未连接");
                    Utils.showToast(FatCountActivity.this, "设备连接失败请重试");
                }

            }
        });
    }

    /**
     * A successful connection stops any scan, stores the device in mBle and sets up notifications
     * through operateBle. A failed connection resets the status and shows a retry toast. When
     * isActiveDisConnected is false, convertBleDevice is called with the underlying device, and
     * its result is not used.
     */
    private void connectBle(BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Utils.loge("开始连接");
            }

            @Override
            public void onConnectFail(BleException exception) {
                Utils.loge("连接失败   " + exception.toString());
                tvBlue.setText("未连接");
                tvBlueStatus.setText("未连接");
                Utils.showToast(FatCountActivity.this, "设备连接失败请重试");
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Utils.loge("连接成功,bleDeviceName = " + bleDevice.getName());
                tvBlue.setText("蓝牙已连接");
                tvBlueStatus.setText("蓝牙已连接");
                BleManager.getInstance().cancelScan();
                mBle = bleDevice;
                operateBle();
            }


            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                Utils.loge("连接中断");
                if (!isActiveDisConnected) {
                    BleManager.getInstance().convertBleDevice(device.getDevice());
                }

            }
        });
    }

    /**
     * A "VScale" scale is subscribed to at once. Any other name first asks for an MTU of 512 and
     * subscribes in both the success and the failure callback, so notifications start even when
     * the larger MTU is refused.
     */
    private void operateBle() {
        if (mBle == null) {
            Utils.loge("mBleDevice == null ");
            measureFailure("蓝牙设备信息为空");
            return;
        }
        if ("VScale".equals(mBle.getName())) {//M1
            notifyM1();
        }else{//N1
            BleManager.getInstance().setMtu(mBle, 512, new BleMtuChangedCallback() {
                @Override
                public void onSetMTUFailure(BleException exception) {
                    notifyN1();
                    Utils.loge(exception.getDescription());
                }

                @Override
                public void onMtuChanged(final int mtu) {
                    Utils.loge("onMtuChanged " + mtu);
                    notifyN1();
                }
            });
        }
    }

    /**
     * Subscribes to the "VScale" result characteristic. Each notification is parsed only while the
     * tip shows or the guide flag is set, and an exception from parsing shows a toast.
     */
    private void notifyM1() {
        BleManager.getInstance().notify(mBle, VScaleGattAttributes.BLE_SCALE_SERVICE_UUID, VScaleGattAttributes.BLE_SCALE_TEST_RESULT_CHARACTERISTIC_UUID,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Utils.loge("onNotifySuccess");

                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Utils.loge("onNotifyFailure");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Utils.loge("大白读特征值获取数据成功" + data.toString());
                        if (layoutFatCountTip.isShown() || preferences.getGuide()) {
                            try {
                                EvaluationResultBean bodyData = parseOldScaleData(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                                measureFailure("解析大白数据有误2");
                            }
                        }
                    }
                });
    }

    /**
     * 解析大白秤数据
     */
    public EvaluationResultBean parseOldScaleData(byte[] srcData) {
        // Parses a "VScale" packet with a copy of the profile whose sex is lowered by 1, so stored
        // sex 1 becomes 0; user must already exist. A packet longer than four bytes whose bytes 2
        // and 3 are zero is read as a weight. A zero weight returns null, and a nonzero one writes
        // the profile to the scale. Any other packet is read as a full result and goes to
        // measureSuccess, or to a failure toast when parsing gives null.
        int sex = user.getSex() - 1;
        UserBean mUser = new UserBean();
        mUser.setAge(user.getAge());
        mUser.setHeight(user.getHeight());
        mUser.setSex(sex);
        Utils.loge(user.getSex() + "开始解析大白数据" + sex + mUser.getSex());
        if (srcData != null) {
            Utils.loge("数据长度" + srcData.length + Arrays.toString(srcData));
            if (srcData.length > 4 && srcData[2] == 0x00 && srcData[3] == 0x00) {
                ScalesUtils scalesUtils = new ScalesUtils(new M1ScalesUtil());
                float weight = scalesUtils.parseWeight(srcData);
                if (weight == 0) {
                    Utils.loge("weight == 0");
                    return null;
                }
                writeValueToOldScale(mUser);
            } else {
                Utils.loge(Arrays.toString(srcData));
                ScalesUtils scalesUtils = new ScalesUtils(new M1ScalesUtil());
                EvaluationResultBean resultData = scalesUtils.getResultData(mUser, srcData, evaluationResultBean);
                Utils.loge("解析大白数据user" + mUser.getAge() + mUser.getHeight() + mUser.getSex());
                if (resultData != null) {
                    measureSuccess(resultData);
                    return resultData;
                } else {
                    measureFailure("测试失败");
                }
            }
        }
        return null;
    }

    /**
     * Packs the profile with packageDownData and writes it to the "VScale" user characteristic.
     * Both write outcomes are only logged.
     */
    private void writeValueToOldScale(UserBean mUser) {
        Utils.loge("当前输入的userage " + mUser.getAge() + "height" + mUser.getHeight() + "sex" + mUser.getSex());
        ScalesUtils scalesUtils = new ScalesUtils(new M1ScalesUtil());
        byte[] cmd = scalesUtils.packageDownData(mUser);
        BleManager.getInstance().write(mBle, VScaleGattAttributes.BLE_SCALE_SERVICE_UUID,
                VScaleGattAttributes.BLE_SCALE_SET_USER_CHARACTERISTIC_UUID, cmd, new BleWriteCallback() {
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

    /**
     * Subscribes to the result characteristic of a non-"VScale" scale and passes every packet to
     * parseMINI2Data. Unlike notifyM1, no gate is checked here; measureSuccess checks it before
     * uploading. A failed subscription shows a toast.
     */
    private void notifyN1() {
        BleManager.getInstance().notify(mBle, VScaleGattAttributes.BLE_MINI_SCALE_SERVICE_UUID,
                VScaleGattAttributes.BLE_MINI_SCALE_TEST_RESULT_CHARACTERISTIC_UUID,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Utils.loge("onNotifySuccess mUser ");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Utils.loge(exception.getDescription());
                        measureFailure("小白写入数据失败");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] srcData) {
                        Utils.loge("接收mini数据 srcData");
                        parseMINI2Data(srcData);
                    }
                });

    }

    //接受小白返回的数据
    public void parseMINI2Data(byte[] srcData) {
        // Reads byte 1 as the packet order, byte 2 as a count and byte 3 as a flag byte. Bit 0 of
        // the flags set means a failed test, and bit 1 set means more packets follow. So 0x02
        // buffers the packet, 0x00 marks the last packet, and 0x01 or 0x03 ends in the failure
        // toast.
        Utils.loge("接收MINI2数据 srcData长度" + srcData.length);
        if (srcData != null) {
            packageOrder = srcData[1];
            infoNumber = srcData[2];
            message = srcData[3];
            isTestSuccess = message & 0x01;
            nextData = (message & 0x02) >> 1;
            if (isTestSuccess == 1) {
                measureFailure("测试失败，请光脚测试");
                Utils.loge("测试失败");
            } else {
                // More packets follow. The hex text without its first and last eight characters,
                // which is the packet without its first four and last four bytes, is appended to
                // strBuilder. The command built by conversionCodeData(143) is then written to the
                // scale.
                if (nextData == 1) { //小白有分包
                    String str = bytesToHexString(srcData);
                    String substring = str.substring(8, str.length() - 8);
                    strBuilder.append(substring);
                    byte[] bytes = new ScalesUtils(new N1ScalesUtil()).conversionCodeData(143);//0x8F
                    writeValueToMini1Scale(bytes);
                } else if (nextData == 0) {
                    // A single packet with count 29 and order 1 is parsed directly. Otherwise the
                    // last middle part and a fixed four-byte trailer are appended, a fixed
                    // four-byte header is placed in front, and the text is turned back into bytes.
                    if (infoNumber == 29 && packageOrder == 1) {
                        showDataToUi(srcData);
                    } else {
                        byte[] head = new byte[4];
                        byte[] end = new byte[4];
                        head[0] = (byte) 0xBC;
                        head[1] = (byte) 0x01;
                        head[2] = (byte) 0x1D;
                        head[3] = (byte) 0x04;

                        end[0] = (byte) 0xD4;
                        end[1] = (byte) 0xC6;
                        end[2] = (byte) 0xC8;
                        end[3] = (byte) 0xD4;
                        String str = bytesToHexString(srcData);
                        String substring = str.substring(8, str.length() - 8);

                        strBuilder.append(substring);
                        strBuilder.append(bytesToHexString(end));

                        // Two 20-byte packets give 4 + 12 + 12 + 4 = 32 bytes. The buffer is
                        // emptied before parsing, so the next reading starts from nothing.
                        byte[] data = hexStringToBytes(bytesToHexString(head) + strBuilder.toString());
                        strBuilder.setLength(0);
                        showDataToUi(data);

                    }
                }
            }
        }
    }

    private void writeValueToMini1Scale(byte[] userInfo) {
        BleManager.getInstance().write(mBle, VScaleGattAttributes.BLE_MINI_SCALE_SERVICE_UUID,
                VScaleGattAttributes.BLE_MINI_SCALE_SET_USER_CHARACTERISTIC_UUID, userInfo,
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

    /**
     * Upper-cases the hex text and turns it into bytes two characters at a time, so "0a1f" gives
     * {0x0A, 0x1F}. Each byte is the first character's value shifted left four bits, OR'd with the
     * second's. An odd final character is dropped, and null or empty input returns null.
     */
    public static byte[] hexStringToBytes(String hexString) {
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

    /**
     * Writes each byte as two lowercase hex digits, padding values below 16 with a leading 0, so
     * {0x0A, (byte) 0xFF} gives "0aff". Null or empty input returns null.
     */
    public static String bytesToHexString(byte[] src) {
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
     * Parses a whole packet from a non-"VScale" scale, using a profile copy whose sex is lowered
     * by 1 and the shared result object. A non-null result goes to measureSuccess, and null goes
     * to a failure toast.
     */
    public void showDataToUi(byte[] srcData) {
        Utils.loge("展示小白数据");
        ScalesUtils scalesUtils = new ScalesUtils(new N1ScalesUtil());
        UserBean mUser = new UserBean();
        mUser.setAge(user.getAge());
        mUser.setHeight(user.getHeight());
        mUser.setSex(user.getSex() - 1);
        EvaluationResultBean resultData = null;
        Utils.loge("当前用户" + mUser.getAge() + mUser.getHeight() + mUser.getSex());
        resultData = scalesUtils.getResultData(mUser, srcData, evaluationResultBean);
        Utils.loge("showDataToUiFailed1111");

        if (resultData != null) {
            Utils.loge("showDataToUiFailed");
            Utils.loge("当前用户111" + mUser.getAge() + mUser.getHeight() + mUser.getSex());
            measureSuccess(resultData);
        } else {
            Utils.loge("showDataToUiFailed");
            measureFailure("小白解析数据有误");
        }
    }

    /**
     * Only shows and logs the message. The measuring state stays open, so a later reading can
     * still be uploaded.
     */
    private void measureFailure(String failureMassage) {
        Utils.showToast(this, failureMassage);
        Utils.loge("错误信息" + failureMassage);
    }

    /**
     * Uploads only while the tip shows or the guide flag is set, so results arriving outside a
     * measurement are logged and dropped.
     */
    public void measureSuccess(EvaluationResultBean resultBean) {
        Utils.loge("测量成功数据" + resultBean.toString());
        if (layoutFatCountTip.isShown() || preferences.getGuide()) {
            upLoadFatData(resultBean);
        }
    }

    /**
     * When the measuring state is open, back first ends it, and only the next press closes the
     * screen. Returning true keeps the default back handling from running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {//点击返回按钮
            if (!layoutFatCountTip.isShown() && !preferences.getGuide()) {
                finish();
            } else {
                layoutFatCountTip.setVisibility(View.GONE);
                preferences.setGuide(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScanStop() {

    }

    @Override
    public void onDeviceAdvDisappeared(VTDevice vtDevice) {

    }

    /**
     * Maps four connection states of the "three" scale to status text; any other state leaves the
     * text unchanged.
     */
    @Override
    public void onConnectionStateChange(String macAddress, ConnectionState connectionState) {
        Log.e("onConnectionStateChange", "+++++++" + connectionState.name());

        if (connectionState == ConnectionState.CONNECTED) {//设备已连接
            tvBlue.setText("蓝牙已连接");
            tvBlueStatus.setText("蓝牙已连接");
        } else if (connectionState == ConnectionState.DISCONNECTED) {//设备已断开连接
            tvBlue.setText("连接已断开");
            tvBlueStatus.setText("连接已断开");
        } else if (connectionState == ConnectionState.CONNECTION_FAILED) {//设备连接失败
            tvBlue.setText("连接失败");
            tvBlueStatus.setText("连接失败");
        } else if (connectionState == ConnectionState.CONNECTING) {//设备连接中
            tvBlue.setText("连接中...");
            tvBlueStatus.setText("连接中...");
        }
    }
}
