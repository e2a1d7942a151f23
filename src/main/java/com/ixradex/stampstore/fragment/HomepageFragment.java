/*
 * Shows the home page: an image carousel that advances by itself, and a list of product sections
 * with up to three products each. onStart runs only while the main pager shows page 0. It first
 * calls getBDData, which reads the carousel URLs, the tick time and the section codes from the
 * data dictionary, then sends the JY0055 goods query. Next it calls findViewById, which builds one
 * dot and one ImageView per URL, and then initView, which attaches the pager adapter and starts
 * the tick loop. successCallBack turns the JY0055 reply into busiLists and binds it through
 * BusinessAdapter. mHandler drives the carousel and is also handed to the request and the loading
 * dialog.
 */
package com.ixradex.stampstore.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.img.SimpleImageDisplayer;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessGoodsQueryRequest;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.ui.busi.BusinessDetailsActivity;
import com.ixradex.stampstore.ui.busi.BusinessListActivity;
import com.ixradex.stampstore.utils.mbutils.MobileUtils;
import com.ixradex.stampstore.utils.mbutils.StringUtils;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;
import com.ixradex.stampstore.view.LoadingDialog;
import com.ixradex.stampstore.view.MyListView;
import com.ixradex.stampstore.view.jazzviewpage.JazzyViewPager;
import com.ixradex.stampstore.view.jazzviewpage.OutlineContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomepageFragment extends BaseFragment implements MainActivity.ICallBack {

    /** 轮播图表 **/
    private JazzyViewPager mViewPager = null;
    /** 装载图片的数组 **/
    private ImageView[] mImageViews;
    /** 图片对应的url **/
    private List<String> mImageUrls = new ArrayList<String>();
    /** 图片下面的点 **/
    private ImageView[] mIndicators;
    /** 图片下面的点的容器 **/
    private LinearLayout mIndicator = null;
    /** 界面上的图片更新消息 **/
    private static final int MSG_CHANGE_PHOTO = 1;
    /**
     * Product section list; it is looked up again and given a new adapter on every loadBusiView
     * call.
     */
    private MyListView mXListView;
    /** 轮播图片切换时间 */
    private static int PHOTO_CHANGE_TIME = 3000;

    /**
     * Built on the main looper in onCreateView, so every carousel tick runs on the UI thread.
     */
    protected Handler mHandler = null;

    /**
     * One map per product section. Each map, built by addBusiListData, holds parallel lists under
     * busiNo, merchID, merchName, merchPrice, merchPicID, merchSaleType and bgId, plus a
     * serviceName string. Index i of every list describes the same product.
     */
    public List<HashMap<String, Object>> busiLists;
    private View fragment_homepage;

    private MyAdapter myAdapter;
    private MyPageChangeListener myPageChangeListener;

    /**
     * Carousel rows from the HOMEPAGEPIC dictionary entry. SERVICENAME_BACKUP1 holds the image
     * URL, and SERVICENAME_BACKUP2 of the first row holds the tick time in seconds.
     */
    List<Map<String, String>> homepagepics = null;
    /**
     * Section rows from the HOMEPASEBUSI dictionary entry. SERVICENAME is the business code and
     * SERVICENAME_BACKUP1 is the title shown above the section.
     */
    List<Map<String, String>> homepaseBusis = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment_homepage = inflater.inflate(R.layout.fragment_homepage, null);
        // The handler exists from onCreateView on, so initView, onDestroyView and loadJY0055 can
        // use it without a null check. Message codes other than MSG_CHANGE_PHOTO fall through
        // untouched here.
        mHandler = new Handler(getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 图片自动播放
                    case MSG_CHANGE_PHOTO:
                        // Wraps around at the last page. With 3 URLs and the current item at 2,
                        // index becomes -1, so the pager moves to 0. Otherwise it moves one page
                        // forward.
                        int index = mViewPager.getCurrentItem();
                        if (index == mImageUrls.size() - 1) {
                            index = -1;
                        }
                        // Dropping any queued tick before posting the next one keeps at most one
                        // tick pending. Without this, a stray extra tick would make the carousel
                        // speed up.
                        mHandler.removeMessages(MSG_CHANGE_PHOTO);
                        mViewPager.setCurrentItem(index + 1);
                        mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
                                PHOTO_CHANGE_TIME);
                        break;
                    default:
                        break;
                }
            }
        };
        return fragment_homepage;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The carousel re-posts itself; its pending tick goes with the view.
        mHandler.removeMessages(MSG_CHANGE_PHOTO);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page-0 check keeps this fragment from loading and querying while another main tab is
        // in front.
        if (MainActivity.mainActivity.mBaseViewPager.getCurrentItem() == 0) {
            // Registered before getBDData sends JY0055, whose reply may come back at once.
            MainActivity.mainActivity.callBackHomePage = this;
            // getBDData must run before findViewById, because the dot and image arrays are sized
            // from mImageUrls, which getBDData fills.
            getBDData();
            findViewById();
            initView();
        }
    }

    /**
     * 设置选中的tip的背景
     *
     * @param selectItemsIndex
     */
    private void setImageBackground(int selectItemsIndex) {
        // mIndicators has one dot per carousel page. With 3 dots and selectItemsIndex 1, dot 1
        // gets feature_point_cur and dots 0 and 2 get feature_point.
        for (int i = 0; i < mIndicators.length; i++) {
            if (i == selectItemsIndex) {
                mIndicators[i]
                        .setBackgroundResource(R.drawable.feature_point_cur);
            } else {
                mIndicators[i].setBackgroundResource(R.drawable.feature_point);
            }
        }
    }

    /**
     * 获取业务大类信息
     */
    private void getBDData() {

        // The whole refresh is skipped while TranStampCall reports a call in progress, so no
        // second query is started on top of a running one.
        if (!TranStampCall.isRunning()) {
            // When an earlier JY0055 reply has already filled busiLists, the list is rebound from
            // that data at once, so sections show while the new query is in flight.
            if (busiLists != null && !busiLists.isEmpty()) {
                HashMap<String, Object> item = busiLists.get(0);
                ArrayList<String> busiNos = (ArrayList<String>) item
                        .get("busiNo");
                ArrayList<String> merchIDs = (ArrayList<String>) item
                        .get("merchID");
                Bundle youLikeBundle = new Bundle();
                youLikeBundle.putString("busiNo", busiNos.get(0));
                youLikeBundle.putString("merchID", merchIDs.get(0));
                loadBusiView();
            }

            // homepagepics, when not null, must hold at least one row, and its first row's
            // SERVICENAME_BACKUP2 must be a whole number. For example, "5" gives a
            // PHOTO_CHANGE_TIME of 5000 ms.
            homepagepics = DataDictionaryUtil.queryPM_ARRAYSERVICE(
                    getActivity(), "HOMEPAGEPIC");
            // homepaseBusis must not be null: loadJY0055 and addBusiListData loop over it.
            homepaseBusis = DataDictionaryUtil.queryPM_ARRAYSERVICE(getActivity(), "HOMEPASEBUSI");
            //将主页产品缓存到内存中
            MainActivity.mainActivity.homepaseBusis = homepaseBusis;
            // 各轮播图url数据
            mImageUrls.clear();
            if (homepagepics != null) {
                PHOTO_CHANGE_TIME = Integer.parseInt(homepagepics.get(0).get("SERVICENAME_BACKUP2")) * 1000;
                for (Map<String, String> homepagepic : homepagepics) {
                    mImageUrls.add(homepagepic.get("SERVICENAME_BACKUP1"));
                }
            }

            if (busiLists != null && !busiLists.isEmpty()) {
                HashMap<String, Object> item = busiLists.get(0);
                ArrayList<String> busiNos = (ArrayList<String>) item
                        .get("busiNo");
                ArrayList<String> merchIDs = (ArrayList<String>) item
                        .get("merchID");
                Bundle youLikeBundle = new Bundle();
                youLikeBundle.putString("busiNo", busiNos.get(0));
                youLikeBundle.putString("merchID", merchIDs.get(0));
                loadBusiView();
            }
            // The query goes out last, after the cached list is shown and mImageUrls is rebuilt.
            loadJY0055();
        }
    }

    /**
     * 初始化UI
     */
    @Override
    protected void findViewById() {
        // The pager's height is set from the screen height times a device-specific proportion. The
        // LayoutParams object is changed in place.
        mViewPager = (JazzyViewPager) fragment_homepage
                .findViewById(R.id.index_product_images_container);
        int proportionHeight = (int) (BaseActivity.baseScreenHeight * MobileUtils
                .getDvProportionHeight(getActivity()));
        ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
        layoutParams.height = proportionHeight;
        mIndicator = (LinearLayout) fragment_homepage
                .findViewById(R.id.index_product_images_indicator);
        // Clearing old dots first stops them piling up, since findViewById runs on every
        // qualifying onStart.
        mIndicator.removeAllViews();
        // 创建轮播图下面的点
        mIndicators = new ImageView[mImageUrls.size()];
        // With zero or one image there is nothing to page through, so the dot row is hidden.
        if (mImageUrls.size() <= 1) {
            mIndicator.setVisibility(View.GONE);
        }
        for (int i = 0; i < mIndicators.length; i++) {
            ImageView imageView = new ImageView(fragment_homepage.getContext());
            mIndicators[i] = imageView;
            // The first dot starts highlighted because initView puts the pager at item 0.
            if (i == 0) {
                mIndicators[i]
                        .setBackgroundResource(R.drawable.feature_point_cur);
            } else {
                mIndicators[i].setBackgroundResource(R.drawable.feature_point);
            }

            mIndicator.addView(imageView);
        }
        // 创建轮播图
        mImageViews = new ImageView[mImageUrls.size()];
        // One FIT_XY ImageView per URL. MyAdapter reuses these same views as its pages, and
        // getCount reads this array's length.
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(fragment_homepage.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageViews[i] = imageView;
        }
    }

    @Override
    protected void initView() {

        // Sets the callback again, so a later initView still leaves this instance as the receiver
        // of replies.
        MainActivity.mainActivity.callBackHomePage = this;

        mViewPager
                .setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        mViewPager.setCurrentItem(0);
        // The pending tick is removed before a new one is posted, so repeated onStart calls don't
        // queue several carousel loops.
        mHandler.removeMessages(MSG_CHANGE_PHOTO);
        mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
        myAdapter = new MyAdapter();
        myPageChangeListener = new MyPageChangeListener();
        // The adapter is set only after findViewById has built mImageViews, because getCount reads
        // that array.
        mViewPager.setAdapter(myAdapter);
        mViewPager.setOnPageChangeListener(myPageChangeListener);
    }

    /**
     * 添加某一业务类型的商品数据
     *
     * @param recordNum
     * @param busiType
     * @param bgId
     * @param returnBody
     */
    private void addBusiListData(int recordNum, String busiType, int bgId, JSONObject returnBody) {
        // Reads the reply's parallel arrays. Entry i of each array belongs to the same product,
        // and recordNum is taken as the number of entries to read.
        JSONArray busiNos = returnBody.optJSONArray("busiNo");
        JSONArray merchIDs = returnBody.optJSONArray("merchID");
        JSONArray merchNames = returnBody.optJSONArray("merchName");
        JSONArray merchPrices = returnBody.optJSONArray("merchPrice");
        JSONArray merchPicIDs = returnBody.optJSONArray("merchPicID");
        JSONArray merchSaleTypes = returnBody.optJSONArray("merchSaleType");

        HashMap<String, Object> item = new HashMap<String, Object>();

        ArrayList<String> busiNoList = new ArrayList<String>();
        ArrayList<String> merchIDList = new ArrayList<String>();
        ArrayList<String> merchNameList = new ArrayList<String>();
        ArrayList<String> merchPriceList = new ArrayList<String>();
        ArrayList<String> merchPicIDList = new ArrayList<String>();
        ArrayList<String> merchSaleTypeList = new ArrayList<String>();
        ArrayList<Integer> bgList = new ArrayList<Integer>();

        String serviceName = "";
        // Keeps only records whose busiNo contains busiType. For example, with busiNo
        // ["66","67","66"] and busiType "66", records 0 and 2 are copied, giving lists of length 2
        // with bgId repeated twice.
        for (int i = 0; i < recordNum; i++) {
            String busiNo = busiNos.optString(i);
            if (busiNo.contains(busiType)) {
                busiNoList.add(busiNos.optString(i));
                merchIDList.add(merchIDs.optString(i));
                merchNameList.add(merchNames.optString(i));
                // Prices go through StringUtils.appendContent before storage, so the adapter shows
                // them as stored.
                merchPriceList
                        .add(StringUtils.appendContent(merchPrices.optString(i)));
                merchPicIDList.add(merchPicIDs.optString(i));
                merchSaleTypeList.add(merchSaleTypes.optString(i));
                bgList.add(bgId);

                // The section title is the SERVICENAME_BACKUP1 of a homepaseBusis row whose
                // SERVICENAME equals busiType; if several rows match, the last one wins. If no row
                // matches, serviceName stays "".
                for (int j = 0; j < homepaseBusis.size(); j++) {
                    String busiNoStr = homepaseBusis.get(j).get("SERVICENAME");
                    if (busiNoStr.equals(busiType)) {
                        serviceName = homepaseBusis.get(j).get("SERVICENAME_BACKUP1");
                    }
                }
            }
        }

        item.put("busiNo", busiNoList);
        item.put("merchID", merchIDList);
        item.put("merchName", merchNameList);
        item.put("merchPrice", merchPriceList);
        item.put("merchPicID", merchPicIDList);
        item.put("merchSaleType", merchSaleTypeList);
        item.put("bgId", bgList);
        item.put("serviceName", serviceName);

        // The section is appended whether or not any record matched, so busiLists keeps the order
        // in which successCallBack calls this method.
        busiLists.add(item);

    }

    /**
     * 显示业务商品数据
     */
    private void loadBusiView() {
        // A fresh adapter is created each time. It reads busiLists directly, so busiLists must be
        // non-null before this is called.
        mXListView = (MyListView) fragment_homepage.findViewById(R.id.xlistview);
        BusinessAdapter businessAdapter = new BusinessAdapter();
        mXListView.setAdapter(businessAdapter);
        businessAdapter.notifyDataSetChanged();
    }

    /**
     * 调用获取商品信息接口
     */
    private void loadJY0055() {

        // The query is sent only while BusinessDetailsActivity.isSuceess0032 is true.
        if (BusinessDetailsActivity.isSuceess0032) {
            BusinessDetailsActivity.isSuceess0032 = true;
            // 业务类型
            ArrayList<String> busiNos = new ArrayList<String>();

            // The request body lists every SERVICENAME from homepaseBusis. The JY0055 reply is
            // handled in successCallBack, which matches on TranNumber.JY0055.
            for(Map<String, String> map : homepaseBusis){
                busiNos.add(map.get("SERVICENAME"));
            }

            LinkedHashMap<String, Object> body = BusinessGoodsQueryRequest
                    .requestJY0055(busiNos);

            RequestParameter rp = new RequestParameter();
            // The fragment's handler travels with the request. The isCreateOrderSuccess flag is
            // passed along and is later cleared in both callbacks.
            rp.mHandler = mHandler;
            rp.mapBody = body;
            rp.mContext = getActivity();
            rp.strFormName = TranNumber.JY0055;
            TranStampCall.callMsgReturn(rp, MainActivity.mainActivity.isCreateOrderSuccess);
        }
    }

    /**
     * Holds the views of one recycled row. Slot k of each array (0 to 2) is one product cell.
     */
    class ViewHolder {
        TextView tv_title, tv_more;
        RelativeLayout[] rl_bg = new RelativeLayout[3];
        ImageView[] iv_pic = new ImageView[3];
        ImageView[] iv_merchSaleType = new ImageView[3];
        TextView[] tv_describe = new TextView[3];
        TextView[] tv_price = new TextView[3];
    }

    /**
     * Maps each busiLists entry to one row of up to three products. Count and items are read live
     * from busiLists, not copied.
     */
    private class BusinessAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return busiLists.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return busiLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // Views are looked up only when a row is first inflated. Recycled rows take them from
            // the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.merge_stamplist, null);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);

                viewHolder.rl_bg[0] = (RelativeLayout) convertView
                        .findViewById(R.id.rl_bg1);
                viewHolder.rl_bg[1] = (RelativeLayout) convertView
                        .findViewById(R.id.rl_bg2);
                viewHolder.rl_bg[2] = (RelativeLayout) convertView
                        .findViewById(R.id.rl_bg3);

                viewHolder.iv_pic[0] = (ImageView) convertView
                        .findViewById(R.id.iv_pic1);
                viewHolder.iv_pic[1] = (ImageView) convertView
                        .findViewById(R.id.iv_pic2);
                viewHolder.iv_pic[2] = (ImageView) convertView
                        .findViewById(R.id.iv_pic3);

                viewHolder.iv_merchSaleType[0] = (ImageView) convertView
                        .findViewById(R.id.iv_merchSaleType1);
                viewHolder.iv_merchSaleType[1] = (ImageView) convertView
                        .findViewById(R.id.iv_merchSaleType2);
                viewHolder.iv_merchSaleType[2] = (ImageView) convertView
                        .findViewById(R.id.iv_merchSaleType3);

                viewHolder.tv_describe[0] = (TextView) convertView
                        .findViewById(R.id.tv_item_describe1);
                viewHolder.tv_describe[1] = (TextView) convertView
                        .findViewById(R.id.tv_item_describe2);
                viewHolder.tv_describe[2] = (TextView) convertView
                        .findViewById(R.id.tv_item_describe3);

                viewHolder.tv_price[0] = (TextView) convertView
                        .findViewById(R.id.tv_item_price1);
                viewHolder.tv_price[1] = (TextView) convertView
                        .findViewById(R.id.tv_item_price2);
                viewHolder.tv_price[2] = (TextView) convertView
                        .findViewById(R.id.tv_item_price3);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            HashMap<String, Object> item = getItem(position);

            if (item != null) {
                String serviceName = (String) item.get("serviceName");

                ArrayList<String> busiNos = (ArrayList<String>) item
                        .get("busiNo");
                ArrayList<String> merchSaleTypes = (ArrayList<String>) item
                        .get("merchSaleType");
                ArrayList<String> merchPicIDs = (ArrayList<String>) item
                        .get("merchPicID");
                ArrayList<String> merchNames = (ArrayList<String>) item
                        .get("merchName");
                ArrayList<String> merchPrices = (ArrayList<String>) item
                        .get("merchPrice");
                ArrayList<Integer> bgIds = (ArrayList<Integer>) item.get("bgId");

                // Listeners are made fresh on each bind with the current position, because
                // recycled rows would otherwise open a different section.
                viewHolder.tv_more
                        .setOnClickListener(new BusiMoreOnClickListener(
                                position));
                viewHolder.tv_title.setText(serviceName);

                // Each row has three slots (ViewHolder arrays of length 3), so a section must hold
                // at most three products. Slots past this section's products are hidden, so a
                // recycled row keeps none of another section's products.
                for (int i = merchPicIDs.size(); i < viewHolder.rl_bg.length; i++) {
                    viewHolder.rl_bg[i].setVisibility(View.INVISIBLE);
                }
                for (int i = 0; i < merchPicIDs.size(); i++) {
                    String busiNo = busiNos.get(i);
                    String merchSaleType = merchSaleTypes.get(i).trim();
                    // The badge is hidden first, so a recycled row never keeps the previous
                    // product's badge. Only sale types other than "1" get a drawable from
                    // StringUtils.getMerchSaleTypeDrawable and are shown.
                    viewHolder.iv_merchSaleType[i]
                            .setVisibility(View.INVISIBLE);
                    if (!merchSaleType.equals("1")) {
                        int merchSaleTypeDrawable = StringUtils
                                .getMerchSaleTypeDrawable(merchSaleType);
                        viewHolder.iv_merchSaleType[i]
                                .setImageResource(merchSaleTypeDrawable);
                        viewHolder.iv_merchSaleType[i]
                                .setVisibility(View.VISIBLE);
                    }

                    // The picture ID is passed as both arguments of
                    // SimpleImageDisplayer.displayerImage.
                    SimpleImageDisplayer.displayerImage(merchPicIDs.get(i),
                            merchPicIDs.get(i), viewHolder.iv_pic[i]);

                    BusiImageOnClickListener onClickListener = new BusiImageOnClickListener(
                            i, position);
                    viewHolder.iv_pic[i].setOnClickListener(onClickListener);
                    viewHolder.tv_describe[i].setText(merchNames.get(i));
                    viewHolder.tv_price[i].setText(merchPrices.get(i));
                    viewHolder.rl_bg[i].setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Opens BusinessListActivity for the row's section. It uses the first product's busiNo as
         * the list key and an empty parentNo.
         */
        class BusiMoreOnClickListener implements View.OnClickListener {

            private int position;

            public BusiMoreOnClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Taps are ignored while TranStampCall reports a call in progress.
                if (!TranStampCall.isRunning()) {
                    HashMap<String, Object> item = busiLists.get(position);
                    String busiNo = ((ArrayList<String>) item.get("busiNo")).get(0);
                    String title = item.get("serviceName").toString();

                    Bundle pBundle = new Bundle();
                    pBundle.putString("busiNo", busiNo);
                    pBundle.putString("title", title);
                    pBundle.putString("parentNo", "");
                    openActivity(BusinessListActivity.class, pBundle);
                }
            }
        }

        /**
         * Remembers which slot (index) of which row (position) was tapped, so the matching busiNo
         * and merchID go to BusinessDetailsActivity.
         */
        class BusiImageOnClickListener implements View.OnClickListener {

            private int index;
            private int position;

            public BusiImageOnClickListener(int index, int position) {
                super();
                this.index = index;
                this.position = position;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                if (!TranStampCall.isRunning()) {
                    HashMap<String, Object> item = getItem(position);
                    ArrayList<String> busiNos = (ArrayList<String>) item
                            .get("busiNo");
                    ArrayList<String> merchIDs = (ArrayList<String>) item
                            .get("merchID");
                    Bundle pBundle = new Bundle();
                    pBundle.putString("busiNo", busiNos.get(index));
                    pBundle.putString("merchID", merchIDs.get(index));
                    openActivity(BusinessDetailsActivity.class, pBundle);
                }
            }

        }
    }

    /**
     * 请求失败操作
     */
    @Override
    public void errorCallBack(String requestCode, String clickType) {
        // Same cart step as in successCallBack. When the flag is set it is cleared and the cart
        // count is queried, so the refresh happens whether JY0055 succeeds or fails.
        if (MainActivity.mainActivity.isCreateOrderSuccess) {
            MainActivity.mainActivity.isCreateOrderSuccess = false;
            MainActivity.mainActivity.queryShoppingCartCount();
        }
    }

    @Override
    public void successCallBack(final String requestCode, final String respond) {

        // Runs the parse and view updates on the UI thread, since they touch the list and the
        // loading dialog.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JSONObject returnBody = null;
                try {
                    returnBody = new JSONObject(respond);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only JY0055 is handled. Replies with any other request code are ignored.
                if (requestCode.equals(TranNumber.JY0055)) {
                    int recordNum = returnBody.optInt("recordNum");
                    JSONArray busiNos = returnBody.optJSONArray("busiNo");
                    // A new list replaces the old one, so a repeated reply rebuilds the sections
                    // instead of appending to them.
                    busiLists = new ArrayList<HashMap<String, Object>>();
                    // Sections always come out in the order 66, 67, 68, 71, whatever order the
                    // reply uses. Duplicate codes fill the same slot once, and other codes are
                    // skipped. For example, reply codes ["68","66","68"] give sections 66 and then
                    // 68.
                    String[] busiNoArray = {"", "", "", ""};
                    for (int i = 0; i < busiNos.length(); i++) {
                        String busiNo = busiNos.optString(i);
                        if ("66".equals(busiNo)) {
                            busiNoArray[0] = busiNo;
                        } else if ("67".equals(busiNo)) {
                            busiNoArray[1] = busiNo;
                        } else if ("68".equals(busiNo)) {
                            busiNoArray[2] = busiNo;
                        } else if ("71".equals(busiNo)) {
                            busiNoArray[3] = busiNo;
                        }
                    }
                    for (String busiNo : busiNoArray) {
                        if (!TextUtils.isEmpty(busiNo)) {
                            // Codes 66 and 71 get pic_border_bg, and 67 and 68 get empty_bg. This
                            // value is stored per product under bgId.
                            int bgId = R.drawable.pic_border_bg;
                            if ("66".equals(busiNo) || "71".equals(busiNo)) {
                                bgId = R.drawable.pic_border_bg;
                            } else if ("67".equals(busiNo) || "68".equals(busiNo)) {
                                bgId = R.drawable.empty_bg;
                            }
                            addBusiListData(recordNum, busiNo, bgId, returnBody);
                        }
                    }
                    loadBusiView();
                    // The loading dialog is hidden through the same handler after the list is
                    // rebound.
                    LoadingDialog.hidePopupWindow(mHandler);

                    if (MainActivity.mainActivity.isCreateOrderSuccess) {
                        MainActivity.mainActivity.isCreateOrderSuccess = false;
                        MainActivity.mainActivity.queryShoppingCartCount();
                    }
                }
            }
        });
    }

    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per carousel ImageView, so the page count equals the number of URLs that
            // findViewById saw.
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // JazzyViewPager may wrap a page in an OutlineContainer, so the wrapper's first child
            // is compared with the page object.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }

        /**
         * The page view is found by position through the pager's position-to-object map, which
         * instantiateItem fills.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViewPager
                    .findViewFromObject(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The image is requested each time a page is built. The same ImageView from
            // mImageViews is added again, so each position always shows the same view.
            SimpleImageDisplayer.displayerImage(mImageUrls.get(position), mImageUrls.get(position), mImageViews[position]);
            ((ViewPager) container).addView(mImageViews[position], 0);
            // Registers the page with JazzyViewPager so its transition effect and
            // findViewFromObject can find the view at this position.
            mViewPager.setObjectForPosition(mImageViews[position], position);
            return mImageViews[position];
        }
    }

    /**
     * 轮播图片切换监听器
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Both swipes and the handler's setCurrentItem ticks end up here, so the dots follow
            // either kind of page change.
            setImageBackground(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
