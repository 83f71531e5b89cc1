/*
 * Offers and performs an app update. showNoticeDialog asks the user, and its update button starts
 * download, which copies the apk on a background thread. That thread posts progress, then either
 * the install intent or a failure toast, back through the Handler. A failed download also calls
 * the listener's onCancel.
 */
package com.zalvevia.qrcodecheck.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvevia.qrcodecheck.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用升级: tells of a new version, downloads its apk with a progress view and opens the installer.
 */
public class UpdateManager {

	private Context mContext;
	/**
	 * new Handler() binds to the looper of the thread that builds the manager, and throws on a
	 * thread without one. Build the manager on the main thread so posted view updates run there.
	 */
	private Handler mHandler = new Handler();

	public interface onCancelListener {
		void onCancel();
	}

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * 取得当前应用的版本号(versionCode)
	 */
	public int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// 0 is returned when the package's own info cannot be found.
			return 0;
		}
	}

	/**
	 * 更新提示框. A forced update can only be taken or the app left; both declining and leaving
	 * call listener.onCancel().
	 */
	public void showNoticeDialog(boolean force, final String downloadUrl, final String appName,
								 final String savePath, final onCancelListener listener) {
		new AlertDialog.Builder(mContext)
				.setTitle("软件更新")
				.setMessage(force ? "发现新版本,须更新后才能使用。" : "发现新版本,是否立即更新?")
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// savePath has its leading and trailing slashes, so it is joined as given.
						File apk = new File(Environment.getExternalStorageDirectory() + savePath + appName + ".apk");
						download(downloadUrl, apk, listener);
					}
				})
				.setNegativeButton(force ? "退出应用" : "以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The listener is called without a null check, so callers must pass one.
						listener.onCancel();
					}
				}).create().show();
	}

	private void download(final String downloadUrl, final File apk, final onCancelListener listener) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		final TextView progressText = (TextView) view.findViewById(R.id.update_progress_text);
		final AlertDialog progressDialog = new AlertDialog.Builder(mContext)
				.setTitle("正在下载").setView(view).setCancelable(false).create();
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The save directory is created first, because FileOutputStream throws an
					// IOException if it is missing.
					apk.getParentFile().mkdirs();
					HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
					// This is -1 when the server sends no length, and the percentage below then
					// stays 0.
					int length = connection.getContentLength();
					try (InputStream in = connection.getInputStream();
						 OutputStream out = new FileOutputStream(apk)) {
						byte[] buffer = new byte[4096];
						int count = 0;
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
							count += read;
							// Worked example: with length 2,000,000 and count 500,000, the percent
							// is 50,000,000 / 2,000,000 = 25.
							final int percent = length > 0 ? count * 100 / length : 0;
							// Views may only be touched on the main thread, so each chunk posts
							// its percent through the Handler.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setProgress(percent);
									progressText.setText(percent + "%");
								}
							});
						}
					}
					// This is posted after the try-with-resources has closed the file, so the
					// installer gets the complete apk.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							installApk(apk);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					// Only IOException is caught here. This path dismisses the progress dialog,
					// shows a toast and hands control back through onCancel.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							ToastUtil.showToast(mContext, "下载失败,请稍后重试");
							listener.onCancel();
						}
					});
				}
			}
		}).start();
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file URI with the package-archive MIME type goes to whichever activity handles
		// ACTION_VIEW for it.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
