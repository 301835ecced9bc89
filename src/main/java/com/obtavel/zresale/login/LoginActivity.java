/*
 * Collects a user name and password, enables the login button only when both trimmed fields are
 * non-empty, and posts them as JSON to the login endpoint. On a success reply the parsed user is
 * saved and MainActivity replaces this screen; on a failure reply or a network error a toast is
 * shown instead. A loading dialog stays visible while the request is in flight and is dismissed in
 * both callbacks. Two underlined text links open agreement pages in the in-app web activity.
 */
package com.obtavel.zresale.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obtavel.zresale.MApplication;
import com.obtavel.zresale.MyWebActivity;
import com.obtavel.zresale.R;
import com.obtavel.zresale.util.ApiUtils;
import com.obtavel.zresale.util.JsonUtils;
import com.obtavel.zresale.util.Logger;
import com.obtavel.zresale.util.NetworkUtil;
import com.obtavel.zresale.util.StatusBarUtils;
import com.obtavel.zresale.util.ToastUtils;
import com.obtavel.zresale.util.UserPrefs;
import com.obtavel.zresale.view.LoadingDialog;
import com.obtavel.zresale.login.model.User;
import com.obtavel.zresale.main.MainActivity;
import com.obtavel.zresale.net.HttpClient;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtavel.zresale.personal.callback.JsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements OnClickListener {

    private ImageView userIcon;

    private ImageView pswIcon;

    private ImageView clearPswButton;

    private ImageView clearUserButton;

    private EditText pswInput;

    private EditText userInput;

    private TextView loginButton;

    private TextView privacyButton;

    private TextView userAgreementButton;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate and
        // setContentView, because a feature request must come before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        userIcon = findViewById(R.id.iv_login_user_icon);
        pswIcon = findViewById(R.id.iv_login_psw_icon);
        clearUserButton = findViewById(R.id.iv_clear_userInfo);
        clearPswButton = findViewById(R.id.iv_clear_pswInfo);
        pswInput = findViewById(R.id.ed_input_userPsw);
        userInput = findViewById(R.id.ed_input_userName);
        loginButton = findViewById(R.id.btn_login);
        privacyButton = findViewById(R.id.tv_privacy_agreement);
        userAgreementButton = findViewById(R.id.tv_user_agreement);
        // Starts disabled because both fields start empty; the text watchers turn it on once both
        // hold text.
        loginButton.setEnabled(false);
        userAgreementButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        clearPswButton.setOnClickListener(this);
        clearUserButton.setOnClickListener(this);
        bindTextWatchers();
        // Paint.setFlags replaces every flag with underline alone, clearing anti-aliasing, so the
        // next line turns it back on; the same applies to the agreement link.
        privacyButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyButton.getPaint().setAntiAlias(true);
        userAgreementButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userAgreementButton.getPaint().setAntiAlias(true);
    }

    private void bindTextWatchers() {
        pswInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility of the clear button and the icon follow the raw length, while
                // enabling uses trimmed text, so "  " shows the clear button but leaves login
                // disabled.
                if (s.length() > 0) {
                    clearPswButton.setVisibility(View.VISIBLE);
                    pswIcon.setBackground(getResources().getDrawable(R.mipmap.login_psw_used_icon));
                } else {
                    clearPswButton.setVisibility(View.GONE);
                    pswIcon.setBackground(getResources().getDrawable(R.mipmap.login_psw_useless_icon));
                }

                // Login is only possible once both fields are filled in
                String userName = userInput.getText().toString().trim();
                String psw = pswInput.getText().toString().trim();
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(psw)) {
                    loginButton.setTextColor(getResources().getColor(R.color.dark_white));
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setTextColor(getResources().getColor(R.color.white));
                    loginButton.setEnabled(true);
                }
            }
        });
        userInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the password watcher; each watcher re-checks both fields, so editing
                // either one updates the login button.
                if (s.length() > 0) {
                    clearUserButton.setVisibility(View.VISIBLE);
                    userIcon.setBackground(getResources().getDrawable(R.mipmap.login_user_used_icon));
                } else {
                    clearUserButton.setVisibility(View.GONE);
                    userIcon.setBackground(getResources().getDrawable(R.mipmap.login_user_useless_icon));
                }
                String userName = userInput.getText().toString().trim();
                String psw = pswInput.getText().toString().trim();
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(psw)) {
                    loginButton.setTextColor(getResources().getColor(R.color.dark_white));
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setTextColor(getResources().getColor(R.color.white));
                    loginButton.setEnabled(true);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_privacy_agreement:
                Intent privacyIntent = new Intent(this, MyWebActivity.class);
                privacyIntent.putExtra("URL", "https://www.shop.example/policy.html");
                privacyIntent.putExtra("header", "隐私协议");
                startActivity(privacyIntent);
                break;
            case R.id.iv_clear_userInfo:
                // Setting empty text fires afterTextChanged, which hides the clear button and
                // disables login.
                userInput.setText("");
                break;
            case R.id.iv_clear_pswInfo:
                pswInput.setText("");
                break;
            case R.id.btn_login:
                // Trimmed the same way as in the watchers, so the values sent are the ones that
                // enabled the button.
                String userName = userInput.getText().toString().trim();
                String psw = pswInput.getText().toString().trim();
                login(userName, psw);
                break;
            case R.id.tv_user_agreement:
                Intent userAgreement = new Intent(this, MyWebActivity.class);
                userAgreement.putExtra("URL", "https://www.shop.example/ReadMe4Customer.html");
                userAgreement.putExtra("header", "用户协议");
                startActivity(userAgreement);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the network error toast and returns false when no network is available, so login stops
     * before any dialog appears.
     */
    private boolean checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showToast(getResources().getString(R.string.net_error));
            return false;
        }
        return true;
    }

    private void login(String userName, String psw) {
        if (!checkNetwork()) {
            return;
        }
        // A new dialog is created on each attempt and kept in the field so both callbacks can
        // dismiss it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.login_loading));
        loadingDialog.show();
        JSONObject jsonObject = new JSONObject();
        // If building the body throws, the trace is printed and the request is still sent with
        // whatever fields were added.
        try {
            jsonObject.put("UserName", userName);
            jsonObject.put("userPwd", psw);
            // The version is sent with an "and" prefix ahead of the app version.
            jsonObject.put("Version", "and" + MApplication.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.info("LoginActivity", "userLogin ===UserName=" + userName + " Version=and" + MApplication.appVersion);
        HttpClient.post("https://api.shop.example/api/ZgjApp/Login",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        Logger.info("LoginActivity", "onResponse ===response=" + response.toString());
                        // ApiUtils decides whether the reply counts as success; onSuccess receives
                        // the data string, onFailure a message and code.
                        ApiUtils.handleResponse(response.toString(), new JsonCallback() {
                            @Override
                            public void onSuccess(String dataStr) {
                                // The user is parsed from the data object and saved, then finish
                                // removes the login screen so Back does not return to it.
                                User user = JsonUtils.parseObject(ApiUtils.getDataObject(dataStr).toString(), User.class);
                                UserPrefs.saveUser(LoginActivity.this, user);
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onFailure(String msg, int code) {
                                ToastUtils.showToast(msg);
                            }
                        });
                        // Dismissal comes after handleResponse, so it covers both the success and
                        // failure branches.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }
                , new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Runs on transport or HTTP failure; the dialog is closed before a generic
                        // data error toast is shown.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtils.showToast(LoginActivity.this.getResources().getString(R.string.data_error_tip));

                    }
                }, jsonObject);

    }

}
