/*
 * Checks a remote release description for a version of the app newer than the installed one, and
 * offers to download and install its package. upgrade checks the network, reads the installed
 * version code, shows a waiting dialog and posts that code to a GetReleaseFile handler running on
 * a new background thread. The handler fetches and parses the JSON, then shows either an update
 * dialog or a message. Accepting the update starts an asynchronous download to external storage,
 * whose callbacks drive a progress dialog and open the installer when the size checks pass. The
 * two progress dialogs are fields shared by upgrade, the handler and the callbacks.
 */
package com.garmerex.carkeeper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeHelper {

	private Context context;
	private ProgressDialog downloadApkProgressDialog;
	private ProgressDialog getReleaseProgressDialog;

	public UpgradeHelper(Context context) {
		this.context = context;
	}

	public void upgrade() {
		ConnectionUtils connectionHelper = new ConnectionUtils(context);
		// Without a network connection it only shows the settings dialog and does nothing else.
		if(!connectionHelper.isNetworkAvailable()) {
			connectionHelper.showSettingDialog();
		} else {
			PackageManager manager = context.getPackageManager();
			int verCode = 0;
			try {
				PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
				verCode = packageInfo.versionCode;
			} catch(PackageManager.NameNotFoundException ne) {
				ne.printStackTrace();
				
				new MessageBox(context,ne.getMessage(),MessageBox.DURATION_LONG,
						android.R.drawable.ic_dialog_alert).show();
				return;
			}
			getReleaseProgressDialog = new ProgressDialog(context);
			getReleaseProgressDialog.setMessage(context.getResources().getString(R.string.more_up_grade_waitting));
			getReleaseProgressDialog.setIndeterminate(true);
			getReleaseProgressDialog.setCancelable(true);
			getReleaseProgressDialog.show();
			// The handler runs on this thread's looper, so the blocking download in handleMessage
			// stays off the UI thread.
			HandlerThread handlerThread = new HandlerThread("handler_thread");
			handlerThread.start();
			GetReleaseFile releaseHandler = new GetReleaseFile(handlerThread.getLooper());
			Message msg = releaseHandler.obtainMessage();
			// Carries the installed version code to the handler, which compares it there with the
			// remote verCode.
			msg.arg1 = verCode;
			msg.sendToTarget();
		}
	}
	
	private class GetReleaseFile extends Handler {

		/**
		 * The download is saved under dirPath with this name, and finishCallBack rebuilds the
		 * install path from the same two values.
		 */
		private static final String APK_FILE_NAME = "carKeeper.apk";
		private FileUnits fileUnits;
		private String dirPath;
		/**
		 * Set by handleMessage when a newer version is found and read later by the update button's
		 * listener.
		 */
		private String apkUrl;

		public GetReleaseFile(Looper looper) {
			super(looper);
			fileUnits = new FileUnits();
			dirPath = context.getResources().getString(R.string.external_storage_path);
		}

		@Override
		public void handleMessage(Message msg) {
			DownLoadHelper downLoadHelper = new DownLoadHelper(
					context.getResources().getString(R.string.more_up_grade_url));
			String releaseInfo = downLoadHelper.downLoadToString();
			// Dismissed as soon as the fetch returns, whether it succeeded or not.
			getReleaseProgressDialog.dismiss();
			// A null or empty response shows the same message as unparsable JSON.
			if(releaseInfo == null || releaseInfo.length() == 0) {
				new MessageBox(context,R.string.more_up_grade_download_json_error,
						MessageBox.DURATION_LONG).show();
				return;
			}
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(releaseInfo);
				// A missing key makes get throw JSONException, which ends in the error message
				// below.
				int verCode = (Integer)jsonObject.get("verCode");
				// Only a strictly greater remote code counts as newer; an equal code reports that
				// the installed version is the latest.
				if(verCode > msg.arg1) {
					apkUrl = (String)jsonObject.get("apk");
					String verName = (String)jsonObject.get("verName");
					String features = (String)jsonObject.get("features");
					// Semicolons separate the feature items, e.g. "a;b" is shown on two lines.
					features = features.replace(";", "\n");
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							context);
					alertDialog.setTitle(R.string.more_up_grade_dialog_title);
					StringBuffer messageBuffer = new StringBuffer();
					messageBuffer.append(
							context.getResources().getString(R.string.more_up_grade_dialog_version_name)
							);
					messageBuffer.append(verName);
					messageBuffer.append("\n\n");
					messageBuffer.append(
							context.getResources().getString(R.string.more_up_grade_dialog_new_features)
							);
					messageBuffer.append("\n");
					messageBuffer.append(features);
					alertDialog.setMessage(messageBuffer.toString());
					alertDialog.setPositiveButton(R.string.more_up_grade_dialog_update_button, 
							dialogClickListener);
					alertDialog.setNegativeButton(R.string.more_up_grade_dialog_cancel_button, 
							null);
					alertDialog.show();
				} else {
					new MessageBox(context, R.string.more_up_grade_is_last_version,
							MessageBox.DURATION_LONG,
							android.R.drawable.ic_dialog_info).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				new MessageBox(context,R.string.more_up_grade_download_json_error,
						MessageBox.DURATION_LONG).show();
			}
			
		}

		/**
		 * The helper, the size and the progress are shared with the nested callbacks below; a
		 * fileSize of 0 means the size is not yet known.
		 */
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			DownLoadHelper downLoadHelper;
			int fileSize;
			int downloadedSize;
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String state = Environment.getExternalStorageState();
				// Downloads only when external storage is mounted; otherwise an alert explains
				// why.
				if(state.equals(Environment.MEDIA_MOUNTED)){
					downLoadHelper = new DownLoadHelper(apkUrl);
					downloadApkProgressDialog = new ProgressDialog(context);
					downloadApkProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					downloadApkProgressDialog.setTitle(R.string.more_up_grade_dialog_download_apk_title);
					// Stays indeterminate until the first progress report, when the total size
					// becomes known.
					downloadApkProgressDialog.setIndeterminate(true);
					downloadApkProgressDialog.setCancelable(true);
					downloadApkProgressDialog.setOnCancelListener(downloadApkProgressCancelListener);
					downloadApkProgressDialog.show();
					downLoadHelper.ansycDownload(dirPath, APK_FILE_NAME, true, 
							progressUpdateCallBack, finishCallBack);
				} else {
					AlertDialog.Builder noSDCardAlertDialog = new AlertDialog.Builder(context);
					noSDCardAlertDialog.setTitle(R.string.more_up_grade_dialog_download_apk_fail);
					noSDCardAlertDialog.setMessage(R.string.more_up_grade_sdcard_not_ready);
					noSDCardAlertDialog.setNegativeButton(R.string.more_up_grade_sdcard_not_ready_button, null);
					noSDCardAlertDialog.show();
				}
			}
			
			DownloadCallBack.ProgressingCallBack progressUpdateCallBack = new DownloadCallBack.ProgressingCallBack() {
				
				@Override
				public void execute(int progress) {
					// The size is fetched on the first report and also becomes the bar's maximum;
					// if the helper returns 0, later reports fetch it again.
					if(fileSize == 0) {
						fileSize = downLoadHelper.getFileSize();
						downloadApkProgressDialog.setMax(fileSize);
					}
					downloadedSize = progress;
					downloadApkProgressDialog.setProgress(progress);
					downloadApkProgressDialog.setIndeterminate(false);
				}
			};
			
			DialogInterface.OnCancelListener downloadApkProgressCancelListener = new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog stops the download through the helper.
					downLoadHelper.stopDownLoad();
				}
			};
			
			DownloadCallBack.FinishCallBack finishCallBack = new DownloadCallBack.FinishCallBack() {
				
				@Override
				public void execute(Object object) {
					downloadApkProgressDialog.dismiss();
					// Installs only when the last progress equals a non-zero file size and the
					// result is non-null; e.g. a last report of 500 of 1000 shows the failure
					// message.
					if(downloadedSize == fileSize && downloadedSize != 0 && object != null) {
						Uri file = Uri.fromFile(new File(fileUnits.getFileFullPath(dirPath+APK_FILE_NAME)));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// This MIME type makes ACTION_VIEW hand the file to the package installer.
						intent.setDataAndType(file, "application/vnd.android.package-archive");
						context.startActivity(intent);
					} else {
						new MessageBox(context, R.string.more_up_grade_dialog_download_apk_fail,
								MessageBox.DURATION_LONG,
								android.R.drawable.ic_dialog_alert).show();
					}
				}
			};
		};
	}	
}
