/*
 * Shows a doctor's page as three tabs (info, chat, files) that share one fragment container. A
 * RadioGroup drives onCheckedChanged, which sets the title, toggles the header button that opens
 * the member list, and shows the matching fragment. Each fragment is built only on its first show
 * and is later reused through hide and show. The docId, chatId and groupId intent extras pick the
 * starting tab and fill the fragment arguments. On start the screen also fetches the current
 * user's profile and stores the display name and head image in preferences.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.bingoogolapple.swipebacklayout.BGAKeyboardUtil;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.common.utils.PreferenceManager;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.UserDataResponse;
import com.oblatra.xwjk.section.base.BaseInitActivity;
import com.oblatra.xwjk.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class DetailsInfoAc
        extends BaseInitActivity
        implements RadioGroup.OnCheckedChangeListener {

    private InfoFragment infoFragment;
    private ChartAcF chartAcF;
    private FilesFragment filesFragment;
    private String docId, chatId, groupId;
    public String yysPhone;
    /**
     * Set in onCreate, so it always points at the most recently created instance of this screen,
     * and other code can reach it without a reference.
     */
    public static DetailsInfoAc instance;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_doc_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        DemoApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initView();
        getUserData();
    }

    private void initView() {
        setTitlesNoBar("医生详情");
        setRightIcon(R.drawable.chat_members);
        findViewById(R.id.flayout_view_title).setVisibility(View.VISIBLE);
        findViewById(R.id.flayout_view_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the member list for this conversation, passing only chatId.
                mSwipeBackHelper.forward(new Intent(DetailsInfoAc.this,
                        MemberAc.class).putExtra("chatId", chatId));
            }
        });
        docId = getIntent().getStringExtra("docId");
        chatId = getIntent().getStringExtra("chatId");
        groupId = getIntent().getStringExtra("groupId");
        RadioGroup radioGroup = findViewById(R.id.rg_doc_details);
        // The listener is registered before any setChecked call below, so checking the chat button
        // programmatically runs onCheckedChanged and builds the chat fragment.
        radioGroup.setOnCheckedChangeListener(this);
        boolean isChat = getIntent().getBooleanExtra("isChat", false);
        // With no docId there is no doctor to describe, so the info button is removed from the
        // group and the chat tab is opened instead.
        if (Utils.isEmpty(docId)) {
            radioGroup.removeView(findViewById(R.id.rb_doc_details_info));
            RadioButton radioButton = findViewById(R.id.rb_doc_details_chat);
            radioButton.setChecked(true);
        } else {
            if (isChat) {
                RadioButton radioButton = findViewById(R.id.rb_doc_details_chat);
                radioButton.setChecked(true);
            } else {
                // This branch checks no button, so it applies the info case of onCheckedChanged by
                // hand: it hides the header and shows the info fragment.
                findViewById(R.id.flayout_view_title).setVisibility(View.INVISIBLE);
                initInfoFragment();
            }
        }
    }

    /**
     * 获取用户信息
     */

    private void getUserData() {
        HashMap<String, String> params = new HashMap<>();
        AsynHttpRequest.httpGet(false, this, "https://api.example/xwjk-member/api/member/userinfo", params,
                UserDataResponse.class, new JsonHttpRepSuccessListener<UserDataResponse>() {
                    @Override
                    public void onRequestSuccess(UserDataResponse obj, String describe) {
                        try {
                            // Name fallback order is nickname, then realname, then the anonymous
                            // placeholder. Any exception, such as a null response, is logged and
                            // swallowed.
                            String name = "匿名用户";
                            if (!Utils.isEmpty(obj.nickname)) {
                                name = obj.nickname;
                            } else if (!Utils.isEmpty(obj.realname)) {
                                name = obj.realname;
                            }
                            // preferences is inherited, and the name is written there and to
                            // PreferenceManager so both hold the same nickname.
                            preferences.setName(
                                    name);
                            preferences.setHead(
                                    obj.gyhHeadimg);
                            PreferenceManager.getInstance().setCurrentUserNick(name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String message) {
                        // A server-reported failure shows the server's message, while a transport
                        // error shows a fixed network hint.
                        Utils.showToast(DetailsInfoAc.this, message);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> allReponseHeaders) {
                        Utils.showToast(DetailsInfoAc.this, "网络开小差啦");
                    }
                });
    }

    private void initInfoFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (infoFragment == null) {
            infoFragment = new InfoFragment();
            // The start-chat callback only checks the chat button, and onCheckedChanged then
            // builds or shows the chat fragment.
            infoFragment.setOnStartChatListener(new InfoFragment.OnStartChatListener() {
                @Override
                public void startChat(String yysPhone) {
                    RadioButton radioButton = findViewById(R.id.rb_doc_details_chat);
                    radioButton.setChecked(true);
                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("docId", docId);
            infoFragment.setArguments(bundle);
            transaction.add(R.id.layout_doc_details, infoFragment);
        }
        // All fragments share layout_doc_details, so every existing one is hidden before the
        // target is shown. A fragment added in this transaction is hidden and then shown again
        // within the same commit.
        hideFragment(transaction);
        transaction.show(infoFragment);
        transaction.commit();
    }

    /**
     * 初始化在线互动界面
     */
    private void initChartFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (chartAcF == null) {
            chartAcF = new ChartAcF();
            Bundle bundle = new Bundle();
            // Without a groupId the conversation is derived from the doctor id and chatType is 1:
            // docId "42" gives "zfg_doctor_42". With groupId "g7" the conversation is "g7" and
            // chatType is 2.
            bundle.putString("conversationId",
                    Utils.isEmpty(groupId) ? "zfg_doctor_" + docId : groupId);
            bundle.putInt("chatType", Utils.isEmpty(groupId) ? 1 : 2);
            bundle.putString("cid", chatId);
            bundle.putString("groupId", groupId);
            // Arguments are written only when the fragment is first created, so yysPhone is read
            // at the first opening of the chat tab and later changes to the field are not passed
            // on.
            bundle.putString("yysPhone", yysPhone);
            bundle.putString("docId", docId);
            chartAcF.setArguments(bundle);
            transaction.add(R.id.layout_doc_details, chartAcF);
        }
        hideFragment(transaction);
        transaction.show(chartAcF);
        transaction.commit();
    }

    /**
     * 初始化我的档案页面
     */
    private void initFilesFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (filesFragment == null) {
            // The files fragment gets no arguments, unlike the other two.
            filesFragment = new FilesFragment();
            transaction.add(R.id.layout_doc_details, filesFragment);
        }
        hideFragment(transaction);
        transaction.show(filesFragment);
        transaction.commit();
    }

    /**
     * Null checks are needed because fragments are created lazily, so any tab not yet opened has
     * no fragment to hide.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (infoFragment != null) {
            transaction.hide(infoFragment);
        }
        if (chartAcF != null) {
            transaction.hide(chartAcF);
        }
        if (filesFragment != null) {
            transaction.hide(filesFragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The keyboard is hidden on every tab change, before the new fragment is shown.
        BGAKeyboardUtil.hideKeyboard(this);
        // Only the chat tab shows the header button for the member list. Any other checked id
        // matches no case and changes nothing.
        switch (i) {
            case R.id.rb_doc_details_info:
                setTitlesNoBar("医生详情");
                findViewById(R.id.flayout_view_title).setVisibility(View.INVISIBLE);
                initInfoFragment();
                break;
            case R.id.rb_doc_details_chat:
                setTitlesNoBar("在线互动");
                findViewById(R.id.flayout_view_title).setVisibility(View.VISIBLE);
                initChartFragment();
                break;
            case R.id.rb_doc_details_files:
                setTitlesNoBar("我的档案");
                findViewById(R.id.flayout_view_title).setVisibility(View.INVISIBLE);
                initFilesFragment();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only results with request codes 2, 3 or 11, an OK result, and a visible chat
            // fragment are passed on to that fragment. All other results stop here.
            if (chartAcF != null && chartAcF.isVisible() && (requestCode == 2 || requestCode == 3 || requestCode == 11)) {
                Log.e("====a---", "====a--" + data);
                chartAcF.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
