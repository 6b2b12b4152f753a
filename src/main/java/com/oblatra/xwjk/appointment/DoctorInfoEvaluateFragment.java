/*
 * Lists a doctor's evaluations in a RecyclerView placed inside a LoadDataLayout, which shows
 * loading, error and no-network states. The view is inflated and the first request sent only once
 * per fragment instance, because later onCreateView calls return the cached view. The doctor id
 * comes from the arguments set by DoctorInfoActivity. A reload from the status layout, or a tap on
 * the empty text, repeats the same request.
 */
package com.oblatra.xwjk.appointment;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.adapter.AdapterDoctorInfoEvaluate;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.DoctorInfoEvaluateListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorInfoEvaluateFragment extends BaseFragment {
    /**
     * Cached root view; keeping it means a new onCreateView call neither repeats the request nor
     * resets the list.
     */
    private View view;
    private RecyclerView recyclerView;
    private AdapterDoctorInfoEvaluate adapterDoctorInfoEvaluate;
    /**
     * Shared with the adapter: results are added to this same list object and the adapter is then
     * notified, so the list must not be replaced after initView.
     */
    private List<DoctorInfoEvaluateListResponse.DoctorInfoEvaluateList> list;
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            // Inflated without a parent, so the container's layout params are not applied to the
            // root.
            view = inflater.inflate(R.layout.fragment_listview, null);
            initView(view);
            getDoctorInfoEvaluateList();
        }
        return view;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rc_list);
        list=new ArrayList<>();
        adapterDoctorInfoEvaluate=new AdapterDoctorInfoEvaluate(activity,list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterDoctorInfoEvaluate);
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getDoctorInfoEvaluateList();
            }
        });
        // Tapping the empty text also retries the request.
        tvEmpty = (TextView) view.findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDoctorInfoEvaluateList();
            }
        });
    }
    /**
     * 4011-获取评价列表
     */

    public void getDoctorInfoEvaluateList() {
        // 10: loading
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<String, String>();
        // getArguments() must hold the bundle set by DoctorInfoActivity; for a fragment created
        // without arguments, this line throws.
        map.put("doctor_id", getArguments().getString("doctorId"));

        AsynHttpRequest.httpPost(false, activity, "https://api.example/app/base/version1.0/app",
                "4011", map, DoctorInfoEvaluateListResponse.class,
                new JsonHttpRepSuccessListener<DoctorInfoEvaluateListResponse>() {
                    @Override
                    public void onRequestSuccess(
                            DoctorInfoEvaluateListResponse response, String resultMsg) {
                        try {
                            // The status switches to SUCCESS before the items are added, so an
                            // exception while adding still dismisses the loading view. Each
                            // successful response appends its items to the list, and the adapter
                            // is then redrawn.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            list.addAll(response.list);
                            adapterDoctorInfoEvaluate.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestFail(String resultCode, String resultMsg) {
                        // A server-side failure shows the error state with the message the server
                        // returned, and a reload from that state sends the request again.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(resultMsg);
                    }

                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int statusCode,
                                        byte[] ResponeBody, Map<String, String> headers) {
                        // Every transport error shows the no-network state, whether or not isNoNet
                        // is set.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);

                    }
                });
    }
}
