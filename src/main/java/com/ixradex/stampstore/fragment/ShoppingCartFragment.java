/*
 * Shows the customer's cart as one list row per merchandise, each with its spec lines, selection
 * boxes and quantity editors, and passes the selected lines on to order confirmation. Cart replies
 * arrive in successCallBack, where sameBusiMerge turns the per-record arrays into shoppingCarts
 * and MyAdapter renders them. Selection lives as BOX_SELECT or BOX_NORMAL tags on the list's
 * current child views, and the total, checkout and order bundle all read those tags, not the data
 * list. Quantity changes go out as JY0034 through checkJY0034, and the reply rebuilds the list.
 * Checkout runs requestJY0064, then goBbalanceAccounts, then optionally the default-address query,
 * and ends in jumpTargetClass.
 */
package com.ixradex.stampstore.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinapost.publiclibrary.ErrorMsg;
import com.chinapost.publiclibrary.NetUtil;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.db.AssemblySql;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.img.SimpleImageDisplayer;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.JYCommonRequest;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessMemberRequest;
import com.ixradex.stampstore.request.packaging.BusinessOrderRequest;
import com.ixradex.stampstore.request.packaging.BusinessShoppingcCartRequest;
import com.ixradex.stampstore.spinner.CommonItem;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.ui.busi.BusinessDetailsActivity;
import com.ixradex.stampstore.ui.gxh.GxhCustomizationActivity;
import com.ixradex.stampstore.ui.order.OrderConfirmActivity;
import com.ixradex.stampstore.ui.user.ReceiptAddressListActivity;
import com.ixradex.stampstore.utils.mbutils.Constants;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
import com.ixradex.stampstore.utils.mbutils.StringUtils;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;
import com.ixradex.stampstore.view.LoadingDialog;
import com.ixradex.stampstore.view.MyListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initView registers this fragment as MainActivity's shopping-cart callback, so transaction
 * replies reach successCallBack and errorCallBack. errorCallBack also receives button choices for
 * the tip codes this class raises ("0045", "0064", "0073"). The fragment also listens to its own
 * root layout changes to notice the soft keyboard closing.
 */
@SuppressLint("NewApi")
public class ShoppingCartFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		MainActivity.ICallBack, View.OnLayoutChangeListener {
	/**
	 * Root view inflated in onCreateView. Every lookup in this class, including root_view
	 * visibility changes, searches inside it, so it must be set before findViewById, loadData or
	 * any reply handler runs.
	 */
	private View fragment_shoppingcart;
	ShoppingCartFragment mContext;
	/**
	 * Header text, replaced by the TITLE argument when the fragment has arguments.
	 */
	private String mTitle = "Default";
	public static final String TITLE = "title";
	private MyListView mXListView;
	private LinearLayout ll_you_like_layout;

	/**
	 * One map per merchandise, built by sameBusiMerge. Scalar keys are busiNo, merchID, merchName,
	 * merchPicID, isShow and SERVICENAME_BACKUP1. The list-valued keys shoppingCartID, normsType,
	 * normsName, buyPrice, buyNum and limitBuy are parallel: index i in each describes the same
	 * spec line. MyAdapter binds rows by position in this list.
	 */
	private List<LinkedHashMap<String, Object>> shoppingCarts = new ArrayList<LinkedHashMap<String, Object>>();
	private LinearLayout ll_merchname;
	private TextView tv_refresh;
	private TextView tv_all_busi;
	private LinearLayout ll_settlement;
	/**
	 * Selection state is kept as one of these two strings in view tags and tested with equals, so
	 * selection logic must set exactly these values.
	 */
	public static final String BOX_SELECT = "select";
	public static final String BOX_NORMAL = "noraml";

	private TextView tv_sum_price;
	private MyAdapter myAdapter;
	/**
	 * Dictionary rows loaded once in initView. sameBusiMerge matches their SERVICENAME against
	 * busiNo to get the group header text, so this must be loaded before the first cart reply is
	 * merged.
	 */
	private List<Map<String, String>> homepaseBusis = null;

	/**
	 * Message code handled by mHandler to show the loading popup and ask MainActivity to reload
	 * the cart.
	 */
	private int QUERY_SHOPPINGCARTCOUNT = 1;

	/**
	 * Arguments are read before inflation so findViewById can put mTitle into the header.
	 * findViewById must run before initView, because initView attaches the adapter to the list
	 * found there.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (getArguments() != null) {
			mTitle = getArguments().getString(TITLE);
		}

		fragment_shoppingcart = inflater.inflate(R.layout.fragment_shoppingcart, null);
		mContext = this;
		findViewById();
		initView();
		return fragment_shoppingcart;
	}

	/**
	 * Reloads only when the main pager is on page index 1, so starting the fragment behind another
	 * page sends no request.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (MainActivity.mainActivity.mBaseViewPager.getCurrentItem() == 1) {
			loadData();
		}
	}

	/**
	 * Caches views in fields and wires the checkout button and the all-merchandise box to onClick.
	 */
	@Override
	protected void findViewById() {
		TextView tvTitleTextView = (TextView) fragment_shoppingcart.findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(mTitle);
		ImageView ivBack = (ImageView) fragment_shoppingcart.findViewById(R.id.iv_public_left);
		ivBack.setVisibility(View.GONE);
		ivBack.setImageResource(R.drawable.icon_public_back);
		fragment_shoppingcart.findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		fragment_shoppingcart.findViewById(R.id.iv_public_right).setVisibility(View.GONE);

		ll_you_like_layout = (LinearLayout) fragment_shoppingcart.findViewById(R.id.ll_you_like_layout);
		ll_settlement = (LinearLayout) fragment_shoppingcart.findViewById(R.id.ll_settlement);
		mXListView = (MyListView) fragment_shoppingcart.findViewById(R.id.xlistview);
		ll_merchname = (LinearLayout) fragment_shoppingcart.findViewById(R.id.ll_merchname);
		tv_refresh = (TextView) fragment_shoppingcart.findViewById(R.id.tv_refresh);
		tv_all_busi = (TextView) fragment_shoppingcart.findViewById(R.id.tv_all_busi);
		tv_sum_price = (TextView) fragment_shoppingcart.findViewById(R.id.tv_sum_price);
		mXListView.setOnItemClickListener(this);
		fragment_shoppingcart.findViewById(R.id.tv_commint_order).setOnClickListener(this);
		tv_all_busi.setOnClickListener(this);
		// The all-merchandise box starts selected, matching the defaultAllSelectBusi(true) call
		// that follows every cart load.
		tv_all_busi.setTag(BOX_SELECT);
		// 返回按钮监听
		ivBack.setOnClickListener(this);
		// Threshold for onLayoutChange. A 1920-pixel screen gives 640, so the view must grow by
		// more than 640 pixels to count as the keyboard closing.
		keyHeight = BaseActivity.baseScreenHeight / 3;
	}

	/**
	 * Setting callBackShoppingCart on MainActivity is what routes replies here. The dictionary is
	 * fetched only when homepaseBusis is still null, so a view recreated later reuses the first
	 * load.
	 */
	@Override
	protected void initView() {
		MainActivity.mainActivity.callBackShoppingCart = this;
		myAdapter = new MyAdapter();
		mXListView.setAdapter(myAdapter);
		mXListView.setOnItemClickListener(this);
		
		if(homepaseBusis == null)
			homepaseBusis = DataDictionaryUtil.queryPM_ARRAYSERVICE(getActivity(), "HOMEPASEBUSI");
	}

	/**
	 * All taps are ignored while TranStampCall reports a transaction running, so a second request
	 * cannot start on top of the first.
	 */
	@Override
	public void onClick(View v) {
		if (!TranStampCall.isRunning()) {
			switch (v.getId()) {
			// Counts selected spec boxes across the list's current child views. The count comes
			// from view tags, not from shoppingCarts.
			case R.id.tv_commint_order:
				int count = 0;
				int childCount = mXListView.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View view = mXListView.getChildAt(i);
					MyAdapter.ViewHolder viewHolder = (MyAdapter.ViewHolder) view.getTag();
					LinearLayout ll_parentNormsType = viewHolder.ll_parentNormsType;
					int itemChildCount = ll_parentNormsType.getChildCount();
					ImageView ivBox = (ImageView) view.findViewById(R.id.iv_box);

					for (int j = 0; j < itemChildCount; j++) {
						View childView = ll_parentNormsType.getChildAt(j);
						View ll_parentNormsNumber = childView.findViewById(R.id.ll_parentNormsNumber);
						ImageView iv_selectBox = (ImageView) ll_parentNormsNumber.findViewById(R.id.iv_selectBox);
						@SuppressWarnings("unchecked")
						HashMap<String, Object> tag = (HashMap<String, Object>) ll_parentNormsNumber.getTag();
						if (iv_selectBox.getTag().equals(BOX_SELECT)) {
							count++;
						}
					}
				}

				// With at least one selected spec, checkout continues through requestJY0064.
				// Otherwise tip "0019" is shown and nothing is sent.
				if (count > 0) {
					requestJY0064();
				} else {
					ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0019", "05");
					ErrorMsgChangeShow.showToastUniteTip(getActivity(), mErrorMsg, "", "0019");
				}

				break;
			// Flips the all-merchandise tag: select becomes normal and clears every row, anything
			// else becomes select and selects every row. defaultAllSelectBusi then pushes the
			// state into the rows and recomputes the total.
			case R.id.tv_all_busi:
				String selectStatus = tv_all_busi.getTag().toString().trim();
				boolean isAllSelect = false;
				int drawable = 0;
				if (BOX_SELECT.equals(selectStatus)) {
					isAllSelect = false;
					tv_all_busi.setTag(BOX_NORMAL);
					drawable = R.drawable.icon_receipt_box_normal;
				} else {
					isAllSelect = true;
					tv_all_busi.setTag(BOX_SELECT);
					drawable = R.drawable.icon_receipt_box_select;
				}
				Drawable drawableLeft = getResources().getDrawable(drawable);
				tv_all_busi.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);

				myAdapter.defaultAllSelectBusi(isAllSelect);

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Renders shoppingCarts. For each spec it inflates two views: a price line in
	 * ll_parentNormsPrice and a box-and-quantity line in ll_parentNormsType. The listeners below
	 * turn taps into tag changes, total updates or JY0034 requests.
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * Merchandise boxes, added when a row is created or selected and removed when deselected.
		 */
		private ArrayList<ImageView> ivBoxs = new ArrayList<ImageView>();

		@Override
		public int getCount() {
			return shoppingCarts.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return shoppingCarts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the view-holder pattern: a new row inflates shoppingcart_item and stores its
		 * ViewHolder in the row tag, and a recycled row reuses it. Both spec containers are
		 * emptied and rebuilt on every bind, so spec boxes come back as fresh views tagged
		 * BOX_SELECT.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final HashMap<String, Object> item = getItem(position);
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.shoppingcart_item, null);

				viewHolder.ll_busiName = (LinearLayout) convertView.findViewById(R.id.ll_busiName);
				viewHolder.tv_busiName = (TextView) convertView.findViewById(R.id.tv_busiName);

				viewHolder.iv_box = (ImageView) convertView.findViewById(R.id.iv_box);
				viewHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);

				viewHolder.iv_content = (ImageView) convertView.findViewById(R.id.iv_content);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

				viewHolder.ll_parentNormsType = (LinearLayout) convertView.findViewById(R.id.ll_parentNormsType);
				viewHolder.ll_parentNormsPrice = (LinearLayout) convertView.findViewById(R.id.ll_parentNormsPrice);

				// Set only when the row view is first created. DelOnClickListener works from the
				// bound position, not from this tag.
				viewHolder.iv_del.setTag(item);

				convertView.setTag(viewHolder);

				// The contains check keeps a single entry for a given box when rows are created.
				if (!ivBoxs.contains(viewHolder.iv_box)) {
					ivBoxs.add(viewHolder.iv_box);
				}
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The group header is hidden unless isShow is "0", which sameBusiMerge sets only on
			// the first item of each busiNo group.
			viewHolder.ll_busiName.setVisibility(View.INVISIBLE);
			if (item != null) {
				viewHolder.tv_title.setTag(item);

				// website,description,busiNo,merchID,merchPicID,merchName,shoppingCartID
				// normsType,normsName,buyPrice,buyNum,limitBuy
				item.get("busiNo").toString();
				// toString on these values throws NullPointerException if the key is absent, so
				// every item needs all the keys sameBusiMerge writes.
				String isShow = item.get("isShow").toString();
				String SERVICENAME_BACKUP1 = item.get("SERVICENAME_BACKUP1").toString();
				if(isShow.equals("0")){
					viewHolder.ll_busiName.setVisibility(View.VISIBLE);
					viewHolder.tv_busiName.setText(SERVICENAME_BACKUP1);
				}
				item.get("merchID").toString();
				String merchPicID = item.get("merchPicID").toString();
				String merchName = item.get("merchName").toString();
				// The spec lists are parallel. Both loops below run to normsTypes.size(), so every
				// other list must be at least that long.
				ArrayList<String> shoppingCartIDs = (ArrayList<String>) item.get("shoppingCartID");
				ArrayList<String> normsTypes = (ArrayList<String>) item.get("normsType");
				ArrayList<String> normsNames = (ArrayList<String>) item.get("normsName");
				ArrayList<String> buyPrices = (ArrayList<String>) item.get("buyPrice");
				ArrayList<String> buyNums = (ArrayList<String>) item.get("buyNum");
				ArrayList<String> limitBuys = (ArrayList<String>) item.get("limitBuy");
				viewHolder.ll_parentNormsPrice.removeAllViews();
				// One price line per spec. The title is the spec name plus a fixed suffix, and the
				// value is formatted by StringUtils.appendContent.
				for (int i = 0; i < normsTypes.size(); i++) {
					View item_norms_price = getActivity().getLayoutInflater().inflate(R.layout.item_norms_price, null);
					LinearLayout layout = (LinearLayout) item_norms_price.findViewById(R.id.ll_normsPrice);

					TextView tv_normsPriceTitle = (TextView) item_norms_price.findViewById(R.id.tv_normsPriceTitle);
					TextView tv_normsPrice = (TextView) item_norms_price.findViewById(R.id.tv_normsPrice);
					
					String normsName = normsNames.get(i);
					String normsPrice = StringUtils.appendContent( buyPrices.get(i));
					
					tv_normsPriceTitle.setText(normsName+"价格");
					tv_normsPrice.setText(normsPrice);
					viewHolder.ll_parentNormsPrice.addView(item_norms_price);
				}
				// One selectable quantity line per spec. The data each later step needs is stored
				// in view tags on this line.
				viewHolder.ll_parentNormsType.removeAllViews();
				for (int i = 0; i < normsTypes.size(); i++) {
					View item_normstype = getActivity().getLayoutInflater().inflate(R.layout.item_normstype, null);
					// Its tag holds the whole row map. requestJY0064 and jumpTargetClass read
					// busiNo, merchID and merchName from it for each selected spec.
					LinearLayout ll_parentNormsNumber = (LinearLayout) item_normstype
							.findViewById(R.id.ll_parentNormsNumber);
					// set tag
					ll_parentNormsNumber.setTag(item);

					ImageView iv_selectBox = (ImageView) item_normstype.findViewById(R.id.iv_selectBox);

					TextView tv_normsName = (TextView) item_normstype.findViewById(R.id.tv_normsName);

					ImageView iv_sub_count = (ImageView) item_normstype.findViewById(R.id.iv_sub_count);

					final EditText tv_number = (EditText) item_normstype.findViewById(R.id.tv_number);
					
					ImageView iv_add_count = (ImageView) item_normstype.findViewById(R.id.iv_add_count);

					final TextView tv_max_number = (TextView) item_normstype.findViewById(R.id.tv_max_number);

					// default
					if (iv_selectBox.getTag() == null) {
						// Freshly inflated boxes have no tag, so every spec starts selected on
						// each bind.
						iv_selectBox.setTag(BOX_SELECT);
					}

					// Index i ties the cart id, type, name, quantity, price and limit to the same
					// spec.
					final String normsType = normsTypes.get(i);
					final String shoppingCartID = shoppingCartIDs.get(i);
					String normsName = normsNames.get(i);
					String buyNum = buyNums.get(i);
					StringUtils.appendContent(buyPrices.get(i));
					final String limitNum = limitBuys.get(i);
					// Both limit and quantity are parsed as int. A non-numeric string throws
					// NumberFormatException while the row binds.
					final int limitNumInt = Integer.parseInt(limitNum);
					// Every '*' in the layout's text for this field is replaced by the limit
					// value.
					String limitNumText = tv_max_number.getText().toString().replaceAll("\\*", limitNum);
					int buyNumInt = Integer.parseInt(buyNum);

					tv_normsName.setText(normsName);

					tv_number.setText(buyNum);
					// Puts the cursor after the last digit of the quantity.
					tv_number.setSelection(String.valueOf(buyNumInt).length());
					
					tv_max_number.setText(limitNumText);

					// These tags are the per-spec data read later. The type goes to JY0034 and the
					// order bundle, the unit price to the total and the order bundle, the limit to
					// modifyBuyNumber, and the cart id to the order bundle.
					tv_normsName.setTag(normsType);
					tv_number.setTag(buyPrices.get(i));
					tv_max_number.setTag(limitNum);
					iv_sub_count.setTag(shoppingCartID);

					// button default state
					if (limitNumInt == 1) {
						iv_add_count.setImageResource(R.drawable.icon_add_normal);
						iv_add_count.setEnabled(false);
					} else {
						iv_add_count.setImageResource(R.drawable.icon_add_select);
						iv_add_count.setEnabled(true);
					}
					iv_sub_count.setImageResource(R.drawable.icon_sub_normal);
					iv_sub_count.setEnabled(false);

					updateClickStatus(iv_add_count, iv_sub_count,limitNumInt,buyNumInt);
					// The spec index, read back by NormsOnClickListener as mItemChildPosition.
					item_normstype.setTag(i);
					// One listener serves the box and both buttons of this spec and branches on
					// the tapped view's id.
					NormsOnClickListener normsOnClickListener = new NormsOnClickListener(viewHolder,item,i,item_normstype);
					iv_selectBox.setOnClickListener(normsOnClickListener);
					iv_sub_count.setOnClickListener(normsOnClickListener);
					iv_add_count.setOnClickListener(normsOnClickListener);

					// Records the field text, row map and spec type on every focus change, gained
					// or lost; the text watcher keeps the text current while the field has focus.
					// onLayoutChange sends these once the keyboard closes.
					tv_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				        @Override
				        public void onFocusChange(View v, boolean hasFocus) {
				        		EditText tv_number = (EditText) v;
								curtNumber = tv_number.getText().toString();
								curtItem = item;
								mCurtNormsType = (String) tv_normsName.getTag();
				        }
				    });
					
					// Clamps typed quantities to the limit and rewrites the text as a plain
					// integer. With limit 5, typing 8 shows 5 with + off and - on; "03" becomes
					// "3"; an empty field becomes "0". Digits beyond int range make parseInt
					// throw.
					tv_number.addTextChangedListener(new TextWatcher() {
						boolean flag = false;

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							String number = s.toString();
							if (s != null && s.toString().length() > 0 && !flag) {
								int numberInt = Integer.parseInt(number);
								if (numberInt > limitNumInt) {
									number = limitNum;
									iv_add_count.setImageResource(R.drawable.icon_add_normal);
									iv_add_count.setEnabled(false);
									
									iv_sub_count.setImageResource(R.drawable.icon_sub_select);
									iv_sub_count.setEnabled(true);
								} else {
									iv_add_count.setImageResource(R.drawable.icon_add_select);
									iv_add_count.setEnabled(true);
									iv_sub_count.setImageResource(R.drawable.icon_sub_select);
									iv_sub_count.setEnabled(true);
									// Within the limit, + turns off at the limit and - turns off
									// at 1 or below, including 0.
									if(numberInt >= limitNumInt){
										iv_add_count.setImageResource(R.drawable.icon_add_normal);
										iv_add_count.setEnabled(false);
									}
									if(numberInt <=1){
										iv_sub_count.setImageResource(R.drawable.icon_sub_normal);
										iv_sub_count.setEnabled(false);
									}
								}
								flag = true;
								// This setText fires onTextChanged again while flag is true, so
								// that nested call skips both branches. flag is cleared at the end
								// of every call.
								tv_number.setText(String.valueOf(Integer.parseInt(number)));
								tv_number.setSelection(String.valueOf(Integer.parseInt(number)).length());
							} else {
								// An emptied field shows "0". onLayoutChange turns "0" into "1"
								// before sending it.
								if (!flag) {
									number = "0";
									tv_number.setText(String.valueOf(number));
									tv_number.setSelection(String.valueOf(number).length());
									flag = true;
								}
							}
							flag = false;
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// A quantity typed into the focused field is what onLayoutChange sends.
							if (tv_number.hasFocus()) {
								curtNumber = s.toString();
							}
						}
					});
					viewHolder.ll_parentNormsType.addView(item_normstype);
				}
				viewHolder.tv_title.setText(merchName);

				// merchPicID is passed as both the first and the second argument.
				SimpleImageDisplayer.displayerImage(merchPicID, merchPicID, viewHolder.iv_content);

				// These listeners capture the bound position and look up shoppingCarts with it
				// when tapped.
				DetailsOnClickListener detailsOnClickListener = new DetailsOnClickListener(viewHolder,position);
				viewHolder.iv_content.setOnClickListener(detailsOnClickListener);
				
				SelectOnClickListener selectOnClickListener = new SelectOnClickListener(viewHolder,position);
				DelOnClickListener delOnClickListener = new DelOnClickListener(viewHolder,position);
				viewHolder.iv_box.setOnClickListener(selectOnClickListener);
				viewHolder.iv_del.setOnClickListener(delOnClickListener);
			}
			return convertView;
		}

		/**
		 * Sets the + and - buttons. The buyNum checks run last and override the limit check: - is
		 * disabled only at 1, and + only when buyNum equals limitBuy. Example with limitBuy 5: at
		 * 1 only + works, at 3 both work, at 5 only - works. With limitBuy 1 and buyNum 1 both are
		 * disabled.
		 */
		public void updateClickStatus(ImageView iv_add_count,ImageView iv_sub_count,int limitNumInt,int buyNumInt) {
			if (limitNumInt == 1) {
				iv_add_count.setImageResource(R.drawable.icon_add_normal);
				iv_add_count.setEnabled(false);
				
				iv_sub_count.setImageResource(R.drawable.icon_sub_normal);
				iv_sub_count.setEnabled(false);
			} else {
				iv_add_count.setImageResource(R.drawable.icon_add_select);
				iv_add_count.setEnabled(true);
				
				iv_sub_count.setImageResource(R.drawable.icon_sub_select);
				iv_sub_count.setEnabled(true);
			}
			//sub -- number
			if(buyNumInt == 1){
				iv_sub_count.setImageResource(R.drawable.icon_sub_normal);
				iv_sub_count.setEnabled(false);
			}else{
				iv_sub_count.setImageResource(R.drawable.icon_sub_select);
				iv_sub_count.setEnabled(true);
			}
			//add -- + 
			if(buyNumInt == limitNumInt){
				iv_add_count.setImageResource(R.drawable.icon_add_normal);
				iv_add_count.setEnabled(false);
			}else {
				iv_add_count.setImageResource(R.drawable.icon_add_select);
				iv_add_count.setEnabled(true);
			}
		}

		/**
		 * Views of one row, stored as the row view's tag. Fragment-level loops cast each list
		 * child's tag to this type, so every child of mXListView must be a row bound here.
		 */
		class ViewHolder {
			LinearLayout ll_busiName;
			TextView tv_busiName;
			ImageView iv_box;
			ImageView iv_del;
			ImageView iv_content;
			TextView tv_title;
			LinearLayout ll_parentNormsType;
			LinearLayout ll_parentNormsPrice;
		}

		/**
		 * The constructor's position argument is the spec index, and ll_parentNormsNumber actually
		 * holds the whole inflated spec line, whose tag is that index. The constructor also writes
		 * mItemChildPosition each time a listener is created.
		 */
		class NormsOnClickListener implements View.OnClickListener {
			ViewHolder viewHolder;
			View ll_parentNormsNumber;
			HashMap<String, Object> item;
			
			public NormsOnClickListener(ViewHolder viewHolder, HashMap<String, Object> item,int position,View ll_parentNormsNumber) {
				this.viewHolder = viewHolder;
				this.ll_parentNormsNumber = ll_parentNormsNumber;
				this.item = item;
				mItemChildPosition = position;	
			}

			@Override
			public void onClick(View v) {
				if (!TranStampCall.isRunning()) {
					// mItemPosition is the row's index in shoppingCarts, found by map equality.
					// errorCallBack uses it to find the row view after a JY0034 failure.
					mItemPosition =shoppingCarts.indexOf(item);
					mItemChildPosition = (Integer)ll_parentNormsNumber.getTag();
					ImageView iv_selectBox = (ImageView) ll_parentNormsNumber.findViewById(R.id.iv_selectBox);
					TextView tv_number = (TextView) ll_parentNormsNumber.findViewById(R.id.tv_number);
					TextView tv_normsName = (TextView) ll_parentNormsNumber.findViewById(R.id.tv_normsName);
					switch (v.getId()) {
					// Toggles this spec, then recounts the row's spec boxes. The merchandise box
					// is selected only when all are selected: with 3 specs and 2 selected it shows
					// normal, and with all 3 it shows selected. The total is recomputed
					// afterwards.
					case  R.id.iv_selectBox:
						if (iv_selectBox.getTag().equals(BOX_SELECT)) {
							iv_selectBox.setImageResource(R.drawable.icon_receipt_box_normal);
							iv_selectBox.setTag(BOX_NORMAL);
						} else {
							iv_selectBox.setImageResource(R.drawable.icon_receipt_box_select);
							iv_selectBox.setTag(BOX_SELECT);
						}
						LinearLayout ll_parentNormsType = viewHolder.ll_parentNormsType;
						int itemChildCount = ll_parentNormsType.getChildCount();
						int count = 0;
						for (int j = 0; j < itemChildCount; j++) {
							View childView = ll_parentNormsType.getChildAt(j);
							View ll_parentNormsNumber = childView.findViewById(R.id.ll_parentNormsNumber);
							ImageView iv_selectBox2 = (ImageView) ll_parentNormsNumber.findViewById(R.id.iv_selectBox);
							if (iv_selectBox2.getTag().equals(BOX_SELECT)) {
								count++;
							}
						}
						if (count == itemChildCount) {
							viewHolder.iv_box.setImageResource(R.drawable.icon_shoppingcart_select);
							viewHolder.iv_box.setTag(BOX_SELECT);
							ivBoxs.add(viewHolder.iv_box);
						} else {
							viewHolder.iv_box.setImageResource(R.drawable.icon_shoppingcart_normal);
							viewHolder.iv_box.setTag(BOX_NORMAL);
							ivBoxs.remove(viewHolder.iv_box);
						}
						updateBusiSumPrice();
						break;
					// The - and + buttons act only on selected specs. They compute the new count
					// and send it with JY0034 without touching the field, and the display changes
					// when the reply rebuilds the list. mCurtNormsType must be set first, because
					// checkJY0034 picks the cart id by it.
					case R.id.iv_sub_count:
						if (!iv_selectBox.getTag().equals(BOX_NORMAL)) {
							int curtNormsNumber = Integer.parseInt(tv_number.getText().toString().trim());
							curtNormsNumber--;
							mCurtNormsType = (String) tv_normsName.getTag();
							
							checkJY0034(item, String.valueOf(curtNormsNumber));
						}

						break;
					case R.id.iv_add_count:
						if (!iv_selectBox.getTag().equals(BOX_NORMAL)) {
							int curtNormsNumber = Integer.parseInt(tv_number.getText().toString().trim());
							curtNormsNumber++;
							mCurtNormsType = (String) tv_normsName.getTag();
							
							checkJY0034(item, String.valueOf(curtNormsNumber));
						}

						break;
					default:

						break;
					}
				}
			}
		}
		
		/**
		 * Toggles the merchandise box and copies the new state to every spec box in the row. While
		 * iv_box has no tag yet (defaultAllSelectBusi or a spec toggle sets one), a tap only
		 * recomputes the total.
		 */
		class SelectOnClickListener implements View.OnClickListener{

			ViewHolder viewHolder;
			int position;
			
			public SelectOnClickListener(ViewHolder viewHolder, int position) {
				super();
				this.viewHolder = viewHolder;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if (!TranStampCall.isRunning()) {
					if(viewHolder.iv_box.getTag() !=null){
						if (viewHolder.iv_box.getTag().equals(BOX_SELECT)) {
							viewHolder.iv_box.setTag(BOX_NORMAL);
							ivBoxs.remove(viewHolder.iv_box);
							viewHolder.iv_box.setImageResource(R.drawable.icon_shoppingcart_normal);
							LinearLayout ll_parentNormsType = viewHolder.ll_parentNormsType;
							int itemChildCount = ll_parentNormsType.getChildCount();

							for (int j = 0; j < itemChildCount; j++) {
								View childView = ll_parentNormsType.getChildAt(j);
								View ll_parentNormsNumber = childView.findViewById(R.id.ll_parentNormsNumber);
								ImageView iv_selectBox = (ImageView) ll_parentNormsNumber.findViewById(R.id.iv_selectBox);
								iv_selectBox.setImageResource(R.drawable.icon_receipt_box_normal);
								iv_selectBox.setTag(BOX_NORMAL);
							}

						} else {
							viewHolder.iv_box.setTag(BOX_SELECT);
							ivBoxs.add(viewHolder.iv_box);
							viewHolder.iv_box.setImageResource(R.drawable.icon_shoppingcart_select);
							LinearLayout ll_parentNormsType = viewHolder.ll_parentNormsType;
							int itemChildCount = ll_parentNormsType.getChildCount();
							for (int j = 0; j < itemChildCount; j++) {
								View childView = ll_parentNormsType.getChildAt(j);
								View ll_parentNormsNumber = childView.findViewById(R.id.ll_parentNormsNumber);
								ImageView iv_selectBox = (ImageView) ll_parentNormsNumber.findViewById(R.id.iv_selectBox);
								iv_selectBox.setImageResource(R.drawable.icon_receipt_box_select);
								iv_selectBox.setTag(BOX_SELECT);
							}
						}

					}
					updateBusiSumPrice();
				}
			}
			
		}
		
		/**
		 * Records the row map for deletion, sets isDeling and raises confirm tip "0045". The
		 * answer comes back to errorCallBack as clickType "1" (delete) or "2" (cancel). The size
		 * check skips positions past the end of a list that was rebuilt after binding.
		 */
		class DelOnClickListener implements View.OnClickListener{
			ViewHolder viewHolder;
			int position;
			
			public DelOnClickListener(ViewHolder viewHolder, int position) {
				super();
				this.viewHolder = viewHolder;
				this.position = position;
			}
			

			@Override
			public void onClick(View v) {
				if (!TranStampCall.isRunning()) {
					if(shoppingCarts.size()>position){
						selectDeleteitem = shoppingCarts.get(position);
						isDeling=true;
						ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0045", "05");
						ErrorMsgChangeShow.showToastUniteTip(getActivity(), mErrorMsg, "", getString(R.string.dialog_confirm_name), getString(R.string.dialog_cancel_name),
								"0045");
					}
				}
			}
		}

		/**
		 * Opens the merchandise page for the row, or the customization page for its busiNo, with
		 * the row's total quantity and price. Prices 1.20 and 0.80 with quantities 3 and 2 give
		 * merchNum 5 and merchPrice 5.20, after float arithmetic rounded half-up to two places.
		 */
		class DetailsOnClickListener implements View.OnClickListener{
			ViewHolder viewHolder;
			int position;
			
			public DetailsOnClickListener(ViewHolder viewHolder, int position) {
				super();
				this.viewHolder = viewHolder;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if (!TranStampCall.isRunning()) {
					if(shoppingCarts.size()>position){
						LinkedHashMap<String, Object> shoppingCart = shoppingCarts.get(position);
						Bundle pBundle = new Bundle();
						String busiNo = (String) shoppingCart.get("busiNo");
						String merchID = (String) shoppingCart.get("merchID");
						Class targetClass = BusinessDetailsActivity.class;
						// busiNo 71 opens the customization page
						if(busiNo.equals("71")){
							pBundle.putString("mainFlag", String.valueOf(""));
							pBundle.putString("JumpFlag", String.valueOf(1));
							targetClass = GxhCustomizationActivity.class;
						}
						pBundle.putString("busiNo", busiNo);
						pBundle.putString("merchID", merchID);

						float sumPrice = 0;
						ArrayList<String> buyPriceLists = (ArrayList<String>) shoppingCart.get("buyPrice");
						ArrayList<String> buyNums = (ArrayList<String>) shoppingCart.get("buyNum");
						float buyPrice = 0;
						int merchNum = 0;
						// Sums quantity and price times quantity over the row's parallel lists.
						for (int i = 0; i < buyPriceLists.size(); i++) {
							int buyNum = Integer.parseInt(buyNums.get(i));
							Float price = Float.parseFloat(buyPriceLists.get(i));
							buyPrice += price * buyNum;
							merchNum += buyNum;
						}
						pBundle.putInt("merchNum", merchNum);
						sumPrice = sumPrice + buyPrice + 0;
						// The float sum is rounded half-up to two decimals through BigDecimal and
						// converted back to float.
						BigDecimal b = new BigDecimal(sumPrice);
						sumPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						pBundle.putFloat("merchPrice", sumPrice);
						OpenActivity.openActivityForResult(getActivity(), targetClass, 36864, pBundle);
					}
				}
			}
		}
		
		/**
		 * 
		 *  desc: 全部选中
		 *  param: 是否全选，true：全选；false：全不选
		 *  return: void
		 */
		public void defaultAllSelectBusi(boolean isAllSelect) {
			// Works on the list's current child views, setting both the merchandise tag and every
			// spec tag of each row, then recomputes the total once at the end.
			for (int i = 0; i < mXListView.getChildCount(); i++) {
				ViewHolder viewHolder = (ViewHolder) mXListView.getChildAt(i).getTag();
				if (isAllSelect) {
					viewHolder.iv_box.setTag(BOX_SELECT);
					viewHolder.iv_box.setImageResource(R.drawable.icon_shoppingcart_select);
					ivBoxs.add(viewHolder.iv_box);
					LinearLayout ll_parentNormsType = viewHolder.ll_parentNormsType;
					int itemChildCount = ll_parentNormsType.getChildCount();

					for (int j = 0; j < itemChildCount; j++) {
						View childView = ll_parentNormsType.getChildAt(j);
						View ll_parentNormsNumber = childView.findViewById(R.id.ll_parentNormsNumber);
						ImageView iv_selectBox = (ImageView) ll_parentNormsNumber.findViewById(R.id.iv_selectBox);
						iv_selectBox.setImageResource(R.drawable.icon_receipt_box_select);
						iv_selectBox.setTag(BOX_SELECT);
					}

				} else {
					viewHolder.iv_box.setTag(BOX_NORMAL);
					viewHolder.iv_box.setImageResource(R.drawable.icon_shoppingcart_normal);
					ivBoxs.remove(viewHolder.iv_box);
					LinearLayout ll_parentNormsType = viewHolder.ll_parentNormsType;
					int itemChildCount = ll_parentNormsType.getChildCount();

					for (int j = 0; j < itemChildCount; j++) {
						View childView = ll_parentNormsType.getChildAt(j);
						View ll_parentNormsNumber = childView.findViewById(R.id.ll_parentNormsNumber);
						ImageView iv_selectBox = (ImageView) ll_parentNormsNumber.findViewById(R.id.iv_selectBox);
						iv_selectBox.setImageResource(R.drawable.icon_receipt_box_normal);
						iv_selectBox.setTag(BOX_NORMAL);
					}
				}
			}
			updateBusiSumPrice();
		}
		
		/**
		 * The first pass ticks the all-merchandise box only when every visible row's box is
		 * selected; zero rows also counts as all selected. The second pass sums unit price (from
		 * the tv_number tag) times shown quantity for selected specs: 2.50 × 2 plus 1.20 × 1 gives
		 * 6.20, rounded half-up to two places and formatted by priceContent.
		 */
		private void updateBusiSumPrice() {
			float sumPrice = 0;
			int childCount = mXListView.getChildCount();
			int sumCount = 0;
			for (int i = 0; i < mXListView.getChildCount(); i++) {
				ViewHolder vh = (ViewHolder) mXListView.getChildAt(i).getTag();
				if (vh.iv_box.getTag().equals(BOX_SELECT)) {
					sumCount++;
				}
			}
			int drawable = 0;
			if (sumCount == childCount) {
				tv_all_busi.setTag(BOX_SELECT);
				drawable = R.drawable.icon_receipt_box_select;
			} else {
				tv_all_busi.setTag(BOX_NORMAL);
				drawable = R.drawable.icon_receipt_box_normal;
			}
			Drawable drawableLeft = getResources().getDrawable(drawable);
			tv_all_busi.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
			for (int i = 0; i < childCount; i++) {
				View view = mXListView.getChildAt(i);
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				LinearLayout ll_parentNormsType = viewHolder.ll_parentNormsType;
				int itemChildCount = ll_parentNormsType.getChildCount();
				ImageView ivBox = (ImageView) view.findViewById(R.id.iv_box);

				for (int j = 0; j < itemChildCount; j++) {
					View childView = ll_parentNormsType.getChildAt(j);
					View ll_parentNormsNumber = childView.findViewById(R.id.ll_parentNormsNumber);
					ImageView iv_selectBox = (ImageView) ll_parentNormsNumber.findViewById(R.id.iv_selectBox);
					TextView tv_number = (TextView) ll_parentNormsNumber.findViewById(R.id.tv_number);
					TextView tv_normsName = (TextView) ll_parentNormsNumber.findViewById(R.id.tv_normsName);
					ImageView iv_sub_count = (ImageView) ll_parentNormsNumber.findViewById(R.id.iv_sub_count);
					@SuppressWarnings("unchecked")
					HashMap<String, Object> tag = (HashMap<String, Object>) ll_parentNormsNumber.getTag();
					if (iv_selectBox.getTag().equals(BOX_SELECT)) {
						int buyNum = Integer.parseInt(tv_number.getText().toString().trim());
						sumPrice += Float.valueOf(Float.parseFloat((String) tv_number.getTag())) * buyNum;
					}
				}
			}
			BigDecimal b = new BigDecimal(sumPrice);
			sumPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			final String priceSum = StringUtils.priceContent(String.valueOf(sumPrice));
			
			// The text is set through runOnUiThread, so the total view is only touched on the main
			// thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_sum_price.setText(priceSum);
				}
			});

		}

		/**
		 * Finds the cart id whose spec type equals mCurtNormsType; the last match wins, and no
		 * match leaves an empty id. Sends JY0034 with the customer number, busiNo, merchID, type
		 * and new quantity. No handler is attached, and the reply is handled in successCallBack.
		 */
		private void checkJY0034(HashMap<String, Object> item, String buyNum) {
			// cstmNo busiNo merchID lists:normstype
			String cstmNo = StampApplication.appCstmMsg.cstmNo;
			String busiNo = item.get("busiNo").toString();
			String merchID = item.get("merchID").toString();
			ArrayList<String> shoppingCartIDLists = (ArrayList<String>) item.get("shoppingCartID");
			
			ArrayList<String> normsTypes = (ArrayList<String>) item.get("normsType");
			String shoppingCartID = "";
			for (int i = 0; i < normsTypes.size(); i++) {
				String nt =normsTypes.get(i);
				if(nt.equals(mCurtNormsType)){
					shoppingCartID = shoppingCartIDLists.get(i);
				}
			}
			
			LinkedHashMap<String, Object> body = BusinessShoppingcCartRequest.requestJY0034(shoppingCartID, busiNo, merchID, mCurtNormsType, cstmNo, buyNum);

			RequestParameter rp = new RequestParameter();
			rp.mapBody = body;
			rp.mContext = getActivity();
			rp.strFormName = TranNumber.JY0034;
			TranStampCall.callMsgReturn(rp, false);
		}

		/**
		 * Resets one spec line's buttons and text to buyNum, using the field's current text when
		 * buyNum is null or empty, then recomputes the total. The limit comes from the
		 * tv_max_number tag. Setting the text runs the field's TextWatcher, which clamps again.
		 */
		public void modifyBuyNumber(View childView, String buyNum) {
			ImageView iv_sub_count = (ImageView) childView.findViewById(R.id.iv_sub_count);
			TextView tv_number = (TextView) childView.findViewById(R.id.tv_number);
			ImageView iv_add_count = (ImageView) childView.findViewById(R.id.iv_add_count);
			TextView tv_max_number = (TextView) childView.findViewById(R.id.tv_max_number);
			int limitNumInt = Integer.parseInt(tv_max_number.getTag().toString().trim());
			
			if(TextUtils.isEmpty(buyNum))
				buyNum = tv_number.getText().toString();
			
			updateClickStatus(iv_add_count, iv_sub_count,limitNumInt,Integer.parseInt(buyNum));
			
			tv_number.setText(buyNum);
			updateBusiSumPrice();
		}
	}

	/**
	 * When any cart record allows posting, the default address is fetched first and the JY0011
	 * reply continues the jump. Otherwise order confirmation opens with no address.
	 */
	public void goBbalanceAccounts() {
		if (isCanPost) {
			defaultAddressQuery();
		} else {
			jumpTargetClass(OrderConfirmActivity.class, null);
		}
	}

	/**
	 * Static, so its value is shared by all instances. It is set when a delete is requested and
	 * cleared by the JY0035 reply, a JY0035 failure or a cancelled confirm.
	 */
	public static boolean isDeling = false;
	private int mItemChildPosition;

	/**
	 * Adds busiNo and merchID once per selected spec, so a merchandise with two selected specs
	 * appears twice, and it also tracks distinct merchIDs. Selecting A1, A2 and B1 gives lists of
	 * 3 and 2 distinct IDs, so JY0064 is sent with count "3". With one distinct merchandise,
	 * mergeFlag is set to "1" and checkout goes on directly.
	 */
	private void requestJY0064() {
		ArrayList<String> distinctMerchIDList = new ArrayList<String>();
		ArrayList<String> busiNoLists = new ArrayList<String>();
		ArrayList<String> merchIDLists = new ArrayList<String>();

		int childCount = mXListView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = mXListView.getChildAt(i);
			MyAdapter.ViewHolder viewHolder = (MyAdapter.ViewHolder) view.getTag();
			LinearLayout ll_parentNormsType = viewHolder.ll_parentNormsType;
			int itemChildCount = ll_parentNormsType.getChildCount();
			ImageView ivBox = (ImageView) view.findViewById(R.id.iv_box);

			for (int j = 0; j < itemChildCount; j++) {
				View childView = ll_parentNormsType.getChildAt(j);
				View ll_parentNormsNumber = childView.findViewById(R.id.ll_parentNormsNumber);
				ImageView iv_selectBox = (ImageView) ll_parentNormsNumber.findViewById(R.id.iv_selectBox);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) ll_parentNormsNumber.getTag();
				if (iv_selectBox.getTag().equals(BOX_SELECT)) {
					String busiNo = item.get("busiNo").toString();
					String merchID = item.get("merchID").toString();
					busiNoLists.add(busiNo);
					merchIDLists.add(merchID);
					if (!distinctMerchIDList.contains(merchID)) {
						distinctMerchIDList.add(merchID);
					}
				}
			}
		}
		
		if (distinctMerchIDList.size() > 1) {
			// StampApplication.isRunning is set false just before JY0064 is sent.
			StampApplication.isRunning = false;
			LinkedHashMap<String, Object> body = BusinessOrderRequest.requestJY0064(StampApplication.appCstmMsg.cstmNo, String.valueOf(busiNoLists.size()), busiNoLists, merchIDLists);

			RequestParameter rp = new RequestParameter();
			rp.mHandler = mHandler;
			rp.mapBody = body;
			rp.mContext = getActivity();
			rp.strFormName = TranNumber.JY0064;
			TranStampCall.callMsgReturn(rp, false);
		} else {
			mMergeFlag = String.valueOf(1);
			goBbalanceAccounts();
		}
	}

	/**
	 * Sends JY0011 for the customer with the fixed arguments shown. The successCallBack JY0011
	 * branch picks the default address and continues to jumpTargetClass.
	 */
	private void defaultAddressQuery() {
		String recordNum = String.valueOf(1);
		String requireDefault = String.valueOf(1);
		LinkedHashMap<String, Object> body = BusinessMemberRequest.requestJY0011(StampApplication.appCstmMsg.cstmNo, recordNum,requireDefault,String.valueOf(10));
		RequestParameter rp = new RequestParameter();
		rp.mHandler = mHandler;
		rp.mapBody = body;
		rp.mContext = getActivity();
		rp.strFormName = TranNumber.JY0011;
		TranStampCall.callMsgReturn(rp, false);
	}

	/**
	 * Builds seven parallel lists, one entry per selected spec, from the view tags and the current
	 * field text, so a typed but unsent quantity is what gets passed on. The merge, tip, posting
	 * and verification flags are added to the same bundle.
	 */
	private void jumpTargetClass(Class targetClass,HashMap<String, Object> itemDefaultAddress) {
		Bundle bundle = new Bundle();
		ArrayList<String> shoppingCartIDLists = new ArrayList<String>();
		ArrayList<String> normsTypeLists = new ArrayList<String>();
		ArrayList<String> linkBusiNoLists = new ArrayList<String>();
		ArrayList<String> merchIDLists = new ArrayList<String>();
		ArrayList<String> merchNameLists = new ArrayList<String>();
		ArrayList<String> buyPriceLists = new ArrayList<String>();
		ArrayList<String> buyNumLists = new ArrayList<String>();

		int childCount = mXListView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = mXListView.getChildAt(i);
			MyAdapter.ViewHolder viewHolder = (MyAdapter.ViewHolder) view.getTag();
			LinearLayout ll_parentNormsType = viewHolder.ll_parentNormsType;
			int itemChildCount = ll_parentNormsType.getChildCount();
			ImageView ivBox = (ImageView) view.findViewById(R.id.iv_box);
			for (int j = 0; j < itemChildCount; j++) {
				View childView = ll_parentNormsType.getChildAt(j);
				View ll_parentNormsNumber = childView.findViewById(R.id.ll_parentNormsNumber);
				ImageView iv_selectBox = (ImageView) ll_parentNormsNumber.findViewById(R.id.iv_selectBox);
				TextView tv_number = (TextView) ll_parentNormsNumber.findViewById(R.id.tv_number);
				TextView tv_normsName = (TextView) ll_parentNormsNumber.findViewById(R.id.tv_normsName);
				ImageView iv_sub_count = (ImageView) ll_parentNormsNumber.findViewById(R.id.iv_sub_count);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) ll_parentNormsNumber.getTag();
				if (iv_selectBox.getTag().equals(BOX_SELECT)) {
					String busiNo = item.get("busiNo").toString();
					String merchID = item.get("merchID").toString();
					String merchName = item.get("merchName").toString();

					linkBusiNoLists.add(busiNo);
					merchIDLists.add(merchID);
					merchNameLists.add(merchName);

					// Type, cart id and unit price come from the tags set in getView; the quantity
					// comes from the text shown.
					normsTypeLists.add((String) tv_normsName.getTag());
					shoppingCartIDLists.add((String) iv_sub_count.getTag());

					buyPriceLists.add((String) tv_number.getTag());
					buyNumLists.add(tv_number.getText().toString().trim());
				}
			}
		}

		bundle.putStringArrayList("shoppingCartID", shoppingCartIDLists);
		bundle.putStringArrayList("normsType", normsTypeLists);
		bundle.putStringArrayList("linkBusiNo", linkBusiNoLists);
		bundle.putStringArrayList("merchID", merchIDLists);
		bundle.putStringArrayList("merchName", merchNameLists);
		bundle.putStringArrayList("buyPrice", buyPriceLists);
		bundle.putStringArrayList("buyNum", buyNumLists);
		
		bundle.putInt("requestCode", Constants.REQUEST_SHOPPINGCARTPAGE);
		bundle.putBoolean("isCanPost", isCanPost);
		bundle.putBoolean("isNeedVerification", isNeedVerification);
		bundle.putString("busiNo", mBusiNo);
		bundle.putString("tipFlag", mTipFlag);
		bundle.putString("mergeFlag", mMergeFlag);
		
		// When an address is supplied, OrderConfirmActivity is started with it whatever
		// targetClass is. Otherwise targetClass is opened with the bundle alone.
		if(itemDefaultAddress != null){
			Intent intent = new Intent(getActivity(),OrderConfirmActivity.class);
			intent.putExtra("selectOrderConfirmItem", itemDefaultAddress);
			intent.putExtras(bundle);
			startActivity(intent);
		}else {
			OpenActivity.openActivity(targetClass, bundle);
		}
	}

	/**
	 * Switches to the empty-cart layout through mHandler so the view changes run on its looper.
	 * Recommended items are requested only when no tip dialog is showing and the network is
	 * connected. The JY0027 branch of successCallBack fills ll_you_like_layout.
	 */
	public void notSearchBusiInfo() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				tv_refresh.setVisibility(View.VISIBLE);
				ll_you_like_layout.setVisibility(View.VISIBLE);
				ll_merchname.setVisibility(View.GONE);
				ll_settlement.setVisibility(View.GONE);
				tv_refresh.setText(getString(R.string.shoppingcart_empty_cart_name));
				fragment_shoppingcart.findViewById(R.id.root_view).setVisibility(View.VISIBLE);
				if ((ErrorMsgChangeShow.dialog == null || !ErrorMsgChangeShow.dialog.isShowing())
						&& NetUtil.isConnect(getActivity())) {
					String busiNo = "";
					String merchID = "";
					JYCommonRequest.busiLikeDetails(busiNo, merchID, getActivity());
				}
			}
		});
	}

	/**
	 * Reports whether the content root is visible.
	 */
	public boolean isShowRootView() {
		return fragment_shoppingcart.findViewById(R.id.root_view).getVisibility() == View.VISIBLE;
	}

	/**
	 * Does nothing unless the customer is logged in. Cached rows make the root visible right away,
	 * then mHandler shows the loading popup and asks MainActivity to reload the cart.
	 */
	private void loadData() {
		if (StampApplication.appCstmMsg.isLogin()) {
			if (fragment_shoppingcart != null && !shoppingCarts.isEmpty()) {
				fragment_shoppingcart.findViewById(R.id.root_view).setVisibility(View.VISIBLE);
			}
			mHandler.sendEmptyMessage(QUERY_SHOPPINGCARTCOUNT);
		}
	}

	/**
	 * Set true by sameBusiMerge when any record has canPost or needVerification 0, and cleared by
	 * reSetValues before each merge.
	 */
	private boolean isCanPost = false;
	private boolean isNeedVerification = false;
	/**
	 * The last busiNo seen while merging, passed to the order page as "busiNo".
	 */
	private String mBusiNo;

	/**
	 * The reply holds parallel arrays with one index per cart record. Records are grouped by
	 * merchID in first-appearance order into one map per merchandise. Records [m1/s1, m2/s1,
	 * m1/s2] give an m1 row with specs s1 and s2, then an m2 row. Rows with busiNo 67 or 68 form
	 * their own groups, and the final order is other rows, then 67, then 68.
	 */
	private void sameBusiMerge(JSONObject returnBody) {
		shoppingCarts.clear();
		int recordNum = returnBody.optInt("recordNum");
		if (recordNum > 0) {
			JSONArray shoppingCartIDs = returnBody.optJSONArray("shoppingCartID");
			JSONArray busiNos = returnBody.optJSONArray("busiNo");
			JSONArray merchIDs = returnBody.optJSONArray("merchID");
			JSONArray merchPicIDs = returnBody.optJSONArray("merchPicID");
			JSONArray merchNames = returnBody.optJSONArray("merchName");
			JSONArray brchNos = returnBody.optJSONArray("brchNo");
			JSONArray normsTypes = returnBody.optJSONArray("normsType");
			JSONArray normsNames = returnBody.optJSONArray("normsName");
			JSONArray buyPrices = returnBody.optJSONArray("buyPrice");
			JSONArray buyNums = returnBody.optJSONArray("buyNum");
			JSONArray limitBuys = returnBody.optJSONArray("limitBuy");
			JSONArray gmtCreates = returnBody.optJSONArray("gmtCreate");
			JSONArray gmtModifys = returnBody.optJSONArray("gmtModify");
			JSONArray needAutonyms = returnBody.optJSONArray("needAutonym");
			JSONArray needVerifications = returnBody.optJSONArray("needVerification");
			// These loops only ever set the flags true, so one qualifying record is enough.
			for (int i = 0; i < needVerifications.length(); i++) {
				if (needVerifications.optInt(i) == 0) {
					isNeedVerification = true;
				}
			}

			JSONArray canPosts = returnBody.optJSONArray("canPost");
			for (int i = 0; i < canPosts.length(); i++) {
				if (canPosts.optInt(i) == 0) {
					isCanPost = true;
				}
			}

			// The LinkedHashMap drops duplicate merchIDs but keeps first-seen order, which fixes
			// the row order within each group.
			LinkedHashMap<String,String> merchIDMap = new LinkedHashMap<String,String>();
			for (int i = 0; i < recordNum; i++) {
				String merchID = merchIDs.optString(i);
				merchIDMap.put(merchID, merchID);
			}
			
			Set<String> keySet = merchIDMap.keySet();
			Object[] arrayMerchID= keySet.toArray();
			
			ArrayList<String> tmpMerchIDs = new ArrayList<String>();
			mBusiNos.clear();
			shoppingCarts.clear();
			List<LinkedHashMap<String, Object>> shoppingCarts67 = new ArrayList<LinkedHashMap<String, Object>>();
			List<LinkedHashMap<String, Object>> shoppingCarts68 = new ArrayList<LinkedHashMap<String, Object>>();
			List<LinkedHashMap<String, Object>> shoppingCartsTmp = new ArrayList<LinkedHashMap<String, Object>>();
			boolean isShow67 = true;
			boolean isShow68 = true;
			boolean isShow = true;
			
			for (int i = 0; i < arrayMerchID.length; i++) {
			
				LinkedHashMap<String, Object> item = new LinkedHashMap<String, Object>();
				String merchID = "";
				ArrayList<String> shoppingCartIDLists = new ArrayList<String>();
				ArrayList<String> normsTypeLists = new ArrayList<String>();
				ArrayList<String> normsNameLists = new ArrayList<String>();
				ArrayList<String> buyPriceLists = new ArrayList<String>();
				ArrayList<String> buyNumLists = new ArrayList<String>();
				ArrayList<String> limitBuyLists = new ArrayList<String>();
				// Scans every record for this merchandise. The first match puts the map's scalar
				// values and the list objects into the map; later matches only append to those
				// same lists, which the map already holds by reference.
				for (int j = 0; j < recordNum; j++) {
					merchID = merchIDs.optString(j);
					if(arrayMerchID[i].equals(merchID)){
						shoppingCartIDLists.add(shoppingCartIDs.optString(j));
						normsTypeLists.add(normsTypes.optString(j));
						normsNameLists.add(normsNames.optString(j));
						buyPriceLists.add(buyPrices.optString(j));
						buyNumLists.add(buyNums.optString(j));
						limitBuyLists.add(limitBuys.optString(j));
						mBusiNo = busiNos.optString(j);
						
						if(!tmpMerchIDs.contains(merchID)){
							tmpMerchIDs.add(merchID);
							String SERVICENAME_BACKUP1 = "";
							// The header text comes from the last dictionary row whose SERVICENAME
							// equals the busiNo; if none matches, it stays empty.
							for(int t=0;t<homepaseBusis.size();t++){
								String serviceName = homepaseBusis.get(t).get("SERVICENAME");
								if(serviceName.equals(mBusiNo)){
									SERVICENAME_BACKUP1 = homepaseBusis.get(t).get("SERVICENAME_BACKUP1");
								}
							}
							item.put("busiNo", busiNos.optString(j));
							item.put("merchID", merchIDs.optString(j));
							item.put("merchName", merchNames.optString(j));
							item.put("merchPicID", merchPicIDs.optString(j));
							item.put("brchNo", brchNos.optString(j));
							
							item.put("gmtCreate", gmtCreates.optString(j));
							item.put("gmtModify", gmtModifys.optString(j));
							item.put("needAutonym", needAutonyms.optString(j));
							item.put("needVerification", needVerifications.optString(j));
							item.put("canPost", canPosts.optString(j));
							
							item.put("shoppingCartID", shoppingCartIDLists);
							item.put("normsType", normsTypeLists);
							item.put("normsName", normsNameLists);
							item.put("buyPrice", buyPriceLists);
							item.put("buyNum", buyNumLists);
							item.put("limitBuy", limitBuyLists);
							item.put("SERVICENAME_BACKUP1", SERVICENAME_BACKUP1);
							// busiNo 67 and 68 are grouped separately; the first item of each group shows its header
							if(mBusiNo.equals("67")){
								if(isShow67){
									isShow67 = false;
									item.put("isShow", "0");
								}else {
									item.put("isShow", "1");
								}
								shoppingCarts67.add(item);
							}else if (mBusiNo.equals("68")) {
								if(isShow68){
									isShow68 = false;
									item.put("isShow", "0");
								}else {
									item.put("isShow", "1");
								}
								shoppingCarts68.add(item);
							}else {
								if(isShow){
									isShow = false;
									item.put("isShow", "0");
								}else {
									item.put("isShow", "1");
								}
								shoppingCartsTmp.add(item);
							}
						}
					}
				}
			}
			// Rows are appended in this group order, so the header of each group sits on its first
			// row.
			shoppingCarts.addAll(shoppingCartsTmp);
			shoppingCarts.addAll(shoppingCarts67);
			shoppingCarts.addAll(shoppingCarts68);
		}
	}

	/**
	 * Clears the busiNo held by MainActivity when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MainActivity.mainActivity.busiNo = "";
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
	}

	/**
	 * Compared as strings with the tipFlag from the JY0064 reply.
	 */
	private final int TIPFLAG_0 = 0;
	private final int TIPFLAG_1 = 1;
	/**
	 * The tip and merge flags come from the JY0064 reply or from the "0073" dialog choice, and
	 * jumpTargetClass passes them to the order page.
	 */
	private String mTipFlag;
	private String mMergeFlag;
	private int mItemPosition;
	/**
	 * Row map waiting for the delete confirmation.
	 */
	private HashMap<String, Object> selectDeleteitem;
	private Dialog delProgressDialog;

	/**
	 * Runs at the start of every cart reply so the flags are recomputed from the new data, and
	 * drops any pending keyboard edit.
	 */
	private void reSetValues() {
		mTipFlag = "";
		mMergeFlag = "";
		selectDeleteitem = null;

		isCanPost = false;
		isNeedVerification = false;
		
		curtItem = new HashMap<String, Object>();
		mCurtNormsType = "";
	}

	/**
	 * Last JY0032 reply text. errorCallBack replays it after a JY0034 failure to rebuild the list.
	 */
	String mRespond;
	/**
	 * Dispatches on the transaction code on the UI thread. If the text fails to parse, returnBody
	 * stays null and the branches read from null.
	 */
	@Override
	public void successCallBack(final String requestCode, final String respond) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject returnBody = null;
				try {
					returnBody = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Load (JY0032), quantity change (JY0034) and delete (JY0035) replies are all
				// treated as a full cart listing and rebuilt through sameBusiMerge. Only a JY0032
				// reply is stored for replay, and only a JY0035 reply closes the delete dialog.
				if (requestCode.equals(TranNumber.JY0032) || requestCode.equals(TranNumber.JY0034) || requestCode.equals(TranNumber.JY0035)) {
					reSetValues();
					if (requestCode.equals(TranNumber.JY0032)) {
						mRespond = respond;
					}

					if (requestCode.equals(TranNumber.JY0035)) {
						if (delProgressDialog != null && delProgressDialog.isShowing()) {
							delProgressDialog.cancel();
						}
						isDeling = false;
					}
					
					sameBusiMerge(returnBody);
					// An empty result sets the badge to 0 and shows the empty layout. Otherwise
					// the badge shows recordNum, the number of cart records, which can exceed the
					// number of merchandise rows.
					if (shoppingCarts.isEmpty()) {// 购物车为空
						MainActivity.mainActivity.changeCount(0);
						notSearchBusiInfo();
					} else {
						int recordNum = returnBody.optInt("recordNum");
						MainActivity.mainActivity.changeCount(recordNum);

						ll_you_like_layout.setVisibility(View.GONE);
						tv_refresh.setVisibility(View.GONE);
						ll_merchname.setVisibility(View.VISIBLE);
						ll_settlement.setVisibility(View.VISIBLE);

						myAdapter.notifyDataSetChanged();
						
						// defaultAllSelectBusi walks the list's child views, which exist only
						// after the list lays out the new data. The 100 ms delay lets that happen
						// first, and the loading popup is hidden a second later.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								myAdapter.defaultAllSelectBusi(true);
								fragment_shoppingcart.findViewById(R.id.root_view).setVisibility(View.VISIBLE);
								
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.hidePopupWindow(mHandler);
									}
								}, 1000);
							}
						},100);
					}
				} else if (requestCode.equals(TranNumber.JY0027)) {
					// Recommended items replace ll_you_like_layout only when the reply has
					// records. The loading popup is hidden a second later in both cases.
					int recordNum = returnBody.optInt("recordNum", 0);
					if (recordNum > 0) {// 有值的时候
						ll_you_like_layout.removeAllViews();
						ll_you_like_layout.addView(JYCommonRequest.addYouLikeView(returnBody,
								getActivity().getLayoutInflater()));
						fragment_shoppingcart.findViewById(R.id.root_view).setVisibility(View.VISIBLE);
					}
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
						LoadingDialog.hidePopupWindow(mHandler);
						}
					}, 1000);
				} else if (requestCode.equals(TranNumber.JY0011)) {// 查询默认收货地址
					int totalNum = returnBody.optInt("totalNum");
					int recordNum = returnBody.optInt("recordNum");
					JSONArray addressIDs = returnBody.optJSONArray("addressID");
					JSONArray recvNames = returnBody.optJSONArray("recvName");
					JSONArray provCodes = returnBody.optJSONArray("provCode");
					JSONArray cityCodes = returnBody.optJSONArray("cityCode");
					JSONArray countCodes = returnBody.optJSONArray("countCode");
					JSONArray detailAddresss = returnBody.optJSONArray("detailAddress");
					JSONArray mobileNos = returnBody.optJSONArray("mobileNo");
					JSONArray postCodes = returnBody.optJSONArray("postCode");
					JSONArray isDefaultAddresss = returnBody.optJSONArray("isDefaultAddress");
					boolean isDefaultAddress = false;
					HashMap<String, Object> itemDefaultAddress = null;
					// A record with isDefaultAddress 0 is taken as the default; if several match,
					// the last one wins. The full address joins the names looked up for the three
					// region codes with the detail text, and detailAddressSimple keeps the detail
					// text alone.
					if (totalNum > 0 && recordNum > 0) {
						for (int i = 0; i < recordNum; i++) {
							if (isDefaultAddresss.optInt(i) == 0) {//0:默认
								isDefaultAddress = true;
								itemDefaultAddress = new HashMap<String, Object>();
								itemDefaultAddress.put("addressID", addressIDs.optString(i));
								itemDefaultAddress.put("recvName", recvNames.optString(i));
								itemDefaultAddress.put("provCode", provCodes.optString(i));
								itemDefaultAddress.put("cityCode", cityCodes.optString(i));
								itemDefaultAddress.put("countCode", countCodes.optString(i));

								CommonItem provItem = AssemblySql.codeOfName(getActivity(), "2", provCodes.optString(i));
								CommonItem cityItem = AssemblySql.codeOfName(getActivity(), "3", cityCodes.optString(i));
								CommonItem countItem = AssemblySql.codeOfName(getActivity(), "4", countCodes.optString(i));

								String provName = provItem.getName();
								String cityName = cityItem.getName();
								String countName = countItem.getName();
								String detailAddress = detailAddresss.optString(i);

								StringBuffer sb = new StringBuffer();
								sb.append(provName);
								sb.append(cityName);
								sb.append(countName);
								sb.append(detailAddress);
								itemDefaultAddress.put("detailAddress", sb.toString());
								itemDefaultAddress.put("detailAddressSimple", detailAddress);
								itemDefaultAddress.put("mobileNo", mobileNos.optString(i));
								itemDefaultAddress.put("postCode", postCodes.optString(i));
								itemDefaultAddress.put("isDefaultAddress", isDefaultAddresss.optString(i));
							}
						}
					}

					// With a default address, order confirmation opens with it. Without one, tip
					// "0064" is raised, and its confirm choice opens the address list.
					if (isDefaultAddress) {
						jumpTargetClass(OrderConfirmActivity.class,itemDefaultAddress);
					} else {
						ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0064", "02");
						ErrorMsgChangeShow.showToastUniteTip(getActivity(), mErrorMsg, "", getString(R.string.dialog_confirm_name),
								getString(R.string.dialog_cancel_name), "0064");
					}
				} else if (requestCode.equals(TranNumber.JY0064)) {
					// tipFlag "0" raises the "0073" choice between separate and merged payment.
					// "1" continues with the reply's mergeFlag. Any other value leaves checkout
					// stopped.
					mTipFlag = returnBody.optString("tipFlag");
					mMergeFlag = returnBody.optString("mergeFlag");

					if (mTipFlag.equals(String.valueOf(TIPFLAG_0))) {
						ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0073", "05");
						ErrorMsgChangeShow.showToastUniteTip(getActivity(), mErrorMsg, "", getString(R.string.dialog_countPay_name),
								getString(R.string.dialog_mergePay_name), "0073");
					} else if (mTipFlag.equals(String.valueOf(TIPFLAG_1))) {
						goBbalanceAccounts();
					}
				}
			}
		});
	}

	/**
	 * Receives failed transactions and tip-dialog button choices, told apart by requestCode, with
	 * clickType naming the button. The loading popup is hidden first in every case.
	 */
	@Override
	public void errorCallBack(final String requestCode, final String clickType) {
		LoadingDialog.hidePopupWindow(mHandler);

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A failed load shows the empty layout only when no cached rows exist.
				if (requestCode.equals(TranNumber.JY0032)) {
					if (shoppingCarts.isEmpty()) {
						MainActivity.mainActivity.changeCount(0);
						notSearchBusiInfo();
					}
				} else if (requestCode.equals("0045")) {
					// A confirmed delete sends JY0035 for the remembered row; a cancel forgets it
					// and clears isDeling.
					if (clickType.equals("1")) {
						if (selectDeleteitem != null) {
							delShoppingCartItem(selectDeleteitem);
						}
					} else if (clickType.equals("2")) {
						selectDeleteitem = null;
						isDeling = false;
					}
				}else if (requestCode.equals(TranNumber.JY0034)) {
					View view = mXListView.getChildAt(mItemPosition);
					MyAdapter.ViewHolder viewHolder = (MyAdapter.ViewHolder) view.getTag();
					LinearLayout ll_parentNormsType = viewHolder.ll_parentNormsType;
					myAdapter.modifyBuyNumber(ll_parentNormsType,mModifyNumber);
					successCallBack(requestCode, mRespond);
				} else if (requestCode.equals(TranNumber.JY0035)) {
					if (delProgressDialog != null && delProgressDialog.isShowing()) {
						delProgressDialog.cancel();
					}
					isDeling = false;
					selectDeleteitem = null;
				} else if (requestCode.equals("0064")) {
					if (clickType.equals("1")) {
						jumpTargetClass(ReceiptAddressListActivity.class,null);
					}
				} else if (requestCode.equals(TranNumber.JY0064)) {

				} else if (requestCode.equals("0073")) {
					if (clickType.equals("9")) {// 合并支付
						mMergeFlag = String.valueOf(1);
					} else if (clickType.equals("10")) {
						mMergeFlag = String.valueOf(0);
					}
					goBbalanceAccounts();
				}
			}
		});
	}

	private String mModifyNumber;
	private ArrayList<String> mBusiNos = new ArrayList<String>();
	/**
	 * Runs messages on the thread that created the fragment. It is also passed as rp.mHandler on
	 * JY0064 and JY0011, and used to post UI work and the delayed popup hiding.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == QUERY_SHOPPINGCARTCOUNT) {
				LoadingDialog.showPopupWindow(getString(R.string.dialog_loading_name), getActivity());
				MainActivity.mainActivity.loadShoppingCartCount();
			}
		}
	};

	/**
	 * 删除
	 */
	private void delShoppingCartItem(HashMap<String, Object> item) {
		// Shows a modal loading dialog, then sends JY0035 with every cart id of the row, which
		// covers all its specs, and their count. Both the success and failure handlers cancel the
		// dialog and clear isDeling.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.loading_dialog, null);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.iv_loading);
		TextView tv_tiploadingmsg = (TextView) v.findViewById(R.id.tv_tiploadingmsg);
		tv_tiploadingmsg.setText("正在删除中...");
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_rotate);

		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);

		delProgressDialog = new Dialog(getActivity(), R.style.loading_dialog);// 创建自定义样式dialog
		delProgressDialog.setContentView(v);
		delProgressDialog.show();
		isDeling = true;
		ArrayList<String> shoppingCartIDs = (ArrayList<String>) item.get("shoppingCartID");
		String cstmNo = StampApplication.appCstmMsg.cstmNo;
		String busiNo = item.get("busiNo").toString();
		String recordNum = String.valueOf(shoppingCartIDs.size());
		LinkedHashMap<String, Object> Body = BusinessShoppingcCartRequest.requestJY0035(cstmNo, busiNo,recordNum, shoppingCartIDs);
		RequestParameter rp = new RequestParameter();
		rp.mapBody = Body;
		rp.mContext = getActivity();
		rp.strFormName = TranNumber.JY0035;
		TranStampCall.callMsgReturn(rp, false);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Registers the keyboard detection each time the fragment resumes.
        fragment_shoppingcart.addOnLayoutChangeListener(this);
    }
	
	private int screenHeight = 0;
    /**
     * Set to one third of the screen height in findViewById.
     */
    private int keyHeight = 0;
    /**
     * With both bottoms non-zero, the condition reduces to the view growing by more than
     * keyHeight. With keyHeight 640, a bottom going from 1000 to 1800 counts as the keyboard
     * closing. The quantity captured from the focused field is then sent with JY0034, and "0" is
     * raised to "1" before sending.
     */
    @Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		 //old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值
        //现在认为只要控件将Activity向下恢复的高度超过了1/3屏幕高，就认为软件键盘收起
		if ((oldBottom == 0 || bottom == 0 || oldBottom - bottom <= keyHeight) && oldBottom != 0 && bottom != 0
				&& bottom - oldBottom > keyHeight) {
        	if(curtNumber.equals("0"))
        		curtNumber = "1";
        	// Sends only after a focus change has recorded a row. Afterwards the captured state is
        	// cleared, so a later layout change does not resend it.
        	if(myAdapter != null && (curtItem != null && !curtItem.isEmpty())){
        		myAdapter.checkJY0034(curtItem, curtNumber);
        		
        		curtNumber = "";
        		curtItem = new HashMap<String, Object>();
        		mCurtNormsType = "";
        	}
        }
		
	}
	
	/**
	 * Row, text and spec type captured from the focused quantity field, consumed and cleared by
	 * onLayoutChange.
	 */
	HashMap<String, Object> curtItem;
	String curtNumber = "";
	private String mCurtNormsType;
}
