/*
 * Second step of a region picker: lists the regions under the code passed in the starting intent
 * and returns the chosen one's name and code to its caller. A tapped row with sl "1" ends the pick
 * at once. Any other row opens SelectArea3Activity with request code 0; when that returns
 * RESULT_OK, its cityName and cityCode extras are passed straight back and this step finishes. The
 * starting intent must carry "name" for the title and "code" for the request.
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

public class SelectArea2Activity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Rows of this level; the whole list is cleared and refilled on every response, with no
     * paging.
     */
    private List<GetCityResponse> cityList;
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
        // The title is the name the caller passed for the parent region.
        setTitles(getIntent().getStringExtra("name"));
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        cityList = new ArrayList<>();
        adapterArea = new AdapterArea(this, cityList);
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
        // Always shows the full-screen loading state, since this screen has no pull gesture.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("code", getIntent().getStringExtra("code"));
        // Same endpoint and parameters as SelectArea3Activity apart from this value, which is "3"
        // there.
        params.put("level", "2");
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "15",
                params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray response, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Clearing before the loop means a reload replaces rows instead of
                            // duplicating them.
                            cityList.clear();
                            int length = response.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // Each array element is turned back into a string and mapped by
                                // Gson; a bad element throws, the catch prints it, and rows parsed
                                // so far stay without a notifyDataSetChanged.
                                GetCityResponse getCity = new Gson().fromJson(jsonObject.toString(), GetCityResponse.class);
                                cityList.add(getCity);
                            }
                            adapterArea.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // Server error shows its message; rows from an earlier load stay.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int status, byte[] data, Map<String, String> responseHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the request-code-0 launch is passed back; a cancelled third
        // step leaves this screen open for another choice.
        if (resultCode == RESULT_OK && requestCode == 0) {
            String cityName = data.getStringExtra("cityName");
            String cityCode = data.getStringExtra("cityCode");
            // A new intent with the same two keys, so the caller reads one format whichever step
            // made the choice.
            Intent intent = new Intent();
            intent.putExtra("cityName", cityName);
            intent.putExtra("cityCode", cityCode);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GetCityResponse area = (GetCityResponse) parent.getItemAtPosition(position);
        String cityName = area.name;
        String cityCode = area.code;
        // Rows with sl "1" return at once; any other value, such as "0", opens the next step with
        // this row's name as title and its code as parent.
        if (area.sl.equals("1")) {//最后一级
            Intent intent = new Intent();
            intent.putExtra("cityName", cityName);
            intent.putExtra("cityCode", cityCode);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Started for a result with request code 0, the code onActivityResult checks.
            mSwipeBackHelper.forward(new Intent(this, SelectArea3Activity.class)
                    .putExtra("name", cityName).putExtra("code", cityCode), 0);
        }
    }
}
