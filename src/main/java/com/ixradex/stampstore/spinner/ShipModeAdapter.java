/*
 * Binds shipping-mode CommonItem entries to spinner_item rows, each showing a mode name, a fee and
 * the item's ship mode name. getView recycles rows through a HolderItem tag, reads the fee from
 * getPcode, and takes the displayed name from the item or else from the SHIPMODE data dictionary.
 * setShowShipFee only takes effect for rows that getView binds after it is called.
 */
package com.ixradex.stampstore.spinner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixradex.stampstore.R;
import com.ixradex.stampstore.utils.mbutils.StringUtils;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;

import java.util.List;
import java.util.Map;

public class ShipModeAdapter extends BaseAdapter{

	private LayoutInflater	inflater;
	private List<CommonItem> myList;
	private boolean isShowShipFee = false;	// 是否显示邮费
	public ShipModeAdapter(Context context, List<CommonItem> list) {
		super(); 
		myList = list;
		inflater = LayoutInflater.from(context);
	}
	/**
	 * 是否显示邮费
	 */
	public void setShowShipFee(){
		// One-way switch: nothing sets the flag back to false.
		isShowShipFee = true;
	}
	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override 
	public View getView(int position, View view, ViewGroup parent) {
		HolderItem holder = null;
		TextView textViewName,textViewShipFee,textViewPcode;
		if (view == null) {
			view = inflater.inflate(R.layout.spinner_item,null); 
			textViewName = (TextView) view.findViewById(R.id.textViewName);
			textViewShipFee = (TextView) view.findViewById(R.id.textViewShipFee);
			textViewPcode = (TextView) view.findViewById(R.id.textViewPcode);
			holder = new HolderItem(); 
			holder.codeView = textViewPcode;
			holder.textViewShipFee = textViewShipFee;
			holder.nameView = textViewName; 
			view.setTag(holder);
		} else { 
			holder = (HolderItem) view.getTag();
			textViewName = holder.nameView;
			textViewShipFee = holder.textViewShipFee;
			textViewPcode = holder.codeView;
		}
		CommonItem commonItem = myList.get(position);
		String shipModeName = commonItem.getShipModeName();
		String shipFee = commonItem.getPcode();
		
		// The flag can only turn the fee view on, and a fee of exactly "0" hides it anyway. For
		// example, with the flag set and a fee of "0" the view ends up GONE. With the flag off and
		// a nonzero fee, the view keeps whatever visibility the layout or the recycled row already
		// had.
		if (isShowShipFee) {
			textViewShipFee.setVisibility(View.VISIBLE);
		}
		if (shipFee.equals("0")){
			textViewShipFee.setVisibility(View.GONE);
		} 
		
		textViewShipFee.setText(StringUtils.priceContent(shipFee));
		
		List<Map<String, String>> shipModeList = DataDictionaryUtil.queryPM_ARRAYSERVICE(inflater.getContext(),"SHIPMODE", commonItem.getName());
		// Name choice: a non-empty shipModeName wins. Otherwise the first dictionary row's
		// SERVICENAME is used, or the raw item name when the lookup returns no rows.
		if(TextUtils.isEmpty(shipModeName)){
			if(shipModeList.isEmpty()){
				textViewPcode.setText(commonItem.getName());
				textViewName.setText(commonItem.getName());
			}else{
				String shipMode = shipModeList.get(0).get("SERVICENAME");
				textViewName.setText(shipMode);
			}
			
		}else{
			textViewName.setText(shipModeName);
		}
		// Runs after the branch above, so the code view always ends up showing getShipModeName().
		textViewPcode.setText(commonItem.getShipModeName());
		
		return view;  
	}
	private class HolderItem { 
		public TextView nameView;  
		public TextView codeView;  
		public TextView textViewShipFee;  
	}  
}
