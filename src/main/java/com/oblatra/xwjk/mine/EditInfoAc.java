/*
 * Displays the current user's profile. It fetches the same userinfo endpoint as DetailsInfoAc and
 * binds the head image, name, birthday, phone, sex, region and signature to views. The views are
 * looked up in initView, which must run before the request so the callback can write to them. A
 * server-reported failure shows the server's message, and a transport error shows a fixed network
 * hint.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.UserDataResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;

import java.util.HashMap;
import java.util.Map;

public class EditInfoAc extends BaseActivity {
    private CircularImage ivHead;
    private TextView tvName, tvBirth, tvPhone, tvSex, tvCity, tvSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_edit_info);
        initView();
        getUserData();
    }

    private void initView() {
        setTitles("编辑资料");
        ivHead = findViewById(R.id.iv_edit_info_head);
        tvName = findViewById(R.id.tv_edit_info_name);
        tvBirth = findViewById(R.id.tv_edit_info_birth);
        tvPhone = findViewById(R.id.tv_edit_info_phone);
        tvSex = findViewById(R.id.tv_edit_info_sex);
        tvCity = findViewById(R.id.tv_edit_info_city);
        tvSign = findViewById(R.id.tv_edit_info_sign);
    }

    /**
     * 获取用户信息
     */
    private void getUserData() {
        // The request sends no parameters.
        HashMap<String, String> params = new HashMap<>();
        AsynHttpRequest.httpGet(false, this, "https://api.example/xwjk-member/api/member/userinfo", params,
                UserDataResponse.class, new JsonHttpRepSuccessListener<UserDataResponse>() {
                    @Override
                    public void onRequestSuccess(UserDataResponse obj, String describe) {
                        // Any exception while binding, such as a null response, is logged. Fields
                        // already set before the failure keep their values.
                        try {
                            Utils.showImage(EditInfoAc.this, obj.img, R.drawable.mrtx, ivHead);
                            // The name shown is realname only, with no nickname fallback as in
                            // DetailsInfoAc.
                            tvName.setText(obj.realname);
                            tvBirth.setText(obj.birthday);
                            // The phone row shows the account's username.
                            tvPhone.setText(obj.username);
                            // An empty or null sex leaves the view's layout text unchanged. "1"
                            // shows one label, and any other value shows the other.
                            if (!Utils.isEmpty(obj.sex)) {
                                tvSex.setText(obj.sex.equals("1") ? "女" : "男");
                            }
                            tvCity.setText(obj.region);
                            // The signature is always cleared, since no response field is bound to
                            // it.
                            tvSign.setText("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String message) {
                        Utils.showToast(EditInfoAc.this, message);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> allReponseHeaders) {
                        Utils.showToast(EditInfoAc.this, "网络开小差啦");
                    }
                });
    }
}
