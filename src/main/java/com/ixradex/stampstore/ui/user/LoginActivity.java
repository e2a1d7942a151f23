/*
 * Runs the login screen: username, password and an image code drawn by BPUtil that is checked
 * locally before any request is sent. A valid form sends JY0004. Its success stores the customer
 * number and chains a JY0008 query, and that query's success loads the customer data, saves the
 * username, closes the screen and can switch MainActivity to a tab passed in as "position". Taps
 * are ignored while TranStampCall is busy. The register and forgot-password screens are opened for
 * a result, and a returned username and password trigger a login straight away. Leaving without a
 * customer name makes MainActivity select tab 0.
 */
package com.ixradex.stampstore.ui.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinapost.publiclibrary.ErrorMsg;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessMemberRequest;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.utils.mbutils.AppUtils;
import com.ixradex.stampstore.utils.mbutils.SPUtils;
import com.ixradex.stampstore.view.BPUtil;
import com.ixradex.stampstore.view.LoadingDialog;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView iv_remember_pawd;
    private EditText etUserName;
    private EditText etPassword;
    private EditText etVerityNumber;
    private Button btn_login;
    private ImageView iv_bmyzm;// 变幻验证码
    private BPUtil bpUtil;
    /**
     * Text of the image code currently shown; it must be replaced every time a new bitmap is drawn
     * so the two stay paired.
     */
    private String codeData;
    /**
     * Tab to open in MainActivity after login; -1 means none. Bundle.getInt gives 0 when extras
     * exist but lack "position", so that case selects tab 0.
     */
    private int mPosition =-1;
    private TextView tv_username,tv_passwrod,tv_verity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_userlogon);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
        ivBack.setImageResource(R.drawable.icon_public_back);
        TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
        tvTitleTextView.setText(this.getString(R.string.login_title_name));

        TextView tv_public_right = (TextView) findViewById(R.id.tv_public_right);
        tv_public_right.setText(this.getString(R.string.login_register_name));
        tv_public_right.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_public_right).setVisibility(View.GONE);

        findViewById(R.id.tv_public_right).setOnClickListener(this);
        findViewById(R.id.tv_forget_passwd).setOnClickListener(this);
        
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_passwrod= (TextView) findViewById(R.id.tv_passwrod);
        tv_verity= (TextView) findViewById(R.id.tv_verity);

        ivBack.setOnClickListener(this);

        etUserName = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_passwrod);
        etVerityNumber = (EditText) findViewById(R.id.et_verity);

        iv_bmyzm = (ImageView) findViewById(R.id.iv_bmyzm);// 变幻验证码
        iv_bmyzm.setOnClickListener(this);

        iv_remember_pawd = (TextView) findViewById(R.id.iv_remember_pawd);// 记住密码
        iv_remember_pawd.setOnClickListener(this);
        // The tag "normal" or "select" is the only record of the remember-password checkbox state,
        // and initView and onClick both read it.
        iv_remember_pawd.setTag("normal");
        Drawable drawableLeft;
        drawableLeft = getResources().getDrawable(R.drawable.check);
        iv_remember_pawd.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);

        findViewById(R.id.tv_forget_passwd).setOnClickListener(this);

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        btn_login.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard Done action or an Enter key runs the same validation and login as a tap,
        // after hiding the keyboard.
        btn_login.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            /**
             * @param v   接受监听事件的视图
             * @param actionId 点击的那个动作image options
             * @param event 事件枚举类型是一个与KeyEvents相关的事件。
             */
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    AppUtils.hideInput(LoginActivity.this, v);
                    commitLogin();
                    return true;
                }
                return false;
            }
        });
        etVerityNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener is removed while the text is rewritten in upper case, because
                // setText would otherwise call onTextChanged again without end. The cursor is then
                // moved to the end.
                etVerityNumber.removeTextChangedListener(this);
                etVerityNumber.setText(s.toString().toUpperCase());
                etVerityNumber.setSelection(s.toString().length());
                etVerityNumber.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mPosition = bundle.getInt("position");
            }
        }
        String userName = (String) SPUtils.get(LoginActivity.this, "userName", "");
        String passWord = (String) SPUtils.get(LoginActivity.this, "passWord", "");
        int drawable;
        // The checkbox starts checked only when a non-empty password is stored. Since
        // successCallBack always stores an empty one, later launches start unchecked.
        if(TextUtils.isEmpty(passWord)){
            iv_remember_pawd.setTag("normal");
            drawable = R.drawable.check;
        }else{
            iv_remember_pawd.setTag("select");
            drawable = R.drawable.checked;
        }
        Drawable drawableLeft = getResources().getDrawable(drawable);
        iv_remember_pawd.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);

        etUserName.setText(userName);
        etPassword.setText(passWord);

        // Draws a fresh code image and reads its text right after, so codeData matches the bitmap
        // on screen.
        bpUtil = BPUtil.getInstance();
        iv_bmyzm.setImageBitmap(bpUtil.createBitmap());
        codeData = bpUtil.getCode();
    }

    /**
     * Checks for empty username, password and code in that order and reports only the first one
     * missing. It then compares the code with codeData, ignoring case. Only a fully valid form
     * reaches userLogin.
     */
    private void commitLogin() {
        String userName = etUserName.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String verityNumber = etVerityNumber.getText().toString().trim();
        String  userNameTitle = tv_username.getText().toString().trim();
        String  pwTitle = tv_passwrod.getText().toString().trim();
        String  verityTitle = tv_verity.getText().toString().trim();

        ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0001", "");
        String hintString = "";
        boolean isError = false;
        if (TextUtils.isEmpty(userName)) {
            isError = true;
            mErrorMsg.errorCode = "0001";
            hintString=userNameTitle.replaceAll("\\:","");
        }else if (TextUtils.isEmpty(password)) {
            isError = true;
            mErrorMsg.errorCode = "0001";
            hintString=pwTitle.replaceAll("\\:","");
        }else if (TextUtils.isEmpty(verityNumber)) {
            isError = true;
            mErrorMsg.errorCode = "0001";
            hintString=verityTitle.replaceAll("\\:","");

        } else if (!verityNumber.equalsIgnoreCase(codeData)) {
            isError = true;
            mErrorMsg.errorCode = "0005";
            // A wrong code is never retried: a new image and text replace it and the input is
            // cleared, so the user must read the new one.
            reSetCheckCode();
        }
        if (isError) {
            ErrorMsgChangeShow.showToastUniteTip(this, mErrorMsg,hintString, "");
        } else {
            userLogin();
        }
    }
    //更新图片信息
    private void reSetCheckCode() {
        // Redraws the image and refreshes codeData together, then clears the typed code. It is
        // called on a wrong code, a tap on the image and a failed JY0004.
        iv_bmyzm.setImageBitmap(bpUtil.createBitmap());
        codeData = bpUtil.getCode();
        etVerityNumber.getText().clear();
    }

    @Override
    public void onClick(View v) {
        // Every tap, including back and the checkbox, is ignored while a TranStampCall request is
        // running.
        if(!TranStampCall.isRunning()){
            if (v.getId() == R.id.btn_login) {
                AppUtils.hideInput(this, v);
                commitLogin();
            } else if (v.getId() == R.id.iv_bmyzm) {
                reSetCheckCode();
            } else if (v.getId() == R.id.tv_forget_passwd) {
                Intent intent = new Intent(this, FindPasswordActivity.class);
                // Both child screens use request code 0x1000, so onActivityResult treats their
                // results the same way.
                startActivityForResult(intent, 0x1000);
            } else if (v.getId() == R.id.tv_public_right) {
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivityForResult(intent, 0x1000);
            } else if (v.getId() == R.id.iv_public_left) {
               // Chooses the fallback tab before the activity closes.
               isLogin();
                finish();
            } else if (v.getId() == R.id.iv_remember_pawd) {
                Drawable drawableLeft;
                int drawable;
                // Flips the remember checkbox between "select" and "normal" and swaps its drawable
                // to match.
                if(v.getTag().equals("select")){
                    iv_remember_pawd.setTag("normal");
                    drawable = R.drawable.check;
                }else{
                    iv_remember_pawd.setTag("select");
                    drawable = R.drawable.checked;
                }
                drawableLeft = getResources().getDrawable(drawable);
                iv_remember_pawd.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            }
        }
    }

    private void userLogin() {
        String userNumber = etUserName.getText().toString().trim();
        String passWord = etPassword.getText().toString().trim();
        LinkedHashMap<String, Object> body = BusinessMemberRequest.requestJY0004(userNumber,
                passWord);
        RequestParameter rp = new RequestParameter();
        rp.mapBody = body;
        rp.mContext = this;
        rp.strFormName = TranNumber.JY0004;
        rp.heapMsg = "";
        // The second argument is true only for this login request; the other requests here pass
        // false.
        TranStampCall.callMsgReturn(rp, true);
    }

    //标准查询接口
    private void userStandardQuery() {
        // Uses the cstmNo stored from the JY0004 reply together with the userName already in
        // appCstmMsg, so it only makes sense after a successful login.
        LinkedHashMap<String, Object> body = BusinessMemberRequest.requestJY0008(
                StampApplication.appCstmMsg.cstmNo, StampApplication.appCstmMsg.userName);
        RequestParameter rp = new RequestParameter();
        rp.mapBody = body;
        rp.mContext = this;
        rp.strFormName =TranNumber.JY0008;
        rp.heapMsg = "";
        TranStampCall.callMsgReturn(rp, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned username and password are placed in the fields and sent at once, without the
        // image-code check in commitLogin.
        if (data != null && (requestCode == 0x1000 && resultCode == RESULT_OK)) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String userName = bundle.getString("userName");
                String passWrod = bundle.getString("passWrod");
                etUserName.setText(userName);
                etPassword.setText(passWrod);
                userLogin();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs the tab fallback and still lets the superclass handle the back key, which closes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isLogin();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void isLogin() {
        // An empty customer name means no one is logged in, so MainActivity is sent back to tab 0.
        if (TextUtils.isEmpty(StampApplication.appCstmMsg.cstmName)) {
            MainActivity.mainActivity.selectTab(0);
        }
    }

    @Override
    public void successCallBack(final String requestCode, final String respond) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An unparseable reply is dropped after logging, and neither transaction branch
                // runs.
                JSONObject returnBody = null;
                try {
                    returnBody = new JSONObject(respond);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (requestCode.equals(TranNumber.JY0004)) {//登录成功
                    // Missing "cstmNo" yields an empty string from optString, and it is stored as
                    // is.
                    String cstmNo = returnBody.optString("cstmNo");
                    StampApplication.appCstmMsg.cstmNo = cstmNo;
                    // Login is complete only after this query succeeds; JY0004 alone does not
                    // close the screen.
                    userStandardQuery();//查询个人信息
                    return ;
                } else if (requestCode.equals(TranNumber.JY0008)) {//标准查询  查询成功
                    String userName = etUserName.getText().toString();
                    String passWord = "";
                    if (iv_remember_pawd.getTag().equals("select")) {
                        passWord = etPassword.getText().toString();
                    }
                    //只有用户名存入SP中；密码不以明文存入SP（存空串，清掉旧版记住的密码）
                    SPUtils.put(LoginActivity.this, "userName", userName);
                    SPUtils.put(LoginActivity.this, "passWord", "");
                    // Customer data is reset from the JY0008 reply before the screen closes, so
                    // the tab selected next sees the logged-in state.
                    StampApplication.appCstmMsg.resetCstmMsg(returnBody);
                    setResult(RESULT_OK);
                    AppManager.getInstance().killActivity(LoginActivity.this);
                    // Tab switching happens only when a position was passed in, and the
                    // shopping-cart query flag is cleared first.
                    if (mPosition > -1) {
                        MainActivity.mainActivity.isQueryShoppingCart = false;
                        MainActivity.mainActivity.selectTab(mPosition);
                    }
                }
            }
        });
    }

    @Override
    public void errorCallBack(final String requestCode, final String clickType) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed login regenerates the image code so the old one cannot be reused.
                if (requestCode.equals(TranNumber.JY0004)) {
                    reSetCheckCode();
                }
                // The loading popup is hidden for every failed request, whatever its code.
                LoadingDialog.hidePopupWindow(mHandler);
            }
        });
    }

}
