/*
 * Lists check-in records for one day, optionally filtered by staff name, a page at a time. getData
 * posts the name, the bounds of the day and the paging values. handleServerData then replaces the
 * list or appends to it, depending on isLoadMore, and creates or refreshes the QueryAdapter. The
 * load-more listener and the query button drive getData. The fields page, hasNextPage and
 * isLoadMore are shared between a request and its reply, and the reply reads the isLoadMore set by
 * the latest request.
 */
package com.zalvevia.qrcodecheck.main;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalvevia.qrcodecheck.Consts;
import com.zalvevia.qrcodecheck.R;
import com.zalvevia.qrcodecheck.base.HttpBaseActivity;
import com.zalvevia.qrcodecheck.http.API;
import com.zalvevia.qrcodecheck.util.ParseJsonUtil;
import com.zalvevia.qrcodecheck.view.LoadMoreListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminQueryActivity extends HttpBaseActivity implements
		View.OnClickListener {

	private TextView mQueryTime;
	private EditText mStaffName;
	private LoadMoreListView mListView;
	private List<StaffData> mStaffDatas;
	private QueryAdapter mAdapter;
	/**
	 * Captured at creation. It supplies the default query day and the day the date picker opens
	 * on.
	 */
	private Calendar calendar = Calendar.getInstance();
	private DateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);
	private String currentDate = formatDate.format(calendar.getTime());
	private String queryName = "";
	private String queryDate = currentDate;
	/**
	 * page starts at 1; limit is the page size sent to the server.
	 */
	private int page = 1;
	private int limit = 20;

	private boolean hasNextPage = true;// 是否有下一页

	private boolean isLoadMore = false;// 是否为加载更多（追加到已有数据）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_admin);
		initViews();
		getData(false);
	}

	private void initViews() {
		findViewById(R.id.query_back).setOnClickListener(this);
		mQueryTime = (TextView) findViewById(R.id.tv_time);
		mQueryTime.setText(queryDate);
		mQueryTime.setOnClickListener(this);
		mStaffName = (EditText) findViewById(R.id.et_staff_name);
		findViewById(R.id.btn_query).setOnClickListener(this);
		mListView = (LoadMoreListView) findViewById(R.id.lv_query_list);
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// 如果有下一页就加载下一页的数据
				if (hasNextPage) {
					page++;
					getData(true);
				} else {
					mListView.onLoadMoreComplete();
				}
			}
		});
	}

	/**
	 * Queries the whole selected day, from queryDate 00:00:00 to 23:59:59. start is the row
	 * offset: for page 3 and limit 20 it is (3-1)*20 = 40. The flag is stored first because
	 * handleServerData reads it when the reply arrives.
	 */
	private void getData(boolean _isLoadMore) {
		isLoadMore = _isLoadMore;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(Consts.USER_NAME, queryName);
			jsonObject.put(Consts.BEGIN_DATE, queryDate + " 00:00:00");
			jsonObject.put(Consts.END_DATE, queryDate + " 23:59:59");
			RequestParams params = new RequestParams();
			params.put(Consts.PARAMS, jsonObject.toString());
			params.put("page", String.valueOf(page));
			params.put("start", String.valueOf((page - 1) * limit));
			params.put("limit", String.valueOf(limit));
			postToServer(API.QUERY_CHECK_URL, params, Consts.QUERY_DATA, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_back:
			finish();
			break;
		case R.id.tv_time:
			selectDate();
			break;
		case R.id.btn_query:
			// A new search starts over at page 1 with a fresh list. An empty name becomes an empty
			// string, and an empty date falls back to the date taken at creation.
			String query_date = mQueryTime.getText().toString().trim();
			String staff_Name = mStaffName.getText().toString().trim();
			if (TextUtils.isEmpty(staff_Name))
				staff_Name = "";
			queryName = staff_Name;
			if (TextUtils.isEmpty(query_date))
				query_date = currentDate;
			queryDate = query_date;
			page = 1;
			limit = 20;
			getData(false);
			break;
		default:
			break;
		}
	}

	/**
	 * The picker opens on the day the screen was created, not on the day shown. monthOfYear is
	 * zero-based, so month 0 is written as 01, and day 5 is written as 05. Picking only changes
	 * the label; the query runs on the next button press.
	 */
	private void selectDate() {
		int years = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String currentDateTime = year
								+ "-"
								+ String.format("%02d", (monthOfYear + 1))
								+ "-" + String.format("%02d", dayOfMonth);
						mQueryTime.setText(currentDateTime);
					}
				}, years, monthOfYear, dayOfMonth);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName,
			Boolean isSuccess, int requestCode) {
		// The footer is released first, so load-more can fire again whatever the reply holds.
		mListView.onLoadMoreComplete();
		// A load-more raised page before its request. Only a "00" reply moves it on, to the
		// server's currPage below, so a page that failed is asked for again.
		if (isLoadMore)
			page--;
		if (isSuccess) {
			switch (requestCode) {
			case Consts.QUERY_DATA:
				try {
					if (jsonObject.getString("status_code").equals(
							"00")) {
						// The server's currPage becomes the local page. A value equal to totalPage
						// marks the last page: currPage 3 of totalPage 3 stops further loads.
						page = jsonObject.getInt("currPage");
						int totalPage = jsonObject.getInt("totalPage");
						if (page == totalPage) {
							hasNextPage = false;
						} else {
							hasNextPage = true;
						}
						JSONArray jsonArray = jsonObject
								.getJSONArray("data");
						List<StaffData> staffDatas = ParseJsonUtil.getList(
								jsonArray, StaffData.class);
						// Load-more appends to the list the adapter already shows; a new query
						// replaces that list.
						if (isLoadMore) {
							mStaffDatas.addAll(staffDatas);
						} else {
							mStaffDatas = staffDatas;
						}
						// A null or empty result clears the adapter's rows instead of leaving the
						// previous query on screen.
						if (mStaffDatas != null && mStaffDatas.size() != 0) {
							if (mAdapter == null) {
								mAdapter = new QueryAdapter(this, mStaffDatas);
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.updateData(mStaffDatas);
							}
						} else {
							if (mAdapter != null) {
								mAdapter.clearData();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		} else {
			handleException(classSimpleName);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AdminQueryActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AdminQueryActivity"); // 统计页面
		MobclickAgent.onPause(this); // 统计时长
	}
}
