/*
 * Shows the wallet balance and one month's transactions, filtered by a radio-button direction and
 * a year-month picker. onCreate sets up the views and calls getAmountInfo, whose success shows the
 * total and then calls getWalletList, so on startup the list loads only after the balance request
 * succeeds. typeStr and dateStr hold the current filter. The radio group and the month dialog
 * change them and refetch, and getWalletList drops any reply whose filter no longer matches.
 * LoadDataLayout reports the loading, error and no-network states for both requests.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterWallet;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AmountInfoResponse;
import com.oblatra.xwjk.response.WalletListResponse;
import com.oblatra.xwjk.view.SelectYearMonthDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private ListView xListView;
    private TextView tvTotal, tvDate;
    private List<WalletListResponse.WalletList> list;
    private AdapterWallet adapterWallet;
    private LoadDataLayout loadDataLayout;
    /**
     * Starts true and is cleared by the first radio change, after which neither request switches
     * to the loading layout again.
     */
    private boolean showLoadDataLayout = true;
    /**
     * dateStr holds the month as yyyy-MM for the request, while tvDate shows it with 年 and 月.
     * typeStr sends "1" for the out button and "2" for the in button, and is "1" until a button is
     * checked.
     */
    private String dateStr = "", typeStr = "1";
    private SelectYearMonthDialog selectYearMonthDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_wallet);
        initView();
        getAmountInfo();
    }

    private void initView() {
        setStatusBarHeight();
        tvTotal = (TextView) findViewById(R.id.tv_wallet_total);
        tvDate = (TextView) findViewById(R.id.tv_wallet_date);
        // Date-label clicks go to this activity's onClick, which opens the month picker.
        tvDate.setOnClickListener(this);
        xListView = (ListView) findViewById(R.id.xlv_wallet_list);
        list = new ArrayList<>();
        adapterWallet = new AdapterWallet(this, list);
        xListView.setAdapter(adapterWallet);

        RadioGroup rgWallet = (RadioGroup) findViewById(R.id.rg_wallet);
        rgWallet.setOnCheckedChangeListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
        // The current month is shown in the yyyy年MM月 form, then converted for the request by
        // turning 年 into "-" and dropping 月, which yields yyyy-MM.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
        String date = formatter.format(new Date(System.currentTimeMillis()));
        tvDate.setText(date);
        dateStr = date.replace("年", "-").replace("月", "");
        // A reload from the error or no-network layout restarts from the balance request, and that
        // request's success reloads the list.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getAmountInfo();
            }
        });

        // Tapping the empty view refetches only the list; the balance shown stays as it is.
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWalletList();
            }
        });
    }

    /**
     * 获取钱包信息
     */
    public void getAmountInfo() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPost(false, this, "https://api.example/svc/base/version1.0/app", "11",
                map, AmountInfoResponse.class, new JsonHttpRepSuccessListener<AmountInfoResponse>() {
                    @Override
                    public void onRequestSuccess(AmountInfoResponse bean, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            tvTotal.setText(String.valueOf(bean.money));
                            // This is the only startup path to the list. If the balance request
                            // fails, no list request is sent until a reload, an empty-view tap, a
                            // radio change or a month pick.
                            getWalletList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String errorDesc) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(errorDesc);
                    }

                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    /**
     * 获取交易记录列表
     */
    public void getWalletList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        HashMap<String, String> map = new HashMap<>();
        // The filter is copied at request time so that the reply can be compared with the filter
        // that is current when it arrives.
        final String reqType = typeStr;
        final String reqDate = dateStr;
        map.put("type", reqType);
        map.put("datetime", reqDate);

        AsynHttpRequest.httpPost(false, this, "https://api.example/svc/base/version1.0/app", "8020",
                map, WalletListResponse.class, new JsonHttpRepSuccessListener<WalletListResponse>() {
                    @Override
                    public void onRequestSuccess(WalletListResponse bean, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                            // If the direction or month changed while this request was in flight,
                            // the reply is discarded so an older answer cannot overwrite the rows
                            // for the newer filter. The layout has already been set to success
                            // either way.
                            if (!reqType.equals(typeStr) || !reqDate.equals(dateStr)) {
                                return;
                            }
                            // There is no paging here; each accepted reply replaces the whole
                            // list.
                            list.clear();
                            list.addAll(bean.list);
                            adapterWallet.notifyDataSetChanged();
                            // The empty view is attached only after a reply is accepted, so it
                            // stays hidden during the first load.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String errorDesc) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(errorDesc);
                    }

                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                        // Transport failures always show as no network, whatever isNoNet says.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    // 年月字段选择
    private void showYearMonthDialog() {
        // The dialog and its listener are created on the first open and reused afterwards.
        if (selectYearMonthDialog == null) {
            selectYearMonthDialog = new SelectYearMonthDialog(this, "");
            selectYearMonthDialog.setOnDateListener(new SelectYearMonthDialog.OnDateListener() {
                @Override
                public void onGet(String date) {
                    // The picked date is stored as it comes in the yyyy-MM form, and the label is
                    // rebuilt by replacing "-" with 年 and appending 月, the reverse of the
                    // conversion in initView.
                    dateStr = date;
                    tvDate.setText(date.replace("-", "年") + "月");
                    getWalletList();
                }
            });
        }
        selectYearMonthDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; only the date label is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_wallet_date:
                showYearMonthDialog();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id other than the two buttons leaves typeStr unchanged, but the list is still
        // refetched below.
        switch (checkedId) {
            case R.id.rb_wallet_out:
                typeStr = "1";
                break;
            case R.id.rb_wallet_in:
                typeStr = "2";
                break;
        }
        // From the first radio change on, requests no longer show the loading layout, so switching
        // direction refreshes the list in place.
        showLoadDataLayout = false;
        getWalletList();
    }
}
