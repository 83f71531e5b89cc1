/*
 * Adapts a list of StaffData records to list rows that show the staff name and check-in time. The
 * list passed in is held, not copied, so clearData empties the caller's list too. updateData swaps
 * in a new reference. Both then notify the list view to redraw.
 */
package com.zalvevia.qrcodecheck.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvevia.qrcodecheck.R;

import java.util.List;

public class QueryAdapter extends BaseAdapter{

	private Context mContext; 
	private List<StaffData> mStaffDatas;
	
	public QueryAdapter(Context context,List<StaffData> staffDatas){
		mContext = context;
		mStaffDatas = staffDatas;
	}
	
	public void updateData(List<StaffData> staffDatas){
		mStaffDatas = staffDatas;
		notifyDataSetChanged();
	}
	public void clearData(){
		mStaffDatas.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mStaffDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mStaffDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable across data changes.
		return position;
	}

	/**
	 * Recycles row views. A new row is inflated once and its two TextViews are cached in a
	 * ViewHolder tag; reused rows take the holder back from the tag. A null entry leaves the row's
	 * text unchanged.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_staffdata, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_tv_staff_name);
			holder.time = (TextView) convertView.findViewById(R.id.item_tv_check_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		StaffData data = mStaffDatas.get(position);
		if(data != null){
			holder.name.setText(data.user_name);
			holder.time.setText(data.work_datetime);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView name;
		TextView time;
	}
}
