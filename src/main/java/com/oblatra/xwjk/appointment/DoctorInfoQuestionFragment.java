/*
 * Lists a doctor's question-and-answer items in a RecyclerView, with a LoadDataLayout showing
 * loading, error or no-network state around it. The view is inflated and the list is requested
 * only on the first onCreateView; later calls return the cached view. The request sends the doctor
 * id that DoctorInfoActivity placed in the arguments, and both the reload listener and the empty
 * text send it again.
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
import com.oblatra.xwjk.adapter.AdapterDoctorQuestion;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.DoctorInfoQuestionListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorInfoQuestionFragment extends BaseFragment {
    /**
     * Kept between onCreateView calls so the layout, adapter and loaded items are built only once
     * per fragment instance.
     */
    private View view;
    private RecyclerView recyclerView;
    private AdapterDoctorQuestion adapterDoctorQuestion;
    /**
     * The same list object is given to the adapter, so results must be added to it in place;
     * replacing it would disconnect the adapter.
     */
    private List<DoctorInfoQuestionListResponse.DoctorInfoQuestionList> list;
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
            // Inflated without a parent, so the root's layout params come from the container
            // instead of the layout file.
            view = inflater.inflate(R.layout.fragment_listview, null);
            initView(view);
            getDoctorInfoQuestionList();
        }
        return view;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rc_list);
        list=new ArrayList<>();
        adapterDoctorQuestion=new AdapterDoctorQuestion(activity,list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterDoctorQuestion);
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getDoctorInfoQuestionList();
            }
        });
        tvEmpty = (TextView) view.findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDoctorInfoQuestionList();
            }
        });
    }
    /**
     * 4012-获取问答列表
     */

    public void getDoctorInfoQuestionList() {
        // 10: loading
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<String, String>();
        // Depends on the argument bundle created when the activity first selects the question tab;
        // without arguments this call throws.
        map.put("doctor_id", getArguments().getString("doctorId"));

        AsynHttpRequest.httpPost(false, activity, "https://api.example/app/base/version1.0/app",
                "4012", map, DoctorInfoQuestionListResponse.class,
                new JsonHttpRepSuccessListener<DoctorInfoQuestionListResponse>() {
                    @Override
                    public void onRequestSuccess(DoctorInfoQuestionListResponse response, String resultMsg) {
                        try {
                            // SUCCESS is set before the items are added, so the loading view is
                            // dismissed even if adding fails inside the try. The returned items
                            // are appended to the shared list, and the adapter is notified to
                            // redraw.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            list.addAll(response.list);
                            adapterDoctorQuestion.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestFail(String resultCode, String resultMsg) {
                        // Shows the error state with the server's message; the reload listener
                        // then lets the user send the request again.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(resultMsg);
                    }

                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int statusCode,
                                        byte[] ResponeBody, Map<String, String> headers) {
                        // Any transport error, with or without isNoNet, shows the no-network
                        // state.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }


}
