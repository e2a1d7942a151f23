/*
 * Sends store transactions and builds the "you may also like" grid. busiLikeDetails,
 * shoppingcartRequest and createOrderNumber each put a body from a request builder into a
 * RequestParameter tagged with its transaction code and hand it to TranStampCall.callMsgReturn.
 * addYouLikeView turns a reply body of parallel JSON arrays into up to two rows of product tiles.
 * It stores those arrays in the static busiLists, which each BusiImageOnClickListener reads when
 * created so that a click opens the detail page for its index.
 */
package com.ixradex.stampstore.request.busi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.img.SimpleImageDisplayer;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.packaging.BusinessGoodsQueryRequest;
import com.ixradex.stampstore.request.packaging.BusinessOrderRequest;
import com.ixradex.stampstore.request.packaging.BusinessShoppingcCartRequest;
import com.ixradex.stampstore.ui.busi.BusinessDetailsActivity;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
import com.ixradex.stampstore.utils.mbutils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class JYCommonRequest {
	
	/**
	 * 查看看了又看
	 */
	public static void busiLikeDetails(String busiNo,String merchID, Activity mContext){
		
		// Asks for the first page with six products, matching the two rows of three that
		// addYouLikeView lays out.
		String pageCode="1";
		String pageNum="6";
		
		LinkedHashMap<String, Object> body = BusinessGoodsQueryRequest.requestJY0027(busiNo, merchID,pageCode,pageNum);
		
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = mContext;
		rp.strFormName = TranNumber.JY0027;
		
		TranStampCall.callMsgReturn(rp,true);
		
	}
	
	/**
	 * Holds only what the latest addYouLikeView call built. Each click listener keeps the entry of
	 * the view it was built for.
	 */
	private static List<HashMap<String, Object>> busiLists;

	public static View addYouLikeView(JSONObject returnBody,LayoutInflater layoutInflater) {

		LinearLayout ll_you_like =(LinearLayout) layoutInflater.inflate(R.layout.you_like_item, null);
		
		// Reset before the tile loop so that busiLists.get(0), read by every listener's
		// constructor, is this reply's entry.
		busiLists = new ArrayList<HashMap<String, Object>>();
		
		// recordNum, not the array lengths, sets how many tiles are built; a missing field counts
		// as 0 and hides the whole view.
		int recordNum = returnBody.optInt("recordNum",0);
		
		JSONArray busiNos = returnBody.optJSONArray("busiNo");
		JSONArray merchIDs = returnBody.optJSONArray("merchID");
		JSONArray merchNames = returnBody.optJSONArray("merchName");
		JSONArray merchTypes = returnBody.optJSONArray("merchType");
		JSONArray merchPrices = returnBody.optJSONArray("merchPrice");
		JSONArray merchPicIDs = returnBody.optJSONArray("merchPicID");
		JSONArray merchSaleTypes = returnBody.optJSONArray("merchSaleType");
		
		HashMap<String, Object> item = new HashMap<String, Object>();
		if (recordNum > 0) {
			// Each array is stored as its JSON text; the listener parses busiNo and merchID back
			// with new JSONArray at click time.
			item.put("busiNo", busiNos.toString());// 商品编号
			item.put("merchID", merchIDs.toString());
			item.put("merchName", merchNames.toString());
			item.put("merchPrice", merchPrices.toString());
			item.put("merchPicID", merchPicIDs.toString());
			item.put("merchSaleType", merchSaleTypes.toString());

			busiLists.add(item);
			
			int j = 0;
			int k = 0;
			
			LinearLayout ll_row1 = (LinearLayout) ll_you_like.findViewById(R.id.ll_row1);
			LinearLayout ll_row2 = (LinearLayout) ll_you_like.findViewById(R.id.ll_row2);
			
			if (recordNum==0) {
				ll_you_like.setVisibility(View.GONE);
			}else{
				ll_you_like.setVisibility(View.VISIBLE);
				ll_row1.setVisibility(View.VISIBLE);
				// The second row is shown only with more than three records, since indices 3 and
				// up go there.
				if (recordNum>3) {
					ll_row2.setVisibility(View.VISIBLE);
				}
			}
						
			for (int i = 0; i < recordNum; i++) {
				
				LinearLayout ll_youlike_item = (LinearLayout) layoutInflater.inflate(R.layout.you_like_item_one, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				ll_youlike_item.setLayoutParams(lp);
				
				RelativeLayout rl_bg1 = (RelativeLayout) ll_youlike_item.findViewById(R.id.rl_bg1);
				ImageView iv_pic1 = (ImageView) ll_youlike_item.findViewById(R.id.iv_pic1);
				ImageView iv_merchSaleType = (ImageView) ll_youlike_item.findViewById(R.id.iv_merchSaleType);
				
				TextView tv_item_describe1 = (TextView) ll_youlike_item.findViewById(R.id.tv_item_describe1);
				TextView tv_item_price1 = (TextView) ll_youlike_item.findViewById(R.id.tv_item_price1);
				
				rl_bg1.setVisibility(View.VISIBLE);
				
				String merchSaleType = merchSaleTypes.optString(i);
				// Sale type "1" shows no badge, and any other value gets a drawable chosen by
				// StringUtils.getMerchSaleTypeDrawable.
				if (!merchSaleType.equals("1")) {
					int merchSaleTypeDrawable = StringUtils.getMerchSaleTypeDrawable(merchSaleType);
					iv_merchSaleType.setImageResource(merchSaleTypeDrawable);
					iv_merchSaleType.setVisibility(View.VISIBLE);
				}
				
				SimpleImageDisplayer.displayerImage(merchPicIDs.optString(i),merchPicIDs.optString(i), iv_pic1);
				
				// The listener keeps only the index i; the product numbers are read at click time
				// from the entry captured when it was built.
				BusiImageOnClickListener listener = new BusiImageOnClickListener(i);
				ll_youlike_item.setOnClickListener(listener);
				
				tv_item_describe1.setText(merchNames.optString(i));
				
				tv_item_price1.setText(StringUtils.appendContent(merchPrices.optString(i)));
				
				// Indices 0 to 2 fill the first row and the rest go to the second, while j and k
				// count tiles per row for the padding below; with recordNum 4, j ends at 3 and k
				// at 1.
				if (i < 3) {
					j++;
					ll_row1.addView(ll_youlike_item);
				}else{
					k++;
					ll_row2.addView(ll_youlike_item);
				}
			}
			
			/***用空白项补齐每行三个，保持等宽***/
			
			for (int i = j; i < 3; i++) {
				// Blank tiles carry the same weight 1 but no content or listener, so every tile
				// keeps a third of the row; with recordNum 2 one blank goes into row one.
				LinearLayout ll_youlike_item = (LinearLayout) layoutInflater.inflate(R.layout.you_like_item_one, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				ll_youlike_item.setLayoutParams(lp);
				ll_row1.addView(ll_youlike_item);
			}
			
			// Row two is padded only when it holds one or two tiles, so recordNum 4 adds two
			// blanks and three or fewer records add none.
			if (k<3 && k>0) {
				for (int i = k; i < 3; i++) {
					LinearLayout ll_youlike_item = (LinearLayout) layoutInflater.inflate(R.layout.you_like_item_one, null);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.weight = 1;
					ll_youlike_item.setLayoutParams(lp);
					ll_row2.addView(ll_youlike_item);
				}
			}
			
		}else{
			// With recordNum 0 or less the inflated view is returned hidden, so callers always get
			// a view back rather than null.
			ll_you_like.setVisibility(View.GONE);
		}
		return ll_you_like;
	}
	
	static class BusiImageOnClickListener implements View.OnClickListener{
		private int index;
		/**
		 * Evaluated at construction, so a listener must be created after addYouLikeView has put
		 * the entry into busiLists, which that method does before its loop.
		 */
		private HashMap<String, Object> item = busiLists.get(0);
		
		public BusiImageOnClickListener(int index) {
			
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Clicks are ignored while TranStampCall reports a transaction running.
			if (TranStampCall.isRunning()) {
				return;
			}else{
				JSONArray busiNos;
				JSONArray merchIDs;
				try {
					busiNos = new JSONArray(item.get("busiNo").toString());
					merchIDs = new JSONArray(item.get("merchID").toString());
					
					// Any open BusinessDetailsActivity is closed first, so choosing a product from
					// the detail page replaces that page instead of stacking another copy.
					Activity activity = AppManager.getInstance().getActivity(BusinessDetailsActivity.class);
					AppManager.getInstance().killActivity(activity);

					Bundle pBundle = new Bundle();
					
					// optString returns an empty string when index is past the end of the array.
					String busiNo = busiNos.optString(index);
					String merchID = merchIDs.optString(index);
					
					pBundle.putString("busiNo",busiNo );
					pBundle.putString("merchID",merchID );

					OpenActivity.openActivity(BusinessDetailsActivity.class, pBundle);
					
				} catch (JSONException e) {
					// A malformed stored array only logs the trace, and no page is opened.
					e.printStackTrace();
				}
			
			}
		}

	}
	
	/**
	 * 查询购物车，始终返回true
	 * @param requestFlag 请求类型（当前未使用）
	 */
	public static boolean shoppingCartOrFragmentResult(int requestFlag,String cstmNo,String busiNo, Context mContext){
	
		shoppingcartRequest(requestFlag, cstmNo, busiNo, mContext);
		
		return true;
	}
	
	/**
	 * 查询购物车
	 * @param requestFlag 请求类型（当前未使用）
	 */
	public static void shoppingcartRequest(int requestFlag,String cstmNo,String busiNo,Context mContext){
		
		// Nothing is returned here; the result goes through TranStampCall.callMsgReturn under
		// transaction JY0032.
		LinkedHashMap<String, Object> body = BusinessShoppingcCartRequest.requestJY0032(cstmNo, busiNo);
		
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = mContext;
		rp.strFormName = TranNumber.JY0032;
		
		TranStampCall.callMsgReturn(rp,true);
		
	}
	
	/**
	 * 生成订单
	 */
	public static void createOrderNumber(Context context,String payType,String payMode, int orderNoNum, ArrayList<String> orderNoList) {
	
		// The customer number comes from the global StampApplication.appCstmMsg, so a customer
		// record must be set before this is called; orderNoNum is sent as a string alongside the
		// order list.
		String cstmNo = StampApplication.appCstmMsg.cstmNo;
		
		LinkedHashMap<String, Object> body = BusinessOrderRequest.requestJY0039(cstmNo, String.valueOf(orderNoNum), orderNoList, payType, payMode);
		
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = context;
		rp.strFormName = TranNumber.JY0039;
		// heapMsg is set to empty explicitly, and callMsgReturn gets false here where the other
		// calls in this class pass true.
		rp.heapMsg = "";
		TranStampCall.callMsgReturn(rp, false);
	}

	
}
