/*
 * Callbacks for DownLoadHelper: progress gets a running count, finish gets the result or null.
 */
package com.garmerex.carkeeper;

public interface DownloadCallBack {
	public interface ProgressingCallBack{
		public void execute(int progress);
	}
	
	public interface FinishCallBack{
		public void execute(Object result);
	}

}
