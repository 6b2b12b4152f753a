/*
 * Lets the user drill down through a region tree read from the BRCity.json asset, building a
 * "-"-joined path in the header text and reporting it through OnSureListener. The constructor
 * inflates the layout through BaseDialog, wires the views and loads the top level at once. The
 * field cityList is the one list the adapter holds; each drill-down copies a child list into it
 * and notifies the adapter instead of making a new one. level tracks the depth shown, starting at
 * 1. A tap reports the path at level 3 or on a node without children.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.common.BaseDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.bean.City;
import com.oblatra.xwjk.recyHelper.RecycleHolder;
import com.oblatra.xwjk.recyHelper.RecyclerAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class SelectCityDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private RecyclerView recy;
    private TextView tv;
    private ImageView iv_close;
    private OnSureListener onSureListener;
    public void setListener(OnSureListener onSureListener) {
        this.onSureListener=onSureListener;
    }
    /**
     * Depth of the list on screen: reset to 1 only in initView and raised on each drill-down.
     */
    int level=1;
    /**
     * Backs the adapter made in initRecy; it is cleared and refilled, never replaced, so the
     * adapter always sees the current level.
     */
    List<City> cityList=new ArrayList<>();
    public SelectCityDialog(Context context) {
        super(context, R.layout.dialog_select_city, Gravity.BOTTOM, true, true);
        this.context=context;
        initView();
    }

    private void initView() {
        tv = (TextView) getView(R.id.tv);
        iv_close = (ImageView) getView(R.id.iv_close);
        recy = (RecyclerView) getView(R.id.recy);
        recy.setLayoutManager(new LinearLayoutManager(mContext));
        iv_close.setOnClickListener(this);
        setCancelable(true);
        mDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        level=1;
        getCity();
    }


    private void getCity() {
        String res = "";
        BufferedReader bufferedReader = null;
        InputStreamReader inputReader = null;

        try {

            AssetManager assetManager = mContext.getAssets();
            inputReader = new InputStreamReader(assetManager.open("BRCity.json"),"UTF-8");
            bufferedReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder result = new StringBuilder();
            // readLine drops the line breaks, which the JSON parse does not need.
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            res = result.toString();
            Gson gson = new Gson();
            // This local shadows the field of the same name; initRecy copies its contents into the
            // field.
            List<City> cityList = gson.fromJson(res, new TypeToken<List<City>>() {
            }.getType());
            Log.e("=====", "======++" + cityList.size());
            initRecy(cityList);
        } catch (Exception e) {
            System.err.println(">>>>>>read json error->" + e.getMessage());
            e.printStackTrace();
        } finally {

            try {
                bufferedReader.close();
            } catch (Exception e) {
            }
            try {
                inputReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void initRecy(List<City> list) {
        cityList.clear();
        cityList.addAll(list);
        Log.e("=====", "======++" + cityList.size());
        // The adapter is built once, on the first load; later levels only trigger a refresh.
        if(recy.getAdapter()==null){
            recy.setAdapter(new RecyclerAdapter<City>(mContext, cityList, R.layout.item_text) {
                @Override
                public void convert(RecycleHolder holder, City data, int position) {
                    holder.setText2(R.id.tv_city, data.getName());
                }
            }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                @Override
                public void OnItemClickListener(View view, int position) {
                    if (level < 3) {
                        // A "-" separator is added only when the header already has text, so
                        // tapping A and then B gives "A-B".
                        tv.setText(((!TextUtils.isEmpty(tv.getText())) ? (tv.getText() + "-") : "") + cityList.get(position).getName());
                        if (cityList.get(position).getCityList() == null || cityList.get(position).getCityList().isEmpty()) {
                            // A leaf above level 3 reports the path here without closing the
                            // dialog or resetting level. onSureListener must be set, or this
                            // throws.
                            onSureListener.sure(tv.getText().toString());
                        } else {
                            level++;
                            initRecy(cityList.get(position).getCityList());
                        }
                    } else {
                        // At level 3 every tap reports, even for an item that has children.
                        tv.setText(((!TextUtils.isEmpty(tv.getText())) ? (tv.getText() + "-") : "") + cityList.get(position).getName());
                        onSureListener.sure(tv.getText().toString());
                    }
                }
            }));
        }else{
            recy.getAdapter().notifyDataSetChanged();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Closing goes through BaseDialog's toggleDialog rather than dismiss.
                toggleDialog();
                break;
        }
    }

    public interface OnSureListener {
        void sure(String text);
    }
}
