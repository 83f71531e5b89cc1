/*
 * Shows staff check records for one chosen day, optionally filtered by name, in a list that
 * fetches more pages as the user scrolls. onCreate builds the views and requests page 1. The query
 * button takes the date label and name field, resets paging and requests again. Scrolling to the
 * end advances page and requests the next one. Each reply is handled in handleServerData, which
 * lines page up with the server's currPage, sets hasNextPage, and either replaces or appends rows
 * in the adapter.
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

/**
 * 人员信息查询
 */

public class StaffQueryActivity extends HttpBaseActivity implements
		View.OnClickListener {

	private TextView mQueryTime;
	private EditText mStaffName;
	private LoadMoreListView mListView;

	private Calendar calendar = Calendar.getInstance();
	private DateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);
	/**
	 * Fixed when the activity is created; it is the initial query date and the fallback when the
	 * date label is empty.
	 */
	private String currentDate = formatDate.format(calendar.getTime());

	private QueryAdapter mAdapter;
	private List<StaffData> mStaffDatas;

	/**
	 * The filters every request sends, including load-more requests. They change only when the
	 * query button is pressed, so edits to the fields have no effect until then.
	 */
	private String queryName = "";
	private String queryDate = currentDate;
	/**
	 * One-based page number. The server also gets start = (page - 1) * limit, so page 3 with limit
	 * 20 sends start 40.
	 */
	private int page = 1;
	private int limit = 20;

	private boolean hasNextPage = true;
	/**
	 * Records which kind of request was sent last, so the reply knows whether to undo the page
	 * increment and whether to append rows or replace them.
	 */
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_staff);

		initViews();
		getData(false);
	}

	private void initViews() {
		findViewById(R.id.query_back).setOnClickListener(this);

		mQueryTime = (TextView) findViewById(R.id.tv_time_staff);
		mQueryTime.setText(queryDate);
		mQueryTime.setOnClickListener(this);

		mStaffName = (EditText) findViewById(R.id.et_staff_name_staff);
		mStaffName.setText(queryName);
		findViewById(R.id.btn_query_staff).setOnClickListener(this);

		mListView = (LoadMoreListView) findViewById(R.id.lv_query_list);
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				if (hasNextPage) {
					// Advanced before the request. A "00" response then overwrites page with the
					// server's currPage; any other reply puts it back.
					page++;
					getData(true);
				} else
					mListView.onLoadMoreComplete();
			}
		});
	}

	private void getData(boolean _isLoadMore) {
		this.isLoadMore = _isLoadMore;

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(Consts.USER_NAME, queryName);
			// The begin and end times cover the whole selected day, from its first second to its
			// last.
			jsonObject.put(Consts.BEGIN_DATE, queryDate + " 00:00:00");
			jsonObject.put(Consts.END_DATE, queryDate + " 23:59:59");
			RequestParams params = new RequestParams();
			params.put(Consts.PARAMS, jsonObject.toString());
			params.put("page", String.valueOf(page));
			params.put("start", String.valueOf((page - 1) * limit));
			params.put("limit", String.valueOf(limit));
			postToServer(API.QUERY_CHECK_URL, params, Consts.QUERY_DATA, null);
		} catch (Exception e) {
			// If building the parameters throws, no request is sent.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.query_back:
				finish();
				break;
			case R.id.tv_time_staff:
				selectDate();
				break;
			case R.id.btn_query_staff:
				// The label holds the last date picked in the dialog, already in yyyy-MM-dd form.
				String query_date = mQueryTime.getText().toString().trim();
				String staff_Name = mStaffName.getText().toString().trim();
				staff_Name = TextUtils.isEmpty(staff_Name) ? "" : staff_Name;
				queryName = staff_Name;
				query_date = TextUtils.isEmpty(query_date) ? currentDate
						: query_date;
				queryDate = query_date;
				// Going back to page 1 with isLoadMore false makes the reply replace the list
				// instead of appending to it.
				page = 1;
				limit = 20;
				getData(false);
				break;
			default:
				break;
		}
	}

	/**
	 * The dialog always opens on the activity's creation date, because calendar is never updated.
	 * A pick only changes the label; nothing is fetched until the query button is pressed.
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
						// DatePicker months start at zero, so one is added and both parts are
						// padded to two digits. Month index 0 and day 5 give "-01-05", which
						// matches the yyyy-MM-dd format.
						String currentDateTime = year + "-"
								+ String.format("%02d", monthOfYear + 1) + "-"
								+ String.format("%02d", dayOfMonth);
						mQueryTime.setText(currentDateTime);
					}
				}, years, monthOfYear, dayOfMonth);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName,
								 Boolean isSuccess, int requestCode) {
		// Ends the footer's loading state first, whatever the outcome.
		mListView.onLoadMoreComplete();
		if (isLoadMore)
			page--;
		if (isSuccess) {
			switch (requestCode) {
				case Consts.QUERY_DATA:
					try {
						if (jsonObject.getString("status_code").equals("00")) {
							page = jsonObject.getInt("currPage");
							int totalPage = jsonObject.getInt("totalPage");

							// For example, currPage 3 of totalPage 3 stops further load-more
							// requests.
							if (page == totalPage)
								hasNextPage = false;
							else
								hasNextPage = true;

							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							List<StaffData> staffDatas = ParseJsonUtil.getList(
									jsonArray, StaffData.class);
							// A load-more reply adds its rows to the existing list; a fresh query
							// replaces the list.
							if (isLoadMore) {
								mStaffDatas.addAll(staffDatas);
							} else
								mStaffDatas = staffDatas;
							// The adapter is created on the first non-empty result and updated
							// after that. An empty result clears the rows already shown.
							if (mStaffDatas != null && mStaffDatas.size() != 0) {
								if (mAdapter == null) {
									mAdapter = new QueryAdapter(
											StaffQueryActivity.this, mStaffDatas);
									mListView.setAdapter(mAdapter);
								} else {
									mAdapter.updateData(mStaffDatas);
								}
							} else {
								if (mAdapter != null)
									mAdapter.clearData();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		} else {
			// Transport failures go to the base class's handler, together with the class name it
			// reported.
			handleException(classSimpleName);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is started here and ended in onPause, so each visible period is recorded
		// as one page view.
		MobclickAgent.onPageStart("StaffQueryActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("StaffQueryActivity");
		MobclickAgent.onPause(this);
	}
}
