/*
 * Shows a server-fetched list of top-level regions and returns the chosen region's name and code
 * to the caller. getCity fills provinceList, the same list the adapter reads, and the
 * LoadDataLayout shows loading, success, error or no-network around each request. A tap either
 * ends the selection at once or opens SelectArea2Activity for request code 0. onActivityResult
 * then passes that screen's cityName and cityCode back unchanged, so the caller gets one result in
 * the same shape whichever screen made the choice.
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

public class SelectAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private AdapterArea adapterArea;
    /**
     * Owned here but shared by reference with adapterArea, so clearing or filling it followed by
     * notifyDataSetChanged is what updates the list on screen.
     */
    private List<GetCityResponse> provinceList;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_listview);
        // initView must run first, because getCity touches loadDataLayout, provinceList and
        // adapterArea, which are all null before it.
        initView();
        getCity();
    }

    private void initView(){
        setTitles("选择所在地区");
        ListView listView = (ListView) findViewById(R.id.lv_list);
        provinceList = new ArrayList<>();
        adapterArea = new AdapterArea(this,provinceList);
        listView.setAdapter(adapterArea);
        // 分割线颜色
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.line)));
        // 分割线高度
        listView.setDividerHeight(Utils.dp2px(this, 0.5f));
        listView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // The reload button on the error and no-network states repeats the same request.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getCity();
            }
        });
    }

    // 获取省级目录
    public void getCity() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        // Every parameter value is a string, so the level goes as "1" and not as a number.
        params.put("level","1");
        AsynHttpRequest.httpPost(false, SelectAreaActivity.this, "https://api.example/app_service/base/version1.0/app", "15", params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray response, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Clearing first makes a retry replace the entries instead of appending a
                    // second copy.
                    provinceList.clear();
                    int length = response.length();
                    for (int i = 0 ;i<length;i++){
                        // Each array element is turned back into a JSON string and parsed by Gson
                        // into one GetCityResponse, keeping the server's order.
                        GetCityResponse cityResponse = new Gson().fromJson(response.getJSONObject(i).toString(),GetCityResponse.class);
                        provinceList.add(cityResponse);
                    }
                    adapterArea.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String message) {
                // A reply that the server marks as failed shows its message on the error state.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseByte, Map<String, String> headers) {
                // Every transport-level failure shows the no-network state, whatever isNoNet says.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the forward call in onItemClick; results from other requests or
        // cancelled picks are ignored, so this screen stays open.
        if (resultCode==RESULT_OK && requestCode==0){
            String cityName = data.getStringExtra("cityName");
            String cityCode = data.getStringExtra("cityCode");
            Intent intent = new Intent();
            intent.putExtra("cityName",cityName);
            intent.putExtra("cityCode",cityCode);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GetCityResponse response = (GetCityResponse) parent.getItemAtPosition(position);
        String cityName = response.name;
        String cityCode = response.code;
        // An sl of "1" ends the selection with this entry; any other value opens the next-level
        // picker.
        if (response.sl.equals("1")){
            Intent intent = new Intent();
            intent.putExtra("cityName",cityName);
            intent.putExtra("cityCode",cityCode);
            setResult(RESULT_OK,intent);
            finish();
        }else {
            // The next screen receives the keys "name" and "code", not the "cityName" and
            // "cityCode" keys used in results.
            Intent intent = new Intent(this,SelectArea2Activity.class)
                    .putExtra("name",cityName)
                    .putExtra("code",cityCode);
            mSwipeBackHelper.forward(intent,0);
        }
    }
}
