/*
 * Lets the signed-in user change their password: three fields are checked when confirm is clicked,
 * then submitEditPwd posts the old and new password, the stored token and the app version as JSON.
 * A success response clears stored user info, the main cache and WebView cookies through the
 * shared helpers and closes the screen. A failure shows the server's message, and status 1 also
 * calls the logout helper. Two eye icons toggle whether the new and repeated password fields show
 * plain text, each tracked by its own flag.
 */
package com.obtavel.zresale.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavel.zresale.BaseActivity;
import com.obtavel.zresale.MApplication;
import com.obtavel.zresale.R;
import com.obtavel.zresale.net.HttpClient;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtavel.zresale.personal.callback.JsonCallback;
import com.obtavel.zresale.util.ApiUtils;
import com.obtavel.zresale.util.CacheCleaner;
import com.obtavel.zresale.util.Logger;
import com.obtavel.zresale.util.NetworkUtil;
import com.obtavel.zresale.util.ToastUtils;
import com.obtavel.zresale.util.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    private Button confirmButton;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private ImageView newPwdToggle;
    private ImageView confirmPwdToggle;
    /**
     * Both flags start false, so the first click on an icon switches its field to plain text.
     */
    private boolean newPwdVisible;
    private boolean confirmPwdVisible;
    private LinearLayout backLayout;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_pwd_view);
        initViews();
    }

    private void initViews() {
        confirmButton = findViewById(R.id.btn_reset_confirm);
        oldPwdEdit = findViewById(R.id.ed_old_psw);
        newPwdEdit = findViewById(R.id.ed_new_pwd);
        confirmPwdEdit = findViewById(R.id.ed_new_pwd_again);
        newPwdToggle = findViewById(R.id.iv_new1);
        confirmPwdToggle = findViewById(R.id.iv_new2);
        backLayout = findViewById(R.id.ll_back);
        titleView = findViewById(R.id.tv_title);

        titleView.setText(getString(R.string.personal_modify_psw));
        newPwdToggle.setOnClickListener(this);
        confirmPwdToggle.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Shows the network error toast when no connection is available.
     */
    private void checkNetwork() {
        // 判断网络连接
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showToast(getResources().getString(R.string.net_error));
            return;
        }
    }


    private void submitEditPwd() {
        checkNetwork();
        // Request body holds OldPwd, NewPwd, the token read from UserPrefs, and Version as "and"
        // followed by the app version.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("OldPwd", oldPwdEdit.getText().toString());
            jsonObject.put("NewPwd", newPwdEdit.getText().toString());
            jsonObject.put("token", UserPrefs.getToken(MApplication.getInstance()));
            jsonObject.put("Version", "and" + MApplication.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("ModifyPwdActivity", "editPwd: ====request");
        HttpClient.post("https://apiv2.example/Api/User/EditPwd", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("ModifyPwdActivity", "editPwd: ====response=" + response.toString());

                // The response goes to ApiUtils.handleResponse as a string, which reports the
                // outcome through onSuccess or onFailure of the JsonCallback.
                ApiUtils.handleResponse(response.toString(), new JsonCallback() {
                    @Override
                    public void onSuccess(String message) {
                        ToastUtils.showToast(getResources().getString(R.string.personal_modify_pwd_sunccess_hint));
                        // After a successful change the local session is torn down, in order:
                        // logout helper, stored user info, main cache, then WebView cookies, and
                        // the screen closes.
                        ApiUtils.logout(ModifyPwdActivity.this);
                        UserPrefs.clearUserInfo(ModifyPwdActivity.this);
                        CacheCleaner.clearMainCache();
                        // CookieSyncManager.createInstance must run before getInstance, which
                        // throws otherwise; sync then pushes the cookie removal to storage.
                        CookieSyncManager.createInstance(ModifyPwdActivity.this);
                        CookieManager.getInstance().removeAllCookie();
                        CookieSyncManager.getInstance().sync();
                        finish();
                    }

                    @Override
                    public void onFailure(String message, int status) {
                        // Status 1 calls the logout helper before the message is shown; any other
                        // status only shows the message.
                        if (status == 1) {
                            ApiUtils.logout(ModifyPwdActivity.this);
                        }
                        ToastUtils.showToast(message);
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request errors reported by Volley, where no response reaches the callback, show
                // the generic data error toast.
                ToastUtils.showToast(getResources().getString(R.string.data_error_tip));
            }
        }, jsonObject);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset_confirm:
                // Trimming first means a field holding only spaces counts as empty.
                String oldPwd = oldPwdEdit.getText().toString().trim();
                String newPwd = newPwdEdit.getText().toString().trim();
                String confirmPwd = confirmPwdEdit.getText().toString().trim();

                // Checks run in this order and stop at the first failure, so one click shows at
                // most one toast.
                if (TextUtils.isEmpty(oldPwd)) {
                    ToastUtils.showToast(getResources().getString(R.string.personal_input_old_pwd_hint));
                    return;
                }
                if (TextUtils.isEmpty(newPwd)) {
                    ToastUtils.showToast(getResources().getString(R.string.personal_input_new_pwd_hint));
                    return;
                }

                if (TextUtils.isEmpty(confirmPwd)) {
                    ToastUtils.showToast(getResources().getString(R.string.personal_input_new_pwd_hint_hint));
                    return;
                }

                if (!newPwd.equals(confirmPwd)) {
                    ToastUtils.showToast(getResources().getString(R.string.personal_input_new_pwd_dif));
                    return;
                }

                // Length is that of the trimmed new password and must be 6 to 20 inclusive:
                // "abc12" (5 characters) is rejected, a 20-character value passes, 21 fails.
                if (newPwd.length() < 6 || newPwd.length() > 20) {
                    ToastUtils.showToast(getResources().getString(R.string.personal_reset_input_psw_type));
                    return;
                }
                submitEditPwd();
                break;
            case R.id.iv_new1:
                // Each click flips the flag, then sets the icon and transformation to match it;
                // HideReturnsTransformationMethod shows the text plainly.
                newPwdVisible = !newPwdVisible;

                if (newPwdVisible) {
                    newPwdToggle.setBackground(getResources().getDrawable(R.mipmap.pwd_visible));
                    newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    newPwdToggle.setBackground(getResources().getDrawable(R.mipmap.pwd_invisible));
                    newPwdEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation changes.
                newPwdEdit.setSelection(newPwdEdit.getText().toString().length());
                break;
            case R.id.iv_new2:
                // Same toggle as for the new password field, for the repeat field with its own
                // flag.
                confirmPwdVisible = !confirmPwdVisible;

                if (confirmPwdVisible) {
                    confirmPwdToggle.setBackground(getResources().getDrawable(R.mipmap.pwd_visible));
                    confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    confirmPwdToggle.setBackground(getResources().getDrawable(R.mipmap.pwd_invisible));
                    confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                confirmPwdEdit.setSelection(confirmPwdEdit.getText().toString().length());
                break;
            case R.id.ll_back:
                finish();
                break;
        }

    }
}
