/*
 * Shows the customer's saved receiving addresses in a list, loads them with a JY0011 request and
 * deletes one with JY0013, both sent through TranStampCall, whose replies are handled in
 * successCallBack or errorCallBack. initView reads the launching intent's extras, binds MyAdapter
 * to the shared items list and calls loadData. onRestart clears items and repeats that, so the
 * list is rebuilt whenever the screen comes back. When the isCanPost extra is true, tapping a row
 * or its box stores it in selectOrderConfirmItem, then either returns it to the caller or opens
 * OrderConfirmActivity with it, and closes this screen. Deletion takes two steps: a row's delete
 * link records selectDeleteitem and shows a confirm dialog, and the dialog's answer is handled in
 * errorCallBack under the code 0045.
 */
package com.ixradex.stampstore.ui.user;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinapost.publiclibrary.ErrorMsg;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.db.AssemblySql;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessMemberRequest;
import com.ixradex.stampstore.spinner.CommonItem;
import com.ixradex.stampstore.ui.order.OrderConfirmActivity;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;
import com.ixradex.stampstore.view.MyListView;
import com.ixradex.stampstore.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title: ReceiptAddressListActivity.java
 * </p>
 * <p>
 * Description: 收件人地址列表界面
 * </p>
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
@SuppressLint("NewApi")
public class ReceiptAddressListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Rows shared by MyAdapter and every handler. Each map holds the string fields built in
     * successCallBack, including addressID, which selection and deletion read.
     */
    private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    private MyAdapter myAdapter;
    private PullToRefreshView mPullToRefreshView;
    private int totalNum;
    private MyListView mXListView;
    private TextView tv_refresh;
    private static final int pageNum = 10; // 每页显示数据条数
    /**
     * Last page requested. loadData increments it before sending, so the first request asks for
     * page 1, and a failed JY0011 decrements it again.
     */
    private int pageCode = 0;
    private RelativeLayout rl_confirm;
    /**
     * Taken from the isCanPost extra. It shows the confirm bar and makes row taps pick an address;
     * when false, taps do nothing.
     */
    private boolean isCanPost = false;
    /**
     * The picked address. It is seeded from the caller's extra so the matching row shows a
     * selected box, and it is replaced on each pick.
     */
    private HashMap<String, Object> selectOrderConfirmItem;
    /**
     * The requestCode extra. The value 20480 makes a pick return through setResult instead of
     * starting OrderConfirmActivity.
     */
    private int mRequestCode = 0;
    /**
     * Row waiting for delete confirmation. DelOnClickListener sets it; it is cleared on cancel or
     * once JY0013 succeeds.
     */
    private HashMap<String, Object> selectDeleteitem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StampApplication.isRunning = false;
        setContentView(R.layout.activity_mymessage);
        // Views must be found before initView, which uses mXListView, rl_confirm and
        // mPullToRefreshView.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {

        ImageView ivBack = (ImageView) this.findViewById(R.id.iv_public_left);
        ivBack.setImageResource(R.drawable.icon_public_back);

        TextView tvTitleTextView = (TextView) this
                .findViewById(R.id.tv_public_title);
        tvTitleTextView.setText(getString(R.string.my_address_name));

        TextView tvRightTextView = (TextView) this
                .findViewById(R.id.tv_public_right);
        tvRightTextView.setVisibility(View.VISIBLE);
        tvRightTextView.setText(getString(R.string.receipt_add_address_name));

        // The right-hand icon is hidden so that only the text action shows in the title bar.
        this.findViewById(R.id.iv_public_right).setVisibility(View.GONE);
        mXListView = (MyListView) this.findViewById(R.id.xlistview);
        tv_refresh = (TextView) this.findViewById(R.id.tv_refresh);
        tv_refresh.setText(getString(R.string.text_empty_address_name));
        rl_confirm = (RelativeLayout) this.findViewById(R.id.rl_confirm);
        mPullToRefreshView = (PullToRefreshView) this.findViewById(R.id.main_pull_refresh_view);


        // Row taps, the confirm button, the back arrow and the add-address text all report to this
        // activity.
        mXListView.setOnItemClickListener(this);
        this.findViewById(R.id.btn_confirm).setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvRightTextView.setOnClickListener(this);

        tv_refresh.setText(getString(R.string.xlistview_not_address_mymessage));
    }

    @Override
    protected void initView() {
        myAdapter = new MyAdapter();
        mXListView.setAdapter(myAdapter);

        // Footer loading is switched off, so only the single page fetched by loadData below is
        // shown.
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mPullToRefreshView.setOnFooterRefreshListener(null);
        mPullToRefreshView.goneFooterView();


        Intent intent = getIntent();
        // Without extras, isCanPost stays false and mRequestCode stays 0, so the screen only lists
        // and deletes.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            isCanPost = extras.getBoolean("isCanPost", false);
            mRequestCode = extras.getInt("requestCode");
            if (extras.get("selectOrderConfirmItem") != null) {
                // This is an unchecked cast. The extra must be a HashMap whose addressID is a
                // String, because getView casts it that way when matching rows.
                selectOrderConfirmItem = (HashMap<String, Object>) extras.get("selectOrderConfirmItem");
            }

            if (isCanPost) {
                rl_confirm.setVisibility(View.VISIBLE);
            }

        }
        // Paging state must already be reset before this call, as onCreate's defaults and
        // onRestart guarantee.
        loadData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Paging and rows are reset first. initView then installs a new adapter and calls
        // loadData, which raises pageCode back to 1.
        pageCode = 0;
        items.clear();
        this.initView();
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while TranStampCall reports a call in progress, so a click cannot start
        // a second request or leave mid-request.
        if (TranStampCall.isRunning())
            return;
        switch (v.getId()) {

            case R.id.iv_public_left:
                AppManager.getInstance().killActivity(this);
                break;
            case R.id.tv_public_right:
                // The address cap comes from the data dictionary and falls back to 5 when empty.
                // For example, with an empty value and 5 rows, 5 >= 5 shows message 0034 instead
                // of opening the editor. A non-numeric value makes parseInt throw
                // NumberFormatException.
                String maxAddressnum = DataDictionaryUtil.queryPM_SIGNSERVICE(
                        this, "MAXADDRESSNUM");
                if (TextUtils.isEmpty(maxAddressnum)) {
                    maxAddressnum = String.valueOf(5);
                }

                int maxAdnum = Integer.parseInt(maxAddressnum);
                if (items.size() >= maxAdnum) {
                    ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0034",
                            "01");
                    ErrorMsgChangeShow.showToastUniteTip(this, mErrorMsg, "",
                            "0034");
                } else {
                    // After adding, the return to this screen goes through onRestart, which
                    // reloads the list.
                    OpenActivity.openActivity(this, AddressEditorActivity.class,
                            null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void successCallBack(final String requestCode, final String respond) {
        // The reply is posted to the main thread because the handler changes views and the
        // adapter.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JSONObject returnBody = null;
                try {
                    returnBody = new JSONObject(respond);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (requestCode.equals(TranNumber.JY0011)) {

                    // recordNum, not the array lengths, bounds the loop. Each JSON array is one
                    // column, and index i across all of them forms one address.
                    totalNum = returnBody.optInt("totalNum");
                    int recordNum = returnBody.optInt("recordNum");

                    JSONArray addressIDs = returnBody
                            .optJSONArray("addressID");
                    JSONArray recvNames = returnBody
                            .optJSONArray("recvName");
                    JSONArray provCodes = returnBody
                            .optJSONArray("provCode");
                    JSONArray cityCodes = returnBody
                            .optJSONArray("cityCode");
                    JSONArray countCodes = returnBody
                            .optJSONArray("countCode");
                    JSONArray detailAddresss = returnBody
                            .optJSONArray("detailAddress");
                    JSONArray mobileNos = returnBody
                            .optJSONArray("mobileNo");
                    JSONArray postCodes = returnBody
                            .optJSONArray("postCode");
                    JSONArray isDefaultAddresss = returnBody
                            .optJSONArray("isDefaultAddress");

                    List<HashMap<String, Object>> tmpItems = new ArrayList<HashMap<String, Object>>();

                    for (int i = 0; i < recordNum; i++) {

                        HashMap<String, Object> item = new HashMap<String, Object>();

                        item.put("addressID", addressIDs.optString(i));
                        item.put("recvName", recvNames.optString(i));
                        item.put("provCode", provCodes.optString(i));
                        item.put("cityCode", cityCodes.optString(i));
                        item.put("countCode", countCodes.optString(i));

                        // Codes are turned into display names by local lookups, called with "2",
                        // "3" and "4" for the province, city and county codes.
                        CommonItem provItem = AssemblySql
                                .codeOfName(ReceiptAddressListActivity.this, "2",
                                        provCodes.optString(i));
                        CommonItem cityItem = AssemblySql
                                .codeOfName(ReceiptAddressListActivity.this, "3",
                                        cityCodes.optString(i));
                        CommonItem countItem = AssemblySql.codeOfName(
                                ReceiptAddressListActivity.this, "4",
                                countCodes.optString(i));


                        String provName = provItem.getName();
                        String cityName = cityItem.getName();
                        String countName = countItem.getName();
                        String detailAddress = detailAddresss.optString(i);

                        // The names are joined with no separator. For example, province P, city C,
                        // county K and detail D give "PCKD", which is stored as detailAddress for
                        // display.
                        StringBuffer sb = new StringBuffer();
                        sb.append(provName);
                        sb.append(cityName);
                        sb.append(countName);

                        sb.append(detailAddress);
                        item.put("detailAddress", sb.toString());
                        // The street part alone is kept under its own key, beside the combined
                        // string.
                        item.put("detailAddressSimple", detailAddress);

                        item.put("mobileNo", mobileNos.optString(i));
                        item.put("postCode", postCodes.optString(i));
                        String isDefaultAddress = isDefaultAddresss.optString(i);
                        item.put("isDefaultAddress", isDefaultAddress);
                        // 默认地址排在最前面
                        if (isDefaultAddress.equals(String.valueOf(0))) {
                            tmpItems.add(0, item);
                        } else {

                            tmpItems.add(item);
                        }

                    }

                    // The page is appended after existing rows, so default-first ordering holds
                    // only within one page.
                    items.addAll(tmpItems);

                    // An empty result swaps the list for the empty-address hint and stops before
                    // the adapter refresh.
                    if (items.isEmpty()) {
                        tv_refresh.setVisibility(View.VISIBLE);
                        Drawable drawableTop = getResources().getDrawable(R.drawable.icon_emptyaddress);
                        tv_refresh.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
                        mXListView.setVisibility(View.GONE);
                        return;
                    }

                    // This is reached only when rows already existed but this page returned none.
                    // It shows toast 0041 and leaves the list untouched.
                    if (recordNum == 0) {
                        ErrorMsgChangeShow.showToastUniteTip(
                                ReceiptAddressListActivity.this,
                                ErrorMsgChangeShow.getErrorMsg("0041", ""), "",
                                "");
                        return;
                    }

                    mXListView.setVisibility(View.VISIBLE);
                    tv_refresh.setVisibility(View.GONE);
                    myAdapter.notifyDataSetChanged();

                } else if (requestCode.equals(TranNumber.JY0012)) {

                } else if (requestCode.equals(TranNumber.JY0013)) {

                    // remove matches with HashMap.equals. The stored map came from items itself,
                    // so the intended row is found.
                    if (selectDeleteitem != null) {
                        items.remove(selectDeleteitem);
                        selectDeleteitem = null;
                        myAdapter.notifyDataSetChanged();
                        if (items.isEmpty()) {
                            tv_refresh.setVisibility(View.VISIBLE);
                            Drawable drawableTop = getResources().getDrawable(R.drawable.icon_emptyaddress);
                            tv_refresh.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
                            mXListView.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });

    }

    @Override
    public void errorCallBack(String requestCode, String clickType) {

        // Final copies let the anonymous Runnable read the arguments.
        final String request = requestCode;
        final String click = clickType;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (request.equals(TranNumber.JY0011)) {

                    // This undoes loadData's increment, so the next load asks for the same page
                    // again.
                    pageCode--;
                    if (items.isEmpty()) {
                        tv_refresh.setVisibility(View.VISIBLE);
                        Drawable drawableTop = getResources().getDrawable(R.drawable.icon_emptyaddress);
                        tv_refresh.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
                        mXListView.setVisibility(View.GONE);
                        // After a failed load on an empty list, taps on the hint are routed to
                        // onClick.
                        tv_refresh.setOnClickListener(ReceiptAddressListActivity.this);
                    }
                } else if (request.equals("0045")) {

                    // Click "1" sends the delete request for the remembered row. Click "2" forgets
                    // it, so no delete is sent.
                    if (click.equals("1")) {
                        if (selectDeleteitem != null) {
                            delAddress(selectDeleteitem);
                        }
                    } else if (click.equals("2")) {
                        selectDeleteitem = null;
                    }
                }
            }
        });
    }

    private void loadData() {

        pageCode++;
        // The request carries the customer number from StampApplication.appCstmMsg, the page
        // number and the page size of 10, all as strings.
        LinkedHashMap<String, Object> mapBody = BusinessMemberRequest
                .requestJY0011(StampApplication.appCstmMsg.cstmNo, "0",
                        String.valueOf(pageCode), String.valueOf(pageNum));

        RequestParameter rp = new RequestParameter();
        rp.mapBody = mapBody;
        rp.mContext = ReceiptAddressListActivity.this;
        rp.strFormName = TranNumber.JY0011;

        // The reply arrives in successCallBack, or in errorCallBack on failure, under the form
        // name JY0011.
        TranStampCall.callMsgReturn(rp, false);

    }

    private void delAddress(HashMap<String, Object> item) {

        // The row's addressID identifies what to delete. The row stays in items until JY0013
        // succeeds.
        LinkedHashMap<String, Object> mapBody = BusinessMemberRequest
                .requestJY0013(StampApplication.appCstmMsg.cstmNo, item.get(
                        "addressID").toString());

        RequestParameter rp = new RequestParameter();
        rp.mapBody = mapBody;
        rp.mContext = ReceiptAddressListActivity.this;
        rp.strFormName = TranNumber.JY0013;

        TranStampCall.callMsgReturn(rp, false);

    }


    /**
     * Binds items to rows, keeps the selected box in step with selectOrderConfirmItem, and
     * attaches per-row delete and select listeners.
     */
    class MyAdapter extends BaseAdapter {

        /**
         * Holds every box inflated so far, so a selection can reset all of them. A recycled row
         * view reuses its entry rather than adding another.
         */
        ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift when a row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A holder is created only for a newly inflated view. A recycled view brings its
            // holder back through its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.receipt_item,
                        null);
                viewHolder.iv_box = (ImageView) convertView
                        .findViewById(R.id.iv_box);
                viewHolder.tv_defalut_address = (TextView) convertView
                        .findViewById(R.id.tv_defalut_address);
                viewHolder.tv_delete_address = (TextView) convertView
                        .findViewById(R.id.tv_delete_address);
                viewHolder.tv_receipt_person = (TextView) convertView
                        .findViewById(R.id.tv_receipt_person);

                viewHolder.tv_receipt_mobileno = (TextView) convertView
                        .findViewById(R.id.tv_receipt_mobileno);

                viewHolder.tv_detail_address = (TextView) convertView
                        .findViewById(R.id.tv_detail_address);

                viewHolder.tv_postcode = (TextView) convertView
                        .findViewById(R.id.tv_postcode);

                convertView.setTag(viewHolder);
                imageViews.add(viewHolder.iv_box);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            HashMap<String, Object> item = this.getItem(position);

            // Every bind resets the box first: hidden, unselected and with no tag. Otherwise a
            // recycled view would keep the previous row's selection.
            viewHolder.iv_box.setImageResource(R.drawable.icon_box_normal);
            viewHolder.iv_box.setVisibility(View.INVISIBLE);
            viewHolder.iv_box.setTag(null);
            viewHolder.tv_defalut_address.setVisibility(View.GONE);

            if (item != null) {

                String isDefaultAddress = item.get("isDefaultAddress")
                        .toString();
                String recvName = item.get("recvName").toString();
                String detailAddress = item.get("detailAddress")
                        .toString();
                String mobileNo = item.get("mobileNo")
                        .toString();

                String postCode = item.get("postCode")
                        .toString();

                // Both branches show the default badge only when the flag is "0", and it was
                // already hidden above.
                if (isCanPost) {

                    if (isDefaultAddress.equals("0")) {
                        viewHolder.tv_defalut_address.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isDefaultAddress.equals("0")) {
                        viewHolder.tv_defalut_address.setVisibility(View.VISIBLE);

                    } else {
                        viewHolder.tv_defalut_address.setVisibility(View.GONE);
                    }
                }

                // Rows are matched by addressID, so a selection passed in by the caller still
                // marks the reloaded row.
                if (selectOrderConfirmItem != null) {
                    String addressID = (String) selectOrderConfirmItem.get("addressID");
                    String itemAddressID = (String) item.get("addressID");

                    if (addressID.equals(itemAddressID)) {
                        viewHolder.iv_box.setTag(selectOrderConfirmItem);
                        viewHolder.iv_box.setImageResource(R.drawable.icon_box_select);
                    }
                }

                // Both listeners capture the position at bind time. They index items when clicked,
                // so they rely on items not shifting before the next rebind.
                DelOnClickListener delOnClickListener = new DelOnClickListener(position);
                SelectOnClickListener selectOnClickListener = new SelectOnClickListener(viewHolder, position);


                viewHolder.tv_receipt_person.setText(recvName);
                viewHolder.tv_detail_address.setText(detailAddress);
                viewHolder.tv_receipt_mobileno.setText(mobileNo);
                viewHolder.tv_postcode.setText(postCode);

                viewHolder.tv_delete_address
                        .setOnClickListener(delOnClickListener);
                viewHolder.iv_box.setOnClickListener(selectOnClickListener);

            }

            return convertView;
        }

        class ViewHolder {
            ImageView iv_box;
            TextView tv_defalut_address;
            TextView tv_delete_address;
            TextView tv_receipt_person;
            TextView tv_receipt_mobileno;
            TextView tv_detail_address;
            TextView tv_postcode;
        }


        /**
         * Starts the two-step delete. The confirm dialog's answer returns through errorCallBack
         * under 0045.
         */
        class DelOnClickListener implements View.OnClickListener {

            int position;

            public DelOnClickListener(int position) {
                this.position = position;
            }

            public void onClick(View v) {

                if (TranStampCall.isRunning())
                    return;
                // The row is remembered here because the dialog's answer arrives later, in a
                // separate callback.
                selectDeleteitem = items.get(position);
                ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0045",
                        "05");
                // The dialog gets confirm and cancel labels and the tag 0045, which errorCallBack
                // tests for.
                ErrorMsgChangeShow.showToastUniteTip(
                        ReceiptAddressListActivity.this, mErrorMsg, "",
                        getString(R.string.dialog_confirm_name),
                        getString(R.string.dialog_cancel_name), "0045");
            }
        }

        /**
         * Handles a tap on a row's box. It has an effect only in pick mode.
         */
        class SelectOnClickListener implements View.OnClickListener {

            ViewHolder viewHolder;
            int position;

            public SelectOnClickListener(ViewHolder viewHolder, int position) {
                this.viewHolder = viewHolder;
                this.position = position;
            }

            public void onClick(View v) {

                if (TranStampCall.isRunning()) {
                    return;
                }

                if (isCanPost) {

                    selectOrderConfirmItem = items.get(position);

                    // All known boxes are reset to the normal image before the tapped row's box is
                    // marked selected.
                    for (ImageView iv : imageViews) {
                        viewHolder.iv_box.setTag(null);
                        iv.setImageResource(R.drawable.icon_box_normal);
                    }

                    viewHolder.iv_box.setTag(selectOrderConfirmItem);
                    viewHolder.iv_box.setImageResource(R.drawable.icon_box_select);

                    // With requestCode 20480, the pick goes back to the caller as the result.
                    // Otherwise OrderConfirmActivity is opened with it.
                    if (mRequestCode == 20480) {
                        Intent intent = new Intent();
                        Bundle bundle = getIntent().getExtras();
                        // putExtras runs after putExtra, so any selectOrderConfirmItem left in the
                        // caller's bundle would replace the new pick. Removing it first keeps the
                        // new one.
                        bundle.remove("selectOrderConfirmItem");
                        intent.putExtra("selectOrderConfirmItem",
                                selectOrderConfirmItem);
                        intent.putExtras(bundle);
                        ReceiptAddressListActivity.this.setResult(
                                RESULT_OK, intent);
                    } else {
                        Intent intent = new Intent(
                                ReceiptAddressListActivity.this,
                                OrderConfirmActivity.class);
                        Bundle bundle = getIntent().getExtras();
                        // As above, the caller's old selection must not overwrite the new one.
                        bundle.remove("selectOrderConfirmItem");
                        intent.putExtra("selectOrderConfirmItem",
                                selectOrderConfirmItem);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    // In both branches this screen closes right after the pick.
                    AppManager.getInstance().killActivity(
                            ReceiptAddressListActivity.this);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (TranStampCall.isRunning())
            return;

        // Outside pick mode a row tap has no effect.
        if (isCanPost) {
            selectOrderConfirmItem = items.get(position);

            if (mRequestCode == 20480) {
                Intent intent = new Intent();
                // isCanPost is true only when initView found extras, so this bundle is present
                // here.
                Bundle bundle = getIntent().getExtras();
                bundle.remove("selectOrderConfirmItem");
                intent.putExtra("selectOrderConfirmItem",
                        selectOrderConfirmItem);
                intent.putExtras(bundle);
                ReceiptAddressListActivity.this.setResult(RESULT_OK, intent);
            } else {
                Intent intent = new Intent(ReceiptAddressListActivity.this,
                        OrderConfirmActivity.class);
                Bundle bundle = getIntent().getExtras();
                // As above, the caller's old selection must not overwrite the new one.
                bundle.remove("selectOrderConfirmItem");
                intent.putExtra("selectOrderConfirmItem", selectOrderConfirmItem);
                intent.putExtras(bundle);
                startActivity(intent);

            }
            // The screen closes after either returning the result or starting
            // OrderConfirmActivity.
            AppManager.getInstance().killActivity(ReceiptAddressListActivity.this);
        }

    }
}
