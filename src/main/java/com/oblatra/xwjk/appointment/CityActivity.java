/*
 * Lets the user pick a city and returns it to the caller as the "city" extra with RESULT_OK.
 * Cities come from the filterData extra or, when that is absent, from a network request. They are
 * converted to pinyin entries and sorted on an RxJava io thread, then shown in a RecyclerView with
 * sticky headers and a letter index bar. A separate "current city" button takes its text from
 * Const.city or from an IP-based lookup on a background thread, and the lookup result is cached
 * back into Const.city.
 */
package com.oblatra.xwjk.appointment;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.ContactAdapter;
import com.oblatra.xwjk.adapter.StickyHeaderDecoration;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.CityDepartmentPositionListResponse;
import com.oblatra.xwjk.tools.CNPinyin;
import com.oblatra.xwjk.tools.CNPinyinFactory;
import com.oblatra.xwjk.tools.LocationUtils;
import com.oblatra.xwjk.tools.NetUtils;
import com.oblatra.xwjk.tools.TestUtils;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CharIndexView;
import com.oblatra.xwjk.view.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CityActivity extends BaseActivity implements ContactAdapter.OnSelectCityListener {
    private CharIndexView iv_main;
    private TextView tv_index;
    private Button btnCur;
    private RecyclerView rv_main;
    private ContactAdapter adapter;

    /**
     * Sorted entries shared by the adapter and the letter-index listener; filled only in onNext of
     * getPinyinList.
     */
    private ArrayList<CNPinyin<Contact>> contactList = new ArrayList<>();
    /**
     * Kept so onDestroy can stop the conversion if the screen closes before it finishes.
     */
    private Subscription subscription;

    private LoadDataLayout loadDataLayout;
    private CityDepartmentPositionListResponse filterData;
    /**
     * Raw region list that getPinyinList converts; replaced by both the extra path and the network
     * path before conversion.
     */
    private List<CityDepartmentPositionListResponse.CityList> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        setTitles("选择城市");
        setRightMenu("全部地区");

        btnCur = (Button) findViewById(R.id.btn_city_filter_cur);
        // The click is routed to this activity's onClick, which returns the button's text as the
        // city.
        btnCur.setOnClickListener(this);

        list = new ArrayList<>();

        rv_main = (RecyclerView) findViewById(R.id.rv_main);
        iv_main = (CharIndexView) findViewById(R.id.iv_main);
        tv_index = (TextView) findViewById(R.id.tv_index);

        filterData = (CityDepartmentPositionListResponse) getIntent().getSerializableExtra("filterData");

        final LinearLayoutManager manager = new LinearLayoutManager(this);
        rv_main.setLayoutManager(manager);
        iv_main.setOnCharIndexChangedListener(new CharIndexView.OnCharIndexChangedListener() {
            @Override
            public void onCharIndexChanged(char c) {
                // Linear scan for the first entry with the chosen letter, scrolled to the top.
                // Because the list is sorted, for entries A, A, B and letter B it scrolls to index
                // 2. A letter with no entries leaves the scroll as it is.
                for (int i = 0; i < contactList.size(); i++) {
                    if (contactList.get(i).getFirstChar() == c) {
                        manager.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }

            }

            @Override
            public void onCharIndexSelected(String s) {
                // A null letter hides the overlay, and any other value shows it with that text.
                if (s == null) {
                    tv_index.setVisibility(View.INVISIBLE);
                } else {
                    tv_index.setVisibility(View.VISIBLE);
                    tv_index.setText(s);
                }

            }
        });

        adapter = new ContactAdapter(contactList);
        adapter.setOnSelectCityListener(this);
        rv_main.setAdapter(adapter);
        // The sticky header decoration reads section data from the same adapter that draws the
        // rows.
        rv_main.addItemDecoration(new StickyHeaderDecoration(adapter));

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getCityList();

            }
        });

        // Data passed in by the caller skips the network request and goes straight to conversion.
        if (filterData == null) {
            getCityList();
        } else {
            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

            list.clear();
            list.addAll(filterData.region_list);

            getPinyinList();
        }
        // The IP lookup runs only while no city is cached; otherwise the cached name is shown at
        // once.
        if (Utils.isEmpty(Const.city)) {
            new Thread() {

                @Override
                public void run() {
                    try {
                        // Network calls run on this plain thread; a JSONException from reading the
                        // fields is caught and leaves the button unchanged.
                        JSONObject jsonObject = LocationUtils.Ip2Location(NetUtils.getNetIp());
                        final String city = jsonObject.getString("city");
                        final String regionName = jsonObject.getString("regionName");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If both fields are empty, the button keeps its current text.
                                // Otherwise city is preferred, so an empty city with a regionName
                                // of "X" shows "X".
                                if (Utils.isEmpty(city) && Utils.isEmpty(regionName)) {
                                } else {
                                    btnCur.setText(Utils.isEmpty(city) ? regionName : city);

                                    // The shown name is cached for the process, so later visits
                                    // skip the lookup.
                                    Const.city = btnCur.getText().toString();
                                }

                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }.start();
        } else {
            btnCur.setText(Const.city);
        }


    }


    private void getPinyinList() {
        subscription = Observable.create(new Observable.OnSubscribe<List<CNPinyin<Contact>>>() {
            @Override
            public void call(Subscriber<? super List<CNPinyin<Contact>>> subscriber) {
                // Skips the conversion when the subscriber has already been unsubscribed.
                if (!subscriber.isUnsubscribed()) {
                    List<Contact> contacts = TestUtils.contactList(CityActivity.this, list);
                    ArrayList<CNPinyin<Contact>> cnPinyins = CNPinyinFactory.createCNPinyinList(contacts);
                    // Sorting uses CNPinyin's own ordering, and the letter index scan relies on
                    // that order to find the first entry of a letter.
                    Collections.sort(cnPinyins);
                    subscriber.onNext(cnPinyins);
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<CNPinyin<Contact>>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<CNPinyin<Contact>> list) {
                        // observeOn makes this run on the main thread; entries are appended to
                        // what contactList already holds.
                        contactList.addAll(list);
                        adapter.notifyDataSetChanged();

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Stops a pending conversion so onNext cannot touch the adapter after the activity is
        // gone.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * Fetches the region list and, on success, starts the pinyin conversion.
     */
    public void getCityList() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        Map<String, String> params = new HashMap<>();
        params.put("OP", "6001");

        AsynHttpRequest.httpPost(false, this, "https://app.example/api/base/version1.0/app", "7002", params,
                CityDepartmentPositionListResponse.class, new JsonHttpRepSuccessListener<CityDepartmentPositionListResponse>() {

                    @Override
                    public void onRequestSuccess(CityDepartmentPositionListResponse data, String sucessMsg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                            list.clear();
                            // The previous region list is replaced, not merged, before conversion.
                            list.addAll(data.region_list);

                            getPinyinList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String failMsg) {
                        // A server rejection shows the error state, whose reload listener calls
                        // this method again.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);

                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);

                    }
                });


    }


    @Override
    public void onSelectDone(String cityName) {
        Intent intent = new Intent();
        intent.putExtra("city", cityName);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void actionClick(String title) {
        // While the button still shows the locating text, a tap is ignored and nothing is
        // returned.
        if (title.equals("定位中...")) return;

        Intent intent = new Intent();
        intent.putExtra("city", title);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the switch below handles only the two ids
        // listed.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_city_filter_cur:
                actionClick(btnCur.getText().toString());
                break;
            case R.id.flayout_view_title:
                // A tap on this title area returns an empty city string with RESULT_OK.
                actionClick("");

                break;

        }
    }

}
