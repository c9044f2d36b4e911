/*
 * Fetches a URL with HTTP POST and delivers the body as a string or as a file in storage, either
 * blocking or through an AsyncTask. All paths share one lazily opened connection: the first call
 * that needs it runs init, which sends the post parameters, and later calls reuse that same
 * connection. Asynchronous downloads keep their callbacks in fields that the task calls on the UI
 * thread for progress and completion. setUrlString and setPostParams therefore only matter before
 * the connection is first opened.
 */
package com.garmerex.carkeeper;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

public class DownLoadHelper {

	/**
	 * Created once by init and never reset, so one helper serves one request.
	 */
	private HttpURLConnection urlConnection;
	private List<NameValuePair> params;
	private String urlString;
	private FileUnits units;
	private AsyncdownLoadToString asyncDownString;
	private AsyncDownloadToStorage asyncDownFile;
	private DownloadCallBack.FinishCallBack strFinishCallBack;
	private DownloadCallBack.FinishCallBack fileFinishCallBack;
	private DownloadCallBack.ProgressingCallBack strProgressUpdateCallBack;
	private DownloadCallBack.ProgressingCallBack fileProgressUpdateCallBack;

	private final static String TAG = DownLoadHelper.class.getSimpleName();

	public DownLoadHelper(String urlString) {
		super();
		if (urlString == null || urlString.length() == 0) {
			throw new NullPointerException();
		}

		units = new FileUnits();
		this.urlString = urlString;

	}

	/**
	 * Opens the connection, writes the body and connects. URL and IO errors are only printed.
	 */
	private void init() {
		if (urlString == null || urlString.length() == 0) {
			throw new NullPointerException();
		}
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");

			// The parameters are joined with '&' from each pair's toString, so two pairs give text
			// of the form "a=1&b=2".
			if (params != null) {
				String pars = "";
				for (int i = 0; i < params.size(); i++) {
					NameValuePair p = params.get(i);
					pars += p.toString();
					if (i != params.size() - 1) {
						pars += "&";
					}
				}
				urlConnection.getOutputStream().write(pars.getBytes());

			}
			// The output stream is flushed and closed even without parameters, so an empty body is
			// sent before connect.
			urlConnection.getOutputStream().flush();
			urlConnection.getOutputStream().close();
			urlConnection.setConnectTimeout(10000);
			urlConnection.connect();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		if (urlString == null || urlString.length() == 0) {
			throw new NullPointerException();
		}

		this.urlString = urlString;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setPostParams(List<NameValuePair> params) {
		this.params = params;
	}

	public int requestCode() {
		if (urlConnection == null) {
			init();
		}
		// 400 is returned when the response code cannot be read.
		int responseCode = 400;
		try {
			responseCode = urlConnection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseCode;
	}

	public int getFileSize() {
		if (urlConnection == null) {
			init();
		}
		// getContentLength gives -1 when the server sends no length.
		return urlConnection.getContentLength();
	}

	/**
	 * cancel(true) interrupts the running task. AsyncTask then skips onPostExecute, so the finish
	 * callback is not called.
	 */
	public void stopDownLoad() {
		if (asyncDownFile != null) {
			asyncDownFile.cancel(true);
		}
		if (asyncDownString != null) {
			asyncDownString.cancel(true);
		}
	}

	public void asyncDownString(DownloadCallBack.ProgressingCallBack progress,
			DownloadCallBack.FinishCallBack finish) {
		strFinishCallBack = finish;
		strProgressUpdateCallBack = progress;

		asyncDownString = new AsyncdownLoadToString();
		asyncDownString.execute();
	}

	/**
	 * Blocks the caller and returns null unless the response is 200.
	 */
	public String downLoadToString() {
		if (urlConnection == null) {
			init();
		}

		String result = null;
		try {
			int code = urlConnection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream input = urlConnection.getInputStream();
				result = inputStreamToString(input);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private String inputStreamToString(InputStream input) {
		BufferedReader in = new BufferedReader(new InputStreamReader(input));
		StringBuffer buffer = new StringBuffer();
		String line = null;
		try {
			// readLine strips line terminators and they are not put back, unlike the async string
			// download.
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * dirPath and filename are joined directly, so dirPath must end with a separator.
	 */
	public void ansycDownload(String dirPath, String filename, boolean isOverWrite,
			DownloadCallBack.ProgressingCallBack progress,
			DownloadCallBack.FinishCallBack finish) {
		fileFinishCallBack = finish;
		fileProgressUpdateCallBack = progress;

		// With overwrite the old file is deleted first, so the check below falls through to a new
		// download.
		if (units.checkFileExists(dirPath + filename) && isOverWrite == true) {
			units.deleteFile(dirPath + filename);
		}

		// An existing file kept without overwrite ends at once: the finish callback gets null and
		// nothing is fetched.
		if (units.checkFileExists(dirPath + filename) && isOverWrite == false) {
			if (fileFinishCallBack != null) {
				fileFinishCallBack.execute(null);
			}
		} else {
			asyncDownFile = new AsyncDownloadToStorage(dirPath, filename);
			asyncDownFile.execute();
		}

	}

	private class AsyncdownLoadToString extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {
			if (urlConnection == null) {
				init();
			}
			int code;
			InputStream input;
			try {
				code = urlConnection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					return null;
				}
				input = urlConnection.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
				Log.i(TAG, e.getMessage());
				return null;
			}

			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			StringBuffer buffer = new StringBuffer();
			String line = null;
			int size = 0;
			try {
				while ((line = in.readLine()) != null) {
					// Each line gets "\n" back, and size counts characters, not bytes, so progress
					// is a character total reported once per line.
					line = line + "\n";
					size += line.length();
					buffer.append(line);
					publishProgress(size);
				}
				return buffer.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Runs on the UI thread with the latest running total.
		 */
		protected void onProgressUpdate(Integer... progress) {
			int length = progress[0];
			if (strProgressUpdateCallBack != null) {
				strProgressUpdateCallBack.execute(length);
			}
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			if (strFinishCallBack != null) {
				strFinishCallBack.execute(result);
			}
			super.onPostExecute(result);
		}

	}

	private class AsyncDownloadToStorage extends AsyncTask<Void, Integer, File> {

		private String dirPath;
		private String filename;
		private InputStream input;

		public AsyncDownloadToStorage(String dirPath, String filename) {
			this.dirPath = dirPath;
			this.filename = filename;
		}

		@Override
		protected void onPostExecute(File result) {
			if (fileFinishCallBack != null) {
				fileFinishCallBack.execute(result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			int length = progress[0];
			if (fileProgressUpdateCallBack != null) {
				fileProgressUpdateCallBack.execute(length);
			}

			super.onProgressUpdate(progress);
		}

		/**
		 * Returns the created file, which may be partly written if reading fails, or null when the
		 * response is not 200 or the connection fails.
		 */
		@Override
		protected File doInBackground(Void... params) {
			File file = null;
			OutputStream output = null;

			if (urlConnection == null) {
				init();
			}
			try {

				int code = urlConnection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					return file;
				}
				input = urlConnection.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
				Log.i(TAG, e.getMessage());
				return file;
			}

			int downLoadfileSize = 0;
			try {
				units.createDIR(dirPath);
				file = units.createFile(dirPath + filename);
				output = new FileOutputStream(file);

				// Copies in 1024-byte chunks. Progress is the byte count so far, e.g. 1024, 2048,
				// then 2548 for a 2548-byte body.
				byte[] buffer = new byte[1024];
				int size = 0;
				while ((size = input.read(buffer)) != -1) {
					output.write(buffer, 0, size);
					downLoadfileSize += size;
					publishProgress(downLoadfileSize);
				}
				output.flush();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return file;
		}

	}
}
