package com.beldevo.client.uxiang.common;

/**
 * 下载进度消息处理回调接口
 */
public interface ProgressCallback {
	
	/**
     * Once the message send finish, use this method the set the max size of the progress bar
     */
	void onSetMaxSize(int maxSize);
	
	/**
     * Once the progress bar need to update the progress status, use this method
     */
	void onProgress(int progress);
	
	/**
	 * Called once the process finished. you need to end the responding dialog here
	 */
	void onFinish();
	
	
	/**
	 * Called if  exception occurs during process. you need to end the responding dialog here
	 */
	void onException(Exception e);

}
