/*
 * Shows an order-confirmation screen for a set of cart items, asks the server (JY0037) to split
 * them into preliminary orders, and submits the user's choices as a JY0038 order. initView reads
 * the intent extras, fills the phone fields and the delivery address, then loadData sends the
 * items. successCallBack parses the reply's parallel arrays into orderLists, and setOrderListData
 * inflates one row per preliminary order with its goods, a ship-mode spinner, and invoice and
 * pickup-point controls. Listeners write each row's choices into view tags (a CommonItem on the
 * postage text, a branch number on the pickup row, "select"/"normal" on invoice views), which
 * allEditIsInput and commitOrder read back. An optional SMS code (JY0053) gates submission, with
 * TimeCount locking the request button; an address result (20480) reloads the whole order, while a
 * pickup result (24576) updates only the row in toThePointPosition.
 */
package com.ixradex.stampstore.ui.order;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.chinapost.publiclibrary.ErrorMsg;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.model.Order;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessBaseRequest;
import com.ixradex.stampstore.request.packaging.BusinessOrderRequest;
import com.ixradex.stampstore.spinner.CommonItem;
import com.ixradex.stampstore.spinner.ShipModeAdapter;
import com.ixradex.stampstore.ui.other.ToThePointActivity;
import com.ixradex.stampstore.ui.user.ReceiptAddressListActivity;
import com.ixradex.stampstore.utils.mbutils.AppUtils;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
import com.ixradex.stampstore.utils.mbutils.StringUtils;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;
import com.ixradex.stampstore.view.LoadingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 *  确认订单
 */
@SuppressLint("WrongCall")
public class OrderConfirmActivity extends BaseActivity implements android.view.View.OnClickListener,
        android.widget.AdapterView.OnItemClickListener {

    /**
     * Business number from the extras; the value "66" switches the prefilled verification phone to
     * verifiMobileNo, and it is sent with JY0037 and passed on to OrderCreateActivity after
     * submission.
     */
    private String mBusiNo;
    private LinearLayout ly_orderlist_parent;
    /**
     * Prefilled with the branch mobile number when verification is needed; its text is sent as
     * brchMobNum in the JY0038 order.
     */
    private EditText etMobileNumber;
    /**
     * Phone number the SMS code goes to; getAuthCode rejects it when empty, and
     * checkVertiyNumberInput also checks it with StringUtils.isValidMobile.
     */
    private EditText et_order_authenticationNumber;
    private EditText etMobileVerity;
    private TextView tv_order_salesman_number;
    private TextView tv_sum_price;
    private TextView tvGetMobileverity;
    private TextView tv_order_salesman_numberverity;
    /**
     * Countdown started after a JY0053 success; it stays null until the first code request, so
     * commitOrder checks for null before cancelling it.
     */
    private TimeCount mYZMTimeCount;
    /**
     * Read from the extras; when true the verification block is shown, and onClick then runs
     * checkVertiyNumberInput before submitting.
     */
    private boolean isNeedVerification;
    private LinearLayout ll_yxyh_or_vertiy;
    private LinearLayout ll_order_distribution_address;
    private TextView tv_receipt_person;
    private TextView tv_receipt_mobileno;
    private TextView tv_detail_address;
    /**
     * Delivery address map from the extras or from the address list result; keys read here include
     * recvName, mobileNo, detailAddress, detailAddressSimple, provCode, cityCode, countCode,
     * postCode and addressID. It stays null when isCanPost is false, and loadData then sends empty
     * addressID and countCode.
     */
    private HashMap<String, Object> selectOrderConfirmItem;
    /**
     * Set by getAuthCode once a non-empty phone is entered and a code is requested;
     * checkVertiyNumberInput refuses submission with error 0030 until it is true. Nothing here
     * sets it back to false.
     */
    private boolean isClickAutoCode = false;
    private String mTipFlag;
    private String mMergeFlag;

    /**
     * One map per preliminary order built from the JY0037 reply, holding prepNumber, busiNo,
     * shipType, sinceProvComp, sinceCityComp, prepPrice, the CommonItem list of ship modes and
     * per-goods string lists. Row i of ly_orderlist_parent is built from entry i, and the
     * listeners and commitOrder rely on that matching order.
     */
    private List<HashMap<String, Object>> orderLists = new ArrayList<HashMap<String, Object>>();
    /**
     * When true the address block is shown and clickable, and selectOrderConfirmItem is read from
     * the extras.
     */
    private boolean isCanPost = false;
    /**
     * Region codes returned by the last pickup-point selection; they are shared by all rows and
     * seed the next ToThePointActivity launch for any row.
     */
    private String currentProvinceCode = "";
    private String currentCityCode = "";
    private String currentAreaCode = "";
    /**
     * Position returned by the last pickup-point selection, -1 before any; passed back to
     * ToThePointActivity on the next launch.
     */
    private int mPosition = -1;
    /**
     * Flat per-goods lists copied from the JY0037 reply (all goods of all preliminary orders, in
     * reply order); commitOrder sends them unchanged with JY0038, and the size of mMerchIDList
     * becomes merchInfoNum.
     */
    private ArrayList<String> mLinkprepNumber1List;
    private ArrayList<String> mNormsNameList;
    private ArrayList<String> mNormsTypeList;
    private ArrayList<String> mShoppingCartIDList;
    private ArrayList<String> mMerchIDList;
    private ArrayList<String> mBuyNumList;
    private ArrayList<String> mMerchPriceList;
    private ArrayList<String> mBuyPriceList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViewById must run before initView, because initView writes into the views it binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        findViewById();
        initView();

    }

    @Override
    protected void findViewById() {
        TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
        tvTitleTextView.setText(getString(R.string.order_confirm_order_name));
        findViewById(R.id.tv_public_right).setVisibility(View.GONE);
        findViewById(R.id.iv_public_right).setVisibility(View.GONE);
        findViewById(R.id.iv_public_left).setOnClickListener(this);
        ly_orderlist_parent = (LinearLayout) findViewById(R.id.ly_orderlist_parent);
        ll_order_distribution_address = (LinearLayout) findViewById(R.id.ll_order_distribution_address);
        ll_yxyh_or_vertiy = (LinearLayout) findViewById(R.id.ll_yxyh_or_vertiy);
        etMobileNumber = (EditText) findViewById(R.id.et_order_salesman_number);
        et_order_authenticationNumber = (EditText) findViewById(R.id.et_order_authenticationNumber);
        etMobileVerity = (EditText) findViewById(R.id.et_mobileverity);
        tvGetMobileverity = (TextView) findViewById(R.id.tv_get_mobileverity);
        tv_order_salesman_numberverity = (TextView) findViewById(R.id.tv_mobileverity);
        tv_receipt_person = (TextView) findViewById(R.id.tv_receipt_person);
        tv_receipt_mobileno = (TextView) findViewById(R.id.tv_receipt_mobileno);
        tv_detail_address = (TextView) findViewById(R.id.tv_detail_address);
        tv_order_salesman_number = (TextView) findViewById(R.id.tv_order_salesman_number);
        tv_sum_price = (TextView) findViewById(R.id.tv_sum_price);

        tvGetMobileverity.setOnClickListener(this);
        findViewById(R.id.tv_commint_order).setOnClickListener(this);

    }

    @Override
    protected void initView() {
        // The caller is expected to supply busiNo, tipFlag, mergeFlag, the two booleans and the
        // cart lists that loadData reads; busiNo is compared with equals below, so it must be
        // present.
        Bundle extras = getIntent().getExtras();
        mBusiNo = extras.getString("busiNo");
        mTipFlag = extras.getString("tipFlag");
        mMergeFlag = extras.getString("mergeFlag");
        isNeedVerification = extras.getBoolean("isNeedVerification");
        isCanPost = extras.getBoolean("isCanPost", false);

        // The verification block and its prefilled branch number appear only when the caller asks
        // for verification; otherwise onClick skips the code check entirely.
        if (isNeedVerification) {
            ll_yxyh_or_vertiy.setVisibility(View.VISIBLE);
            etMobileNumber.setText(StampApplication.appCstmMsg.brchMobNum);
        } else {
            ll_yxyh_or_vertiy.setVisibility(View.GONE);
        }


        // Chooses which customer phone the code is sent to: verifiMobileNo for business 66,
        // mobileNo for any other.
        if (mBusiNo.equals("66")) {
            et_order_authenticationNumber.setText(StampApplication.appCstmMsg.verifiMobileNo);
        } else {
            et_order_authenticationNumber.setText(StampApplication.appCstmMsg.mobileNo);
        }

        // The address block starts hidden and is shown only for postable orders; without isCanPost
        // it stays hidden and cannot be tapped.
        ll_order_distribution_address.setVisibility(View.GONE);

        if (isCanPost) {
            ll_order_distribution_address.setOnClickListener(this);
            ll_order_distribution_address.setVisibility(View.VISIBLE);
            // The map comes out of the extras as a Serializable and is cast back to HashMap;
            // setAddressInfo needs it non-null.
            selectOrderConfirmItem = (HashMap<String, Object>) extras.get("selectOrderConfirmItem");
            setAddressInfo();
        }
        // Runs last so that, for postable orders, the chosen address's addressID and countCode go
        // into the JY0037 request.
        loadData();


    }

    /**
     * Copies the receiver name, phone and full address of selectOrderConfirmItem into the header;
     * it fetches nothing and expects the map to be set.
     */
    private void setAddressInfo() {

        String recvName = (String) selectOrderConfirmItem.get("recvName");
        String mobileNo = (String) selectOrderConfirmItem.get("mobileNo");
        String detailAddress = (String) selectOrderConfirmItem.get("detailAddress");

        tv_receipt_person.setText(recvName);
        tv_receipt_mobileno.setText(mobileNo);
        tv_detail_address.setText(detailAddress);


    }

    /**
     * Opens the address list for a result with code 20480, forwarding the launch extras so the
     * cart data is kept. The current selection is put on the intent first, and the key is removed
     * from the bundle so putExtras cannot overwrite it with the address the screen was launched
     * with. onActivityResult handles the answer.
     */
    private void jumpSelectAddress() {
        Bundle bundle = getIntent().getExtras();
        bundle.remove("selectOrderConfirmItem");
        bundle.putInt("requestCode", 20480);
        Intent intent = new Intent(this, ReceiptAddressListActivity.class);
        intent.putExtra("selectOrderConfirmItem", selectOrderConfirmItem);
        intent.putExtra("isCanPost", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 20480);

    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while TranStampCall reports a request in progress, so a second
        // code request or a duplicate submission cannot start during a call.
        if (TranStampCall.isRunning()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_get_mobileverity:
                // The code request is sent only when getAuthCode accepts the phone field.
                if (getAuthCode()) {
                    requestGetAothCode();
                }
                break;
            case R.id.ll_order_distribution_address:
                //界面跳转到配送地址选择界面
                jumpSelectAddress();
                break;
            case R.id.tv_commint_order:
                //先判断所有的编辑框的输入值是否为空
                if (allEditIsInput()) {

                    // Row inputs are validated first; when the verification block is visible, the
                    // phone and SMS code checks are added before the order is sent.
                    if (ll_yxyh_or_vertiy.getVisibility() == View.VISIBLE) {

                        if (checkVertiyNumberInput()) {
                            AppUtils.hideInput(this, etMobileVerity);
                            commitOrder();
                        }
                    } else {
                        AppUtils.hideInput(this, etMobileVerity);
                        commitOrder();
                    }

                }

                break;
            case R.id.iv_public_left:
                // The back arrow closes this screen via AppManager.killActivity.
                AppManager.getInstance().killActivity(this);
                break;
            default:
                break;
        }

    }

    /***
     * 检测手机号验证码的
     */
    private boolean checkVertiyNumberInput() {
        // Checks run in a fixed order and only the first failure is shown: no code requested yet
        // (0030), empty phone (0001), phone rejected by isValidMobile (0071), then empty code
        // (0001 with the code label). For example, a user who typed a code but never tapped the
        // request button gets 0030 even if the phone is invalid.
        String mobileNumber = et_order_authenticationNumber.getText().toString().trim();
        String mobileNumberTitle = this.getString(R.string
                .order_salesman_authenticationNumber_name);
        String vertiyNumber = etMobileVerity.getText().toString().trim();
        String vertiyNumberTitle = tv_order_salesman_numberverity.getText().toString().trim();
        boolean validMobile = StringUtils.isValidMobile(mobileNumber);
        boolean isTip = false;
        // Starts as 0001; the branches below overwrite errorCode and hintString, and the message
        // is shown only if one of them sets isTip.
        ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0001", "");
        String hintString = "";
        if (!isClickAutoCode) {
            isTip = true;
            errorMsg.errorCode = "0030";
        } else if (TextUtils.isEmpty(mobileNumber)) {
            isTip = true;
            errorMsg.errorCode = "0001";
            hintString = mobileNumberTitle;
        } else if (!validMobile) {
            isTip = true;
            errorMsg.errorCode = "0071";
            hintString = mobileNumberTitle;
        } else if (TextUtils.isEmpty(vertiyNumber)) {
            isTip = true;
            errorMsg.errorCode = "0001";
            hintString = vertiyNumberTitle;
        }
        if (isTip) {
            ErrorMsgChangeShow.showToastUniteTip(this, errorMsg, hintString, "");
            return false;
        }
        return true;

    }

    /**
     * Rejects only an empty phone; format is checked later, at submission. On success it marks
     * that a code was requested, before the JY0053 call is even made.
     */
    private boolean getAuthCode() {
        String phone = et_order_authenticationNumber.getText().toString().trim();
        String mobileNumberTitle = this.getString(R.string
                .order_salesman_authenticationNumber_name);

        if (TextUtils.isEmpty(phone)) {
            ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0001", "");
            // "\\:" is a regex matching a literal colon, so colons are stripped from the field
            // label before it is used as the hint.
            ErrorMsgChangeShow.showToastUniteTip(this, errorMsg, mobileNumberTitle.replaceAll
                            ("\\:", ""),
                    "");
            return false;
        }
        if (!isClickAutoCode) {
            isClickAutoCode = true;
        }
        return true;
    }

    /**
     * Builds the JY0038 order from orderLists, the row views and the selected address. Each
     * per-row list gets one entry for each row processed, with empty strings where a value does
     * not apply, so index i in every list describes the same preliminary order. After sending, the
     * SMS countdown is stopped and the code button is re-enabled.
     */
    private void commitOrder() {

        ArrayList<String> prepNumbers = new ArrayList<>();
        ArrayList<String> cstmNos = new ArrayList<>();
        ArrayList<String> busiNos = new ArrayList<>();
        ArrayList<String> shipTypes = new ArrayList<>();
        ArrayList<String> shipModes = new ArrayList<>();
        ArrayList<String> brchNos = new ArrayList<>();


        ArrayList<String> recvNames = new ArrayList<>();
        ArrayList<String> provCodes = new ArrayList<>();
        ArrayList<String> cityCodes = new ArrayList<>();
        ArrayList<String> countCodes = new ArrayList<>();
        ArrayList<String> detailAddresss = new ArrayList<>();
        ArrayList<String> mobileNos = new ArrayList<>();
        ArrayList<String> postCodes = new ArrayList<>();
        ArrayList<String> shipFees = new ArrayList<>();


        ArrayList<String> invoiceTypes = new ArrayList<>();
        ArrayList<String> invoiceTitles = new ArrayList<>();
        ArrayList<String> orderAmts = new ArrayList<>();
        ArrayList<String> orderRemarks = new ArrayList<>();
        //赋值
        int i;

        // Order-level values come from orderLists; the customer number is repeated once per
        // preliminary order so it lines up with prepNumbers.
        for (i = 0; i < orderLists.size(); i++) {
            prepNumbers.add((String) orderLists.get(i).get("prepNumber"));
            cstmNos.add(StampApplication.appCstmMsg.cstmNo);
            busiNos.add((String) orderLists.get(i).get("busiNo"));
        }


        // Row-level values come from the inflated rows, whose tags hold the ViewHolder set in
        // setOrderListData.
        for (i = 0; i < ly_orderlist_parent.getChildCount(); i++) {
            ViewHolder viewHolder = (ViewHolder) ly_orderlist_parent.getChildAt(i).getTag();
            String brchNo = "";
            // The pickup row's tag holds the branch number written by onActivityResult; it is null
            // until a pickup point is chosen, which leaves brchNo empty.
            if (viewHolder.rl_order_to_the_point != null) {
                Object objectBrchNo = viewHolder.rl_order_to_the_point.getTag();

                if (objectBrchNo != null) {
                    brchNo = objectBrchNo.toString();
                }


                String shipMode = "";
                String shipFee = "";
                // The postage text's tag is the CommonItem of the selected ship mode, set by
                // ShipTypeItemSelectedListener; its name is the mode code and its pcode the fee.
                // With no selection both stay empty.
                Object postageTag = ly_orderlist_parent.getChildAt(i).findViewById(R.id
                        .tv_order_postage).getTag();
                if (postageTag != null) {

                    CommonItem sCommonItem = (CommonItem) postageTag;
                    if (sCommonItem != null) {
                        shipMode = sCommonItem.getName();
                        shipFee = sCommonItem.getPcode();
                    }

                }
                shipModes.add(shipMode);
                shipFees.add(shipFee);

                // Mode 99 is sent as ship type 02 with the chosen branch number. Any other mode,
                // including an empty one, becomes 01 and drops the branch number, since only mode
                // 99 shows the pickup row.
                String shipCode = "";
                if (shipMode.equals("99")) {
                    shipCode = "02";
                } else {
                    shipCode = "01";
                    brchNo = "";

                }
                shipTypes.add(shipCode);

                // Ship type 01 takes every address field from selectOrderConfirmItem;
                // detailAddressSimple is sent here, while the header displays detailAddress.
                if (shipCode.equals("01")) {
                    recvNames.add((String) selectOrderConfirmItem.get("recvName"));
                    provCodes.add((String) selectOrderConfirmItem.get("provCode"));
                    cityCodes.add((String) selectOrderConfirmItem.get("cityCode"));
                    countCodes.add((String) selectOrderConfirmItem.get("countCode"));

                    detailAddresss.add((String) selectOrderConfirmItem.get("detailAddressSimple"));

                    mobileNos.add((String) selectOrderConfirmItem.get("mobileNo"));
                    postCodes.add((String) selectOrderConfirmItem.get("postCode"));


                } else {
                    // Pickup orders get empty address fields so the address lists stay aligned
                    // with the other per-row lists.
                    recvNames.add("");
                    provCodes.add("");
                    cityCodes.add("");
                    countCodes.add("");
                    detailAddresss.add("");
                    mobileNos.add("");
                    postCodes.add("");
                }

                // Appended after the mode check, so it holds a branch only for mode 99.
                brchNos.add(brchNo);
                String invoiceType = "0";
                String invoiceTitle = "";
                // Invoice type 0 means no invoice. When the invoice box is ticked, the head tag
                // picks the type: "select" (company chosen) gives 2 and "normal" (personal) gives
                // 1. The head text is sent as the title even for personal.
                if (((String) viewHolder.rl_order_invoice.getTag()).equals("select")) {
                    invoiceType = (String) viewHolder.rl_order_invoice_head.getTag();
                    if (invoiceType.equals("select")) {
                        invoiceType = "2";
                    } else {
                        invoiceType = "1";

                    }
                    invoiceTitle = viewHolder.et_order_invoice_head.getText().toString().trim();
                }

                invoiceTypes.add(invoiceType);
                invoiceTitles.add(invoiceTitle);
                // The amount is recovered from the displayed subtotal by removing the postage and
                // subtotal labels and the ¥ and 元 marks, so it matches whatever
                // ShipTypeItemSelectedListener last displayed, fee included. Both labels are used
                // as regex patterns by replaceAll.
                String subTotal = viewHolder.tv_order_subtotal.getText().toString().trim();
                subTotal = subTotal.replaceAll(this.getString(R.string.order_postage_name), "");
                subTotal = subTotal.replaceAll(this.getString(R.string.order_subtotal_name), "");
                orderAmts.add(subTotal.replaceAll("¥", "").replaceAll("元", ""));
                orderRemarks.add("");
            }

        }

        // Counts come from list sizes: orderBookNum is the number of preliminary orders, and
        // merchInfoNum is the number of goods in the last JY0037 reply.
        String orderBookNum = String.valueOf(prepNumbers.size());
        String verificationCode = etMobileVerity.getText().toString();
        String brchMobNum = etMobileNumber.getText().toString();
        String merchInfoNum = String.valueOf(mMerchIDList.size());

        //赋值给订单的model 中去
        Order order = new Order();
        order.orderBookNum = orderBookNum;
        order.prepNumbers = prepNumbers;
        order.cstmNos = cstmNos;
        order.busiNos = busiNos;
        order.shipTypes = shipTypes;
        order.shipModes = shipModes;
        order.brchNos = brchNos;
        order.recvNames = recvNames;
        order.provCodes = provCodes;
        order.cityCodes = cityCodes;
        order.countCodes = countCodes;
        order.detailAddresss = detailAddresss;
        order.mobileNos = mobileNos;
        order.postCodes = postCodes;
        order.shipFees = shipFees;
        order.orderAmts = orderAmts;
        order.orderRemarks = orderRemarks;
        order.invoiceTypes = invoiceTypes;
        order.invoiceTitles = invoiceTitles;
        order.verificationCode = verificationCode;
        order.brchMobNum = brchMobNum;
        order.merchInfoNum = merchInfoNum;

        // The goods lists are the flat ones from the last JY0037 reply, sent without regrouping by
        // order.
        order.linkprepNumbers = mLinkprepNumber1List;
        order.merchIDs = mMerchIDList;
        order.shoppingCartIDs = mShoppingCartIDList;
        order.normsTypes = mNormsTypeList;
        order.buyNums = mBuyNumList;
        order.merchPrices = mMerchPriceList;
        order.buyPrices = mBuyPriceList;


        // The JY0038 reply is handled in successCallBack, which opens OrderCreateActivity;
        // loadData passes true as the second callMsgReturn argument, and this call passes false.
        LinkedHashMap<String, Object> body = BusinessOrderRequest.requestJY0038(order);
        RequestParameter rp = new RequestParameter();
        rp.mapBody = body;
        rp.mContext = this;
        rp.strFormName = TranNumber.JY0038;
        TranStampCall.callMsgReturn(rp, false);
        // Cancelling stops further onTick and onFinish calls; the lines below then restore the
        // button the same way onFinish does.
        if (mYZMTimeCount != null) {
            mYZMTimeCount.cancel();
        }
        tvGetMobileverity.setText(R.string.register_regetverity_name);
        tvGetMobileverity.setBackgroundResource(R.drawable.tv_border_normal);
        tvGetMobileverity.setTextColor(getResources().getColor(R.color.default_line_bg));
        tvGetMobileverity.setClickable(true);
        etMobileVerity.setEnabled(true);

    }

    /**
     * Sends the trimmed phone from the verification field as a JY0053 request; the countdown
     * starts only when that request succeeds.
     */
    private void requestGetAothCode() {
        String mobileNo = et_order_authenticationNumber.getText().toString().trim();
        LinkedHashMap<String, Object> body = BusinessBaseRequest.requestJY0053(mobileNo);
        tranStampCall(body, TranNumber.JY0053);

    }

    /**
     * Wraps a request body in a RequestParameter with this activity as context and sends it with
     * false as the second callMsgReturn argument; replies arrive in successCallBack or
     * errorCallBack.
     */
    private void tranStampCall(LinkedHashMap<String, Object> body, String requestCode) {
        RequestParameter rp = new RequestParameter();
        rp.mapBody = body;
        rp.mContext = this;
        rp.strFormName = requestCode;
        TranStampCall.callMsgReturn(rp, false);
    }

    /**
     * Requests the preliminary split of the cart (JY0037) for the current address. It runs on
     * start and again after a new address is chosen; each reply rebuilds every row, so earlier
     * ship-mode, invoice and pickup choices are lost.
     */
    private void loadData() {
        String addressID = "";
        String countCode = "";
        // Without a selected address, both values are sent as empty strings.
        if (selectOrderConfirmItem != null) {
            addressID = (String) selectOrderConfirmItem.get("addressID");
            countCode = (String) selectOrderConfirmItem.get("countCode");
        }
        // The cart lists are read from the launch extras each time, not from the last reply.
        Bundle extras = getIntent().getExtras();

        //获取传递进来的参数
        ArrayList<String> shoppingCartIDs = extras.getStringArrayList("shoppingCartID");
        ArrayList<String> linkBusiNos = extras.getStringArrayList("linkBusiNo");
        ArrayList<String> merchIDs = extras.getStringArrayList("merchID");
        ArrayList<String> merchNames = extras.getStringArrayList("merchName");
        ArrayList<String> normsTypes = extras.getStringArrayList("normsType");
        ArrayList<String> buyPrices = extras.getStringArrayList("buyPrice");
        ArrayList<String> buyNums = extras.getStringArrayList("buyNum");

        // mMergeFlag and the channel number are passed through unchanged, and the size of
        // merchNames is sent as the goods count, so that list must be present.
        LinkedHashMap<String, Object> body = BusinessOrderRequest.requestJY0037(
                StampApplication.appCstmMsg.cstmNo,
                mBusiNo,
                StampApplication.appSysBaseInfo.channelNo,
                addressID,
                countCode,
                mMergeFlag,
                String.valueOf(merchNames.size()),
                shoppingCartIDs,
                linkBusiNos,
                merchIDs,
                merchNames,
                normsTypes,
                buyPrices,
                buyNums
        );

        RequestParameter rp = new RequestParameter();
        rp.mapBody = body;
        rp.mContext = this;
        rp.strFormName = TranNumber.JY0037;
        // The JY0037 success branch hides LoadingDialog and makes root_view visible, and a JY0037
        // error closes the screen.
        TranStampCall.callMsgReturn(rp, true);

    }

    /**
     * Dispatches a successful reply by request code on the UI thread, since every branch touches
     * views. A reply that is not valid JSON is logged and ignored.
     */
    @Override
    public void successCallBack(final String requestCode, final String respond) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JSONObject returnBody = null;
                try {
                    returnBody = new JSONObject(respond);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (requestCode.equals(TranNumber.JY0037)) {
                    // Clearing both the model and the rows first keeps row i matched with
                    // orderLists entry i when the order is reloaded.
                    orderLists.clear();
                    ly_orderlist_parent.removeAllViews();

                    // The reply holds three groups of parallel arrays: one entry per preliminary
                    // order, one per goods item linked by linkprepNumber1, and one per ship mode
                    // linked by linkprepNumber2. These counts bound the loops below; optString
                    // returns an empty string for an index past an array's end.
                    int preOrderNum = returnBody.optInt("preOrderNum");
                    int merchInfoNum = returnBody.optInt("merchInfoNum");
                    int shipModeNum = returnBody.optInt("shipModeNum");

                    JSONArray prepNumbers = returnBody.optJSONArray("prepNumber");
                    JSONArray busiNos = returnBody.optJSONArray("busiNo");
                    JSONArray shipTypes = returnBody.optJSONArray("shipType");

                    JSONArray sinceProvComps = returnBody.optJSONArray("sinceProvComp");
                    JSONArray sinceCityComps = returnBody.optJSONArray("sinceCityComp");
                    JSONArray prepPrices = returnBody.optJSONArray("prepPrice");

                    //merchInfo
                    JSONArray linkprepNumber1s = returnBody.optJSONArray("linkprepNumber1");
                    JSONArray shoppingCartIDs = returnBody.optJSONArray("shoppingCartID");

                    JSONArray merchIDs = returnBody.optJSONArray("merchID");
                    JSONArray merchNames = returnBody.optJSONArray("merchName");
                    JSONArray normsTypes = returnBody.optJSONArray("normsType");
                    JSONArray normsNames = returnBody.optJSONArray("normsName");
                    JSONArray buyNums = returnBody.optJSONArray("buyNum");
                    JSONArray merchPrices = returnBody.optJSONArray("merchPrice");

                    JSONArray buyPrices = returnBody.optJSONArray("buyPrice");

                    //shipMode
                    JSONArray linkprepNumber2s = returnBody.optJSONArray("linkprepNumber2");
                    JSONArray shipModes = returnBody.optJSONArray("shipMode");
                    JSONArray shipModeNames = returnBody.optJSONArray("shipModeName");
                    JSONArray shipFees = returnBody.optJSONArray("shipFee");

                    // Fresh lists are made on every reply so a reload does not append to the
                    // previous goods; the loop below copies the goods arrays in reply order,
                    // bounded by the length of linkprepNumber1 rather than merchInfoNum.
                    mLinkprepNumber1List = new ArrayList<>();
                    mNormsNameList = new ArrayList<>();
                    mNormsTypeList = new ArrayList<>();
                    mShoppingCartIDList = new ArrayList<>();
                    mMerchIDList = new ArrayList<>();
                    mBuyNumList = new ArrayList<>();
                    mMerchPriceList = new ArrayList<>();
                    mBuyPriceList = new ArrayList<>();


                    //循环所有的商品信息，获取值
                    for (int i = 0; i < linkprepNumber1s.length(); i++) {
                        mLinkprepNumber1List.add(linkprepNumber1s.optString(i));
                        mNormsNameList.add(normsNames.optString(i));
                        mNormsTypeList.add(normsTypes.optString(i));
                        mShoppingCartIDList.add(shoppingCartIDs.optString(i));
                        mMerchIDList.add(merchIDs.optString(i));
                        mBuyNumList.add(buyNums.optString(i));
                        mMerchPriceList.add(merchPrices.optString(i));
                        mBuyPriceList.add(buyPrices.optString(i));
                    }


                    // Each preliminary order collects its goods and ship modes by matching its
                    // prepNumber against the link arrays. For example, prepNumber [A, B] with
                    // linkprepNumber1 [A, A, B] gives A goods 0 and 1, and B goods 2.
                    for (int i = 0; i < preOrderNum; i++) {
                        String prepNumber = prepNumbers.optString(i);
                        String busiNo = busiNos.optString(i);
                        String shipType = shipTypes.optString(i);
                        String sinceProvComp = sinceProvComps.optString(i);
                        String sinceCityComp = sinceCityComps.optString(i);
                        String prepPrice = prepPrices.optString(i);
                        prepPrices.optDouble(i);

                        HashMap<String, Object> item = new HashMap<>();

                        item.put("prepNumber", prepNumber);
                        item.put("busiNo", busiNo);
                        item.put("shipType", shipType);
                        item.put("sinceProvComp", sinceProvComp);
                        item.put("sinceCityComp", sinceCityComp);
                        item.put("prepPrice", prepPrice);

                        ArrayList<String> merchIDList = new ArrayList<>();
                        ArrayList<String> merchNameList = new ArrayList<>();
                        ArrayList<String> normsTypeList = new ArrayList<>();
                        ArrayList<String> normsNameList = new ArrayList<>();
                        ArrayList<String> buyNumList = new ArrayList<>();
                        ArrayList<String> merchPriceList = new ArrayList<>();
                        ArrayList<String> buyPriceList = new ArrayList<>();
                        ArrayList<CommonItem> commonItems = new ArrayList<>();
                        ArrayList<String> shipModeList = new ArrayList<>();

                        // Scans every goods entry for each order, so the work is orders times
                        // goods; goods whose link matches no order appear only in the flat lists.
                        for (int j = 0; j < merchInfoNum; j++) {
                            String linkprepNumber1 = linkprepNumber1s.optString(j);
                            String merchID = merchIDs.optString(j);
                            String merchName = merchNames.optString(j);
                            String normsType = normsTypes.optString(j);
                            String normsName = normsNames.optString(j);
                            String buyNum = buyNums.optString(j);
                            String merchPrice = merchPrices.optString(j);
                            String buyPrice = buyPrices.optString(j);
                            if (prepNumber.equals(linkprepNumber1)) {
                                merchIDList.add(merchID);
                                merchNameList.add(merchName);
                                normsTypeList.add(normsType);
                                normsNameList.add(normsName);
                                buyNumList.add(buyNum);
                                merchPriceList.add(merchPrice);
                                buyPriceList.add(buyPrice);
                            }


                        }

                        // Each matching ship mode becomes a CommonItem: name holds the mode code,
                        // shipModeName the label and pcode the fee. The fee defaults to "0" when
                        // its entry is missing, so a missing fee reads as zero.
                        for (int k = 0; k < shipModeNum; k++) {
                            String linkprepNumber2 = linkprepNumber2s.optString(k);
                            String shipMode = shipModes.optString(k);
                            if (prepNumber.equals(linkprepNumber2)) {
                                String shipModeName = shipModeNames.optString(k);
                                shipModeList.add(shipMode);
                                CommonItem commonItem = new CommonItem();
                                commonItem.setShipModeName(shipModeName);
                                commonItem.setName(shipMode);
                                commonItem.setPcode(shipFees.optString(k, "0"));
                                commonItems.add(commonItem);
                            }
                        }
                        item.put("commonItems", commonItems);
                        item.put("merchID", merchIDList);
                        item.put("merchName", merchNameList);
                        item.put("normsType", normsTypeList);
                        item.put("normsName", normsNameList);
                        item.put("buyNum", buyNumList);
                        item.put("merchPrice", merchPriceList);
                        item.put("buyPrice", buyPriceList);
                        orderLists.add(item);

                    }
                    // Rows are built only after orderLists is complete, because each row's
                    // listeners look up orderLists by position.
                    setOrderListData();
                    LoadingDialog.hidePopupWindow(mHandler);
                    findViewById(R.id.root_view).setVisibility(View.VISIBLE);
                } else if (requestCode.equals(TranNumber.JY0053)) {
                    // A successful code request shows notice 0024 and locks the request button for
                    // MSG_TIMEOUT milliseconds, read from the data dictionary.
                    ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0024", "02");
                    ErrorMsgChangeShow.showToastUniteTip(OrderConfirmActivity.this, mErrorMsg, "",
                            "0024");
                    String smsNextClickTime = DataDictionaryUtil.queryPM_SIGNSERVICE(
                            OrderConfirmActivity.this, "MSG_TIMEOUT");
                    // An empty dictionary value falls back to 6000 ms, a six-second countdown.
                    if (TextUtils.isEmpty(smsNextClickTime)) {
                        smsNextClickTime = "6000";
                    }

                    // The value is parsed as an int number of milliseconds, and the timer ticks
                    // every 1000 ms.
                    int smstime = Integer.parseInt(smsNextClickTime);
                    mYZMTimeCount = new TimeCount(smstime, 1000L);//短信按钮倒计时需要
                    mYZMTimeCount.start();

                } else if (requestCode.equals(TranNumber.JY0038)) {
                    // After the order is created, OrderCreateActivity receives the raw JSON reply,
                    // the business number and the first goods ID from the launch extras.
                    Bundle pBundle = new Bundle();
                    pBundle.putString("respond", respond);
                    pBundle.putString("mBusiNo", mBusiNo);
                    ArrayList<String> merchIDs = getIntent().getExtras().getStringArrayList
                            ("merchID");
                    // get(0) takes the first entry of the launch list, not of the reply's goods
                    // lists.
                    pBundle.putString("merchID", merchIDs.get(0));

                    OpenActivity.openActivity(OrderCreateActivity.class, pBundle);

                    LoadingDialog.hidePopupWindow(mHandler);
                    // This screen is closed 100 ms after the next screen is opened; retainActivity
                    // is called on AppManager before this activity is killed.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppManager.getInstance().retainActivity();
                            AppManager.getInstance().killActivity(OrderConfirmActivity.this);
                        }
                    }, 100);

                }
            }
        });

    }

    /**
     * Inflates one order_confirm_item per orderLists entry, in order, and appends it to
     * ly_orderlist_parent, with a nested busi_norms_item per goods. Listeners are created per row
     * with that row's ViewHolder and index, and the ViewHolder is stored as the row's tag for
     * later reads.
     */
    @SuppressLint("InflateParams")
    protected void setOrderListData() {
        for (int position = 0; position < orderLists.size(); position++) {
            HashMap<String, Object> item = orderLists.get(position);
            String shipType = (String) item.get("shipType");
            String prepPrice = (String) item.get("prepPrice");
            String prepNumber = (String) item.get("prepNumber");

            ArrayList<String> merchIDList = (ArrayList<String>) item.get("merchID");
            ArrayList<String> merchNameList = (ArrayList<String>) item.get("merchName");
            ArrayList<String> normsTypeList = (ArrayList<String>) item.get("normsType");
            ArrayList<String> normsNameList = (ArrayList<String>) item.get("normsName");
            ArrayList<String> buyNumList = (ArrayList<String>) item.get("buyNum");

            ArrayList<String> merchPriceList = (ArrayList<String>) item.get("merchPrice");
            ArrayList<String> buyPriceList = (ArrayList<String>) item.get("buyPrice");
            ArrayList<CommonItem> commonItems = (ArrayList<CommonItem>) item.get("commonItems");

            ViewHolder viewHolder = new ViewHolder();
            // Inflated with a null parent and added below, so the row gets default layout params
            // from addView rather than those of the item XML root.
            View convertView = this.getLayoutInflater().inflate(R.layout.order_confirm_item, null);
            viewHolder.ll_head_and_type = (LinearLayout) convertView.findViewById(R.id
                    .ll_head_and_type);
            viewHolder.ll_busi_norms = (LinearLayout) convertView.findViewById(R.id
                    .ll_busi_norms);
            viewHolder.tv_preliminary_acceptance_order = (TextView) convertView.findViewById(R.id
                    .tv_preliminary_acceptance_order);


            viewHolder.ll_order_distribution_way_name = (LinearLayout) convertView.findViewById
                    (R.id.ll_order_distribution_way_name);

            viewHolder.sp_order_distribution_way_name = (Spinner) convertView.findViewById(R.id
                    .sp_order_distribution_way_name);
            viewHolder.tv_order_postage = (TextView) convertView.findViewById(R.id
                    .tv_order_postage);
            viewHolder.tv_order_subtotal = (TextView) convertView.findViewById(R.id
                    .tv_order_subtotal);
            viewHolder.rl_order_to_the_point = (RelativeLayout) convertView.findViewById(R.id
                    .rl_order_to_the_point);
            viewHolder.rl_order_invoice = (RelativeLayout) convertView.findViewById(R.id
                    .rl_order_invoice);
            viewHolder.tv_order_to_the_point_address = (TextView) convertView.findViewById(R.id
                    .tv_order_to_the_point_address);
            viewHolder.iv_order_invoice = (ImageView) convertView.findViewById(R.id
                    .iv_order_invoice);
            viewHolder.rl_order_invoice_head = (LinearLayout) convertView.findViewById(R.id
                    .rl_order_invoice_head);

            viewHolder.tv_order_invoice_personal_type = (TextView) convertView.findViewById(R.id
                    .tv_order_invoice_personal_type);
            viewHolder.tv_order_invoice_company_type = (TextView) convertView.findViewById(R.id
                    .tv_order_invoice_company_type);

            viewHolder.et_order_invoice_head = (EditText) convertView.findViewById(R.id
                    .et_order_invoice_head);
            viewHolder.tv_order_invoice_head = (TextView) convertView.findViewById(R.id
                    .tv_order_invoice_head);

            // Every row starts with the invoice detail, the invoice head and the pickup row
            // hidden; the spinner and invoice listeners show them later.
            viewHolder.ll_head_and_type.setVisibility(View.GONE);
            viewHolder.rl_order_invoice_head.setVisibility(View.GONE);
            viewHolder.rl_order_to_the_point.setVisibility(View.GONE);

            // These tags start as "normal" so the string comparisons on them in commitOrder,
            // allEditIsInput and SelectOnClickListener never meet a null tag.
            viewHolder.rl_order_invoice_head.setTag("normal");
            viewHolder.rl_order_invoice.setTag("normal");
            viewHolder.iv_order_invoice.setTag("normal");
            viewHolder.iv_order_invoice.setImageResource(R.drawable.icon_box_normal);
            viewHolder.et_order_invoice_head.setTag("");


            // Until a ship mode is selected, the subtotal shows the order price without postage.
            viewHolder.tv_order_subtotal.setText(getString(R.string.order_subtotal_name) +
                    prepPrice);
            viewHolder.sp_order_distribution_way_name.setPrompt("配送方式");

            ShipModeAdapter adapter = new ShipModeAdapter(this, commonItems);
            adapter.setShowShipFee();
            ShipTypeItemSelectedListener itemSelectedListener = new ShipTypeItemSelectedListener
                    (viewHolder, prepPrice, commonItems);

            // The listener recomputes postage, subtotal and the screen total whenever this row's
            // mode changes, and the selection also decides whether the pickup row is shown.
            viewHolder.sp_order_distribution_way_name.setSelection(0);
            viewHolder.sp_order_distribution_way_name.setAdapter(adapter);
            viewHolder.sp_order_distribution_way_name.setOnItemSelectedListener
                    (itemSelectedListener);


            // One listener serves the personal and company invoice options and the pickup row; it
            // tells them apart by view id.
            InvoiceTypeOnClickListener invoiceTypeOnClickListener = new
                    InvoiceTypeOnClickListener(
                    viewHolder,
                    position);

            viewHolder.tv_order_invoice_personal_type.setOnClickListener
                    (invoiceTypeOnClickListener);
            viewHolder.tv_order_invoice_company_type.setOnClickListener
                    (invoiceTypeOnClickListener);
            SelectOnClickListener selectOnClickListener = new SelectOnClickListener(
                    viewHolder,
                    position);
            viewHolder.rl_order_invoice.setOnClickListener(selectOnClickListener);

            viewHolder.rl_order_to_the_point.setOnClickListener(invoiceTypeOnClickListener);

            viewHolder.tv_preliminary_acceptance_order.setText(prepNumber);


            // Each goods item of this order gets a child row with its name, norm name, price
            // formatted by priceContent, and quantity; the lists are parallel and indexed by i.
            viewHolder.ll_busi_norms.removeAllViews();
            for (int i = 0; i < merchIDList.size(); i++) {
                ChildViewHolder childViewHolder = new ChildViewHolder();
                View childView = this.getLayoutInflater().inflate(R.layout.busi_norms_item, null);
                childViewHolder.tv_busi_name = (TextView) childView.findViewById(R.id
                        .tv_busi_name);
                childViewHolder.tv_busi_normsName = (TextView) childView.findViewById(R.id
                        .tv_busi_normsName);
                childViewHolder.tv_busi_normsName.setVisibility(View.VISIBLE);
                childViewHolder.tv_busi_price = (TextView) childView.findViewById(R.id
                        .tv_busi_price);
                childViewHolder.tv_number = (TextView) childView.findViewById(R.id.tv_number);

                childViewHolder.tv_busi_name.setText(merchNameList.get(i));
                childViewHolder.tv_busi_normsName.setText(normsNameList.get(i));
                childViewHolder.tv_busi_price.setText(StringUtils.priceContent(merchPriceList.get
                        (i)));
                childViewHolder.tv_number.setText(buyNumList.get(i));

                viewHolder.ll_busi_norms.addView(childView);

            }

            // The tag is how commitOrder, allEditIsInput and onActivityResult reach this row's
            // views.
            convertView.setTag(viewHolder);
            ly_orderlist_parent.addView(convertView);

        }


    }

    /**
     * Only a failed JY0037 closes the screen, since there is nothing to show without the split;
     * failed code requests or submissions leave it open.
     */
    @Override
    public void errorCallBack(final String requestCode, final String clickType) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (requestCode.equals(TranNumber.JY0037)) {
                    AppManager.getInstance().killActivity(OrderConfirmActivity.this);
                }

            }
        });

    }

    /**
     * Has an empty body, so item clicks routed here do nothing.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Handles the two child screens started here: 24576 for a pickup point and 20480 for the
     * delivery address. Cancelled results and results without data are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK) {
            // The pickup answer carries the selected branch map plus region codes and a position,
            // which are saved to seed the next pickup launch.
            if (requestCode == 24576) {
                //处理选择自提点信息
                Bundle bundle = data.getExtras();
                HashMap<String, Object> selectItem = (HashMap<String, Object>) bundle.get
                        ("selectItem");
                currentProvinceCode = bundle.getString("currentProvinceCode");
                currentCityCode = bundle.getString("currentCityCode");
                currentAreaCode = bundle.getString("currentAreaCode");
                mPosition = bundle.getInt("mPosition", -1);
                String brchName = (String) selectItem.get("brchName");
                String brchNo = (String) selectItem.get("brchNo");


                // The row is found by toThePointPosition, set when a pickup row was tapped, not by
                // anything in the result.
                RelativeLayout rlToThePointAddress = (RelativeLayout) ly_orderlist_parent
                        .getChildAt(toThePointPosition).findViewById(R.id
                                .rl_order_to_the_point);
                TextView mTvToThePointAddress = (TextView) rlToThePointAddress.findViewById
                        (R.id.tv_order_to_the_point_address);
                // The branch name is shown on the row so allEditIsInput sees non-empty text, and
                // the branch number goes into the pickup row's tag for commitOrder.
                mTvToThePointAddress.setTag("select");
                mTvToThePointAddress.setText(brchName);
                rlToThePointAddress.setTag(brchNo);

            }
            // A new address replaces selectOrderConfirmItem, refreshes the header and reloads the
            // whole order, so JY0037 recomputes with the new addressID and countCode.
            if (requestCode == 20480) {
                getIntent().getExtras().remove("selectOrderConfirmItem");
                selectOrderConfirmItem = (HashMap<String, Object>) data.getExtras().get
                        ("selectOrderConfirmItem");
                setAddressInfo();
                loadData();
            }

        }

    }

    // 定义计时器：
    public class TimeCount extends CountDownTimer {
        /**
         * Counts down millisInFuture in countDownInterval steps, running the button updates below
         * in onTick and onFinish.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Re-enables the code button with the re-request text once time runs out, matching the
         * reset in commitOrder.
         */
        @Override
        public void onFinish() {
            // 计时完毕时触发

            tvGetMobileverity.setText(R.string.register_regetverity_name);
            tvGetMobileverity.setBackgroundResource(R.drawable.tv_border_normal);
            tvGetMobileverity.setTextColor(getResources().getColor(R.color.default_line_bg));
            tvGetMobileverity.setClickable(true);
            etMobileVerity.setEnabled(true);

        }

        /**
         * While counting, the button is greyed, unclickable and shows the whole seconds left;
         * integer division turns 5400 ms into "5秒". The code field stays enabled.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // 计时过程显示

            tvGetMobileverity.setBackgroundResource(R.drawable.tv_border_select);
            tvGetMobileverity.setTextColor(getResources().getColor(R.color.grey_verity));
            tvGetMobileverity.setClickable(false);
            etMobileVerity.setEnabled(true);
            tvGetMobileverity.setText(millisUntilFinished / 1000 + "秒");

        }

    }

    /**
     * Holds one order row's views; it is the row view's tag, and the row's listeners keep a
     * reference to it, so every read of row state goes through these fields.
     */
    public class ViewHolder {
        LinearLayout ll_head_and_type;
        LinearLayout ll_busi_norms;
        TextView tv_preliminary_acceptance_order;

        LinearLayout ll_order_distribution_way_name;
        Spinner sp_order_distribution_way_name;

        TextView tv_order_postage;
        TextView tv_order_subtotal;
        RelativeLayout rl_order_to_the_point;
        TextView tv_order_to_the_point_address;

        RelativeLayout rl_order_invoice;
        ImageView iv_order_invoice;
        LinearLayout rl_order_invoice_head;

        TextView tv_order_invoice_personal_type;
        TextView tv_order_invoice_company_type;
        EditText et_order_invoice_head;
        TextView tv_order_invoice_head;
    }

    /**
     * Views of one goods line inside an order row.
     */
    public class ChildViewHolder {
        TextView tv_busi_name;
        TextView tv_busi_normsName;
        TextView tv_busi_price;
        TextView tv_number;
    }

    //配送方式事件
    class ShipTypeItemSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Per-row state given at construction: the row's views, its order price as text, and its
         * ship-mode list.
         */
        ViewHolder viewHolder;
        String prepPrice;
        ArrayList<CommonItem> commonItems;

        public ShipTypeItemSelectedListener(ViewHolder viewHolder, String prepPrice,
                                            ArrayList<CommonItem> commonItems) {
            this.viewHolder = viewHolder;
            this.prepPrice = prepPrice;
            this.commonItems = commonItems;

        }

        /**
         * Runs when a mode is picked in one row: updates that row's pickup visibility, tags,
         * postage and subtotal, then the screen total across all rows.
         */
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            // Hides the fee text inside the spinner's selected view; the postage line below shows
            // the fee instead.
            TextView textViewShipFee = (TextView) view.findViewById(R.id.textViewShipFee);
            textViewShipFee.setVisibility(View.GONE);
            CommonItem commonItem = (CommonItem) adapterView.getItemAtPosition(pos);
            String name = commonItem.getName();
            String code = commonItem.getPcode();

            // Mode 99 is the pickup mode: only it shows the pickup row, which allEditIsInput then
            // requires and commitOrder sends as ship type 02.
            if (name.equals("99")) {
                viewHolder.rl_order_to_the_point.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rl_order_to_the_point.setVisibility(View.GONE);
            }

            // The mode is stored on both the spinner and the postage text; commitOrder and the
            // total below read the postage tag.
            viewHolder.sp_order_distribution_way_name.setTag(commonItem);

            // pcode holds the fee as decimal text. setScale rounds half up to two places.
            // For example, fee "8" with prepPrice "12.5" passes "8.0"
            // and "20.5" to priceContent.
            BigDecimal b = new BigDecimal(code);
            float price = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            float price1 = price + Float.parseFloat(prepPrice);
            String unitPrice = StringUtils.priceContent(String.valueOf(price));
            String sumPrice = StringUtils.priceContent(String.valueOf(price1));
            viewHolder.tv_order_postage.setText(getString(R.string.order_postage_name) +
                    unitPrice);
            viewHolder.tv_order_subtotal.setText(getString(R.string.order_subtotal_name) +
                    sumPrice);
            viewHolder.tv_order_postage.setTag(commonItem);


            //itemSelected 的时候计算商品金额

            int shipCount = ly_orderlist_parent.getChildCount();
            int busiCount = orderLists.size();

            // The total is computed only when the row count equals the order count; fees come from
            // each row's postage tag, so a row with no selection adds no fee.
            if (shipCount == busiCount) {
                float allPrice = 0;
                float shipPrepPrice = 0;
                float shipFeePrice = 0;

                for (int i = 0; i < ly_orderlist_parent.getChildCount(); i++) {
                    Object postageTag = ly_orderlist_parent.getChildAt(i).findViewById(R.id
                            .tv_order_postage).getTag();
                    if (postageTag != null) {
                        CommonItem sCommonItem = (CommonItem) postageTag;
                        if (sCommonItem != null) {
                            String shipfee = sCommonItem.getPcode();
                            shipFeePrice += Float.parseFloat(shipfee);
                        }
                    }

                }

                // Order prices are summed from orderLists, not from the displayed subtotals.
                for (int k = 0; k < orderLists.size(); k++) {
                    HashMap<String, Object> item = orderLists.get(k);
                    String prepPrice = (String) item.get("prepPrice");
                    shipPrepPrice += Float.parseFloat(prepPrice);

                }

                // The sum is rounded half up to two places. For example, prices 12.5 and 30 with
                // fees 8 and 0 give 50.5.
                allPrice = shipPrepPrice + shipFeePrice;
                BigDecimal b1 = new BigDecimal(allPrice);
                allPrice = b1.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                tv_sum_price.setText(StringUtils.priceContent(String.valueOf(allPrice)));
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Index of the row whose pickup row was tapped last; onActivityResult uses it to write the
     * chosen branch back into that row.
     */
    private int toThePointPosition;

    //发票类型及到店自取事件
    class InvoiceTypeOnClickListener implements View.OnClickListener {
        /**
         * The row this listener serves and its index in orderLists.
         */
        ViewHolder viewHolder;
        int position;

        public InvoiceTypeOnClickListener(ViewHolder viewHolder, int position) {
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (TranStampCall.isRunning()) {
                return;
            }

            viewHolder.rl_order_to_the_point.getTag();
            // Looks up this row's order by its index; only the pickup branch uses it.
            HashMap<String, Object> item = orderLists.get(position);

            TextView tvPersonal = viewHolder.tv_order_invoice_personal_type;
            TextView tvCompany = viewHolder.tv_order_invoice_company_type;
            RelativeLayout rlToThePointAddress = viewHolder.rl_order_to_the_point;

            Drawable icon_box_select = getResources().getDrawable(R.drawable.icon_box_select);
            Drawable icon_box_normal = getResources().getDrawable(R.drawable.icon_box_normal);


            // Personal ticks personal, unticks company and hides the head field; the "normal" tag
            // makes commitOrder send invoice type 1 and skips the head check.
            if (v.getId() == tvPersonal.getId()) {
                tvPersonal.setCompoundDrawablesWithIntrinsicBounds(icon_box_select, null,
                        null, null);
                tvCompany.setCompoundDrawablesWithIntrinsicBounds(icon_box_normal, null,
                        null, null);
                viewHolder.rl_order_invoice_head.setVisibility(View.GONE);
                viewHolder.rl_order_invoice_head.setTag("normal");
            } else if (v.getId() == tvCompany.getId()) {
                tvCompany.setCompoundDrawablesWithIntrinsicBounds(icon_box_select, null,
                        null, null);
                tvPersonal.setCompoundDrawablesWithIntrinsicBounds(icon_box_normal, null,
                        null, null);
                // Company shows the head field; the "select" tag makes allEditIsInput require a
                // head and makes commitOrder send type 2.
                viewHolder.rl_order_invoice_head.setVisibility(View.VISIBLE);
                viewHolder.rl_order_invoice_head.setTag("select");
                viewHolder.et_order_invoice_head.setTag(viewHolder.et_order_invoice_head.getText
                        ().toString());
            } else if (v.getId() == rlToThePointAddress.getId()) {
                //处理自提点点击事件
                toThePointPosition = position;
                // Pickup: after recording the row index, builds the extras ToThePointActivity
                // receives from this order and from the last pickup result.
                Bundle pBundle = new Bundle();
                ArrayList<String> busiNos = new ArrayList<String>();

                String busiNo = (String) item.get("busiNo");
                String sinceProvComp = (String) item.get("sinceProvComp");
                String sinceCityComp = (String) item.get("sinceCityComp");
                ArrayList<String> merchIDs = (ArrayList<String>) item.get("merchID");
                ArrayList<String> normsTypes = (ArrayList<String>) item.get("normsType");

                // busiNo is repeated once per goods item so busiNos, merchIDs and normsTypes have
                // equal lengths.
                for (int i = 0; i < merchIDs.size(); i++) {
                    busiNos.add(busiNo);
                }

                pBundle.putStringArrayList("busiNos", busiNos);
                pBundle.putStringArrayList("merchIDs", merchIDs);
                pBundle.putStringArrayList("normsTypes", normsTypes);

                // Region codes and position from the previous pickup result (empty and -1 before
                // any) are sent along with the order's sinceProvComp and sinceCityComp.
                pBundle.putString("currentProvinceCode", currentProvinceCode);
                pBundle.putString("currentCityCode", currentCityCode);
                pBundle.putString("currentAreaCode", currentAreaCode);

                pBundle.putString("sinceProvComp", sinceProvComp);
                pBundle.putString("sinceCityComp", sinceCityComp);
                pBundle.putInt("mPosition", mPosition);

                Intent intent = new Intent(OrderConfirmActivity.this, ToThePointActivity.class);
                intent.putExtras(pBundle);
                // The result comes back to onActivityResult with code 24576.
                startActivityForResult(intent, 24576);


            }

        }
    }

    //发票信息事件
    class SelectOnClickListener implements View.OnClickListener {
        /**
         * Toggles whether this row wants an invoice.
         */
        ViewHolder viewHolder;
        int position;

        public SelectOnClickListener(ViewHolder viewHolder, int position) {
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (TranStampCall.isRunning()) {
                return;
            }


            // The checkbox image's tag holds the state. It and the invoice row's tag are flipped
            // together, because commitOrder and allEditIsInput read the row's tag. Unticking hides
            // the type and head area but keeps the head tag, which matters only while ticked.
            if (((String) viewHolder.iv_order_invoice.getTag()).equals("select")) {
                viewHolder.iv_order_invoice.setTag("normal");
                viewHolder.rl_order_invoice.setTag("normal");
                viewHolder.iv_order_invoice.setImageResource(R.drawable.icon_box_normal);
                viewHolder.ll_head_and_type.setVisibility(View.GONE);

            } else {
                viewHolder.iv_order_invoice.setTag("select");
                viewHolder.rl_order_invoice.setTag("select");
                viewHolder.iv_order_invoice.setImageResource(R.drawable.icon_box_select);
                viewHolder.ll_head_and_type.setVisibility(View.VISIBLE);

            }

        }
    }

    /**
     * Checks every row and reports one missing field: a visible pickup row with no branch text, or
     * a ticked company invoice with an empty head. Because the loop keeps going, the hint shown
     * comes from the last failure found; for example, row 0 missing a pickup point and row 1
     * missing a head shows the head hint.
     */
    public boolean allEditIsInput() {
        boolean isTip = false;
        ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0001", "");
        String hintString = "";
        int allChildSize = ly_orderlist_parent.getChildCount();
        for (int i = 0; i < allChildSize; i++) {
            ViewHolder viewHolder = (ViewHolder) ly_orderlist_parent.getChildAt(i)
                    .getTag();

            // The pickup check applies only while mode 99 is selected, since only then is the row
            // visible.
            if (viewHolder.rl_order_to_the_point.getVisibility() == View.VISIBLE) {
                String to_the_point_address = viewHolder.tv_order_to_the_point_address.getText()
                        .toString
                                ().trim();
                if (TextUtils.isEmpty(to_the_point_address)) {
                    isTip = true;
                    errorMsg.errorCode = "0001";
                    hintString = this.getString(R.string.order_to_the_point_name);
                }
            }

            if (((String) viewHolder.rl_order_invoice.getTag()).equals("select")) {
                if (((String) viewHolder.rl_order_invoice_head.getTag()).equals("select")) {
                    String order_invoice_head = viewHolder.et_order_invoice_head.getText()
                            .toString
                                    ().trim();
                    if (TextUtils.isEmpty(order_invoice_head)) {
                        isTip = true;
                        errorMsg.errorCode = "0001";
                        // Colons are stripped from the label before it is used as the hint, as in
                        // getAuthCode.
                        hintString = this.getString(R.string.order_invoice_head_name).replaceAll
                                ("\\:",
                                        "");
                    }
                }
            }
        }
        if (isTip) {
            ErrorMsgChangeShow.showToastUniteTip(this, errorMsg, hintString, "");
            return false;
        }
        return true;
    }
}
