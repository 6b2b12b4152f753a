/*
 * Last step of the region picker: loads the level-3 regions under the code passed in the starting
 * intent and returns the tapped one to the caller. The list is fetched on create and again from
 * the reload control, each time replacing all rows. Any tap ends the screen with RESULT_OK and the
 * row's name and code under cityName and cityCode, the keys SelectArea2Activity passes back.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterArea;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.GetCityResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectArea3Activity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Rows of the third level; the adapter reads this same list, so it is changed in place.
     */
    private List<GetCityResponse> distList;
    private AdapterArea adapterArea;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_listview);
        initView();
        getCity();
    }

    private void initView() {
        // The title comes from the "name" extra, which SelectArea2Activity fills with the chosen
        // row's name.
        setTitles(getIntent().getStringExtra("name"));
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        distList = new ArrayList<>();
        adapterArea = new AdapterArea(this, distList);
        lvList.setAdapter(adapterArea);
        lvList.setDivider(new ColorDrawable(getResources().getColor(R.color.line)));
        lvList.setDividerHeight(Utils.dp2px(this, .5f));
        lvList.setOnItemClickListener(this);


        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getCity();
            }
        });
    }

    /**
     * @category 获取地区
     */
    public void getCity() {
        // Full-screen loading on every fetch, including reloads after an error.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        // The parent code comes from the "code" extra; if the extra is missing, a null value goes
        // into the parameter map.
        params.put("code", getIntent().getStringExtra("code"));
        params.put("level", "3");
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "15",
                params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray response, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Cleared first so each response replaces the rows instead of adding
                            // to them.
                            distList.clear();
                            int length = response.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // Each element is turned back into a string and mapped by Gson;
                                // one that fails throws, the catch prints it, and rows added so
                                // far stay without a notifyDataSetChanged.
                                GetCityResponse getCity = new Gson().fromJson(jsonObject.toString(), GetCityResponse.class);
                                distList.add(getCity);
                            }
                            adapterArea.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // Server error shows its message in the error state; rows from an earlier
                        // load stay.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int status, byte[] data, Map<String, String> responseHeaders) {
                        // Any transport failure shows the no-network state; the callback's
                        // arguments are not read.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike the second step there is no sl check, so every row here is a final choice.
        GetCityResponse area = (GetCityResponse) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("cityName", area.name);
        intent.putExtra("cityCode", area.code);
        // RESULT_OK is what SelectArea2Activity checks before passing the pair further back.
        setResult(RESULT_OK, intent);
        finish();
    }
}
