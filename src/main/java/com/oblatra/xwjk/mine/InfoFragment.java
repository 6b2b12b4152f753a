/*
 * Shows a doctor's profile for the docId fragment argument. It inflates the view once, then loads
 * the profile with one GET request and fills in name, department, title, follower count, summary,
 * optional assistant and dietitian cards, and a list of sitting times. The assistant and dietitian
 * objects from the response are kept in fields so their cards can open a DocInfoDialog later. Chat
 * requests from the chat icon or from a dialog go out through OnStartChatListener, which the host
 * sets.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.adapter.AdapterTimeSet;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.DocInfoResponse;
import com.oblatra.xwjk.response.SitTimeResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.DocInfoDialog;
import com.oblatra.xwjk.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 详细信息-基本信息
 */
public class InfoFragment extends BaseFragment {

    private View view;
    private CircularImage ivHead, ivYZ, ivYYS;
    private TextView tvName, tvDepart, tvJobTitle, tvCare, tvShort, tvAll, tvYZName, tvYZJob, tvYYSName, tvYYSJob;
    private LinearLayout layoutYZ, layoutYYS, layoutTime;
    private List<SitTimeResponse> list;
    private AdapterTimeSet adapter;
    private DocInfoResponse.AssistantInfo assistantInfo;
    private DocInfoResponse.DietitianInfo dietitianInfo;
    /**
     * Set by the host through setOnStartChatListener; while it is null, chat taps do nothing.
     */
    private OnStartChatListener onStartChatListener;

    public interface OnStartChatListener {
        void startChat(String id);
    }

    public void setOnStartChatListener(OnStartChatListener listener) {
        onStartChatListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the network request both happen only while the view is still null, so a
        // recreated view reuses the first result without fetching again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_details_info, null);
            initView(view);
            getDocInfo();
        }
        return view;
    }

    private void initView(View view) {
        ivHead = view.findViewById(R.id.iv_details_info_head);
        tvName = view.findViewById(R.id.tv_details_info_name);
        tvDepart = view.findViewById(R.id.tv_details_info_depart);
        tvJobTitle = view.findViewById(R.id.tv_details_info_job_title);
        tvCare = view.findViewById(R.id.tv_details_info_care);
        view.findViewById(R.id.iv_details_info_chat).setOnClickListener(this);
        tvShort = view.findViewById(R.id.tv_details_info_short);
        tvAll = view.findViewById(R.id.tv_details_info_all);
        tvAll.setOnClickListener(this);
        layoutYZ = view.findViewById(R.id.layout_details_info_yz);
        layoutYZ.setOnClickListener(this);
        ivYZ = view.findViewById(R.id.iv_details_info_yz_head);
        tvYZName = view.findViewById(R.id.tv_details_info_yz_name);
        tvYZJob = view.findViewById(R.id.tv_details_info_yz_job);
        layoutYYS = view.findViewById(R.id.layout_details_info_yys);
        layoutYYS.setOnClickListener(this);
        ivYYS = view.findViewById(R.id.iv_details_info_yys_head);
        tvYYSName = view.findViewById(R.id.tv_details_info_yys_name);
        tvYYSJob = view.findViewById(R.id.tv_details_info_yys_job);
        layoutTime = view.findViewById(R.id.layout_details_info_time);
        MyListView mlvTime = view.findViewById(R.id.mlv_details_info_time);
        // The adapter holds this same list instance, so the fetch callback adds rows to it and
        // notifies the adapter rather than replacing it.
        list = new ArrayList<>();
        adapter = new AdapterTimeSet(activity, list);
        mlvTime.setAdapter(adapter);
    }

    private void getDocInfo() {
        Map<String, String> params = new HashMap<>();
        // The doctorId request parameter comes from the docId argument set by whoever creates the
        // fragment.
        params.put("doctorId", getArguments().getString("docId"));
        AsynHttpRequest.httpGet(false, activity, "https://api.service.example/xwjk-member/api/member/doctor/info", params, DocInfoResponse.class, new JsonHttpRepSuccessListener<DocInfoResponse>() {
            @Override
            public void onRequestSuccess(DocInfoResponse obj, String describe) {
                // Everything below runs inside one try, so an exception, for example from
                // malformed sittime JSON, stops the remaining updates and is only printed.
                try {
                    Utils.showImage(activity, obj.gyhHeadimg, R.drawable.mrtx, ivHead);
                    tvName.setText(obj.realname);
                    tvDepart.setText("所在科室：" + obj.department);
                    tvJobTitle.setText("职称：" + obj.professional);
                    tvCare.setText("关注人数：" + obj.followNum);
                    tvShort.setText(Html.fromHtml("医生简介：" + obj.summary));
                    assistantInfo = obj.assistantInfo;
                    if (assistantInfo != null) {
                        // The assistant's username is stored on DetailsInfoAc.instance as yysPhone
                        // even when the card stays hidden, because this check ignores
                        // assistantStatus.
                        DetailsInfoAc.instance.yysPhone = assistantInfo.username;
                    }
                    dietitianInfo = obj.dietitianInfo;
                    // A card is shown only when its status is 1 and its info object is present;
                    // any other status hides it.
                    if (obj.assistantStatus == 1 && obj.assistantInfo != null) {
                        layoutYZ.setVisibility(View.VISIBLE);
                        Utils.showImage(activity, obj.assistantInfo.gyhHeadimg, R.drawable.mrtx, ivYZ);
                        tvYZName.setText(obj.assistantInfo.realname);
                        tvYZJob.setText(obj.assistantInfo.professional);
                    } else {
                        layoutYZ.setVisibility(View.GONE);
                    }
                    if (obj.dietitianStatus == 1 && obj.dietitianInfo != null) {
                        layoutYYS.setVisibility(View.VISIBLE);
                        Utils.showImage(activity, obj.dietitianInfo.gyhHeadimg, R.drawable.mrtx, ivYYS);
                        tvYYSName.setText(obj.dietitianInfo.realname);
                        tvYYSJob.setText(obj.dietitianInfo.professional);
                    } else {
                        layoutYYS.setVisibility(View.GONE);
                    }
                    // sittime arrives as a JSON array string. Each element is turned back into a
                    // string and parsed by Gson into a SitTimeResponse, so a three-element array
                    // adds three rows.
                    if (!Utils.isEmpty(obj.sittime)) {
                        layoutTime.setVisibility(View.VISIBLE);
                        JSONArray array = new JSONArray(obj.sittime);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            SitTimeResponse response = new Gson().fromJson(jsonObject.toString(), SitTimeResponse.class);
                            list.add(response);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        layoutTime.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                Utils.showToast(activity, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
                Utils.showToast(activity, "网络开小差啦");
            }
        });
    }

    private void showDocInfoDialog(String head, String name, String job, String desc, String id) {
        // The dialog gets the display fields and the id; its start-chat callback forwards that id
        // to the fragment's listener.
        DocInfoDialog dialog = new DocInfoDialog(activity, head, name, job, desc, id);
        dialog.setOnStartChatListener(new DocInfoDialog.OnStartChatListener() {
            @Override
            public void startChat() {
                if (null != onStartChatListener) {
                    onStartChatListener.startChat(id);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_details_info_all: // 收起/展开个人简介
                // The toggle state is read from the link's own text. The collapsed label switches
                // the summary to multi-line, and any other text switches it back to a single line.
                if (tvAll.getText().toString().equals("查看全部")) {
                    tvAll.setText("收起");
                    tvShort.setSingleLine(false);
                } else {
                    tvAll.setText("查看全部");
                    tvShort.setSingleLine(true);
                }
                break;
            case R.id.iv_details_info_chat: // 聊天
                // The doctor's own chat passes an empty id, unlike the dialog path, which passes
                // the assistant or dietitian id.
                if (null != onStartChatListener)
                    onStartChatListener.startChat("");
                break;
            case R.id.layout_details_info_yz: // 助理
                // The assistant card opens a dialog with the fields kept from the last response
                // and uses assistantId as the chat id.
                showDocInfoDialog(assistantInfo.gyhHeadimg, assistantInfo.realname, assistantInfo.professional, assistantInfo.summary, assistantInfo.assistantId);
                break;
            case R.id.layout_details_info_yys: // 营养师
                // The dietitian card does the same with dietitianId.
                showDocInfoDialog(dietitianInfo.gyhHeadimg, dietitianInfo.realname, dietitianInfo.professional, dietitianInfo.summary, dietitianInfo.dietitianId);
                break;
        }
    }
}
