/*
 * Binds a list of CommonItem entries to spinner_item rows, showing each item's name and Pcode in
 * two text views. getView reuses recycled rows through a HolderItem kept in the view tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.ixradex.stampstore.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixradex.stampstore.R;

import java.util.List;

public class CommonAdapter extends BaseAdapter{

	private LayoutInflater	inflater;
	private List<CommonItem> myList;
	public CommonAdapter(Context context, List<CommonItem> list) {
		super(); 
		myList = list;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public CommonItem getItem(int position) {
		// Returns null instead of throwing when the list is null or the position is at or past its
		// end; getView then skips binding.
		return (myList != null && myList.size() > position) ? myList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override 
	public View getView(int position, View view, ViewGroup parent) {
		HolderItem holder = null;
		TextView textViewName,textViewPcode;
		if (view == null) {
			view = inflater.inflate(R.layout.spinner_item,null); 
			textViewName = (TextView) view.findViewById(R.id.textViewName);
			textViewPcode = (TextView) view.findViewById(R.id.textViewPcode);
			holder = new HolderItem(); 
			holder.codeView = textViewPcode;
			holder.nameView = textViewName; 
			view.setTag(holder);
		} else { 
			// Recycled rows can only come from the inflate branch above, so their tag is always a
			// HolderItem.
			holder = (HolderItem) view.getTag();
			textViewName = holder.nameView;
			textViewPcode = holder.codeView;
		}
		CommonItem commonItem = getItem(position);
		if (commonItem != null) {
			textViewName.setText(commonItem.getName());
			textViewPcode.setText(commonItem.getPcode());
		}
		
		return view;  
	}
	/**
	 * Caches a row's two text views so that rebinding needs no view lookups.
	 */
	private class HolderItem { 
		public TextView nameView;  
		public TextView codeView;  
	}  
}
