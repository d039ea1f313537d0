/*
 * A worker loop that takes image requests from a shared queue and loads each bitmap with retries.
 * It hands the result to the request's Handler so the ImageView is updated on that Handler's
 * thread. The loop has no exit condition.
 */
package com.beldevo.client.uxiang.biz.consumer;

import android.graphics.Bitmap;

import com.beldevo.client.uxiang.biz.LoadImgDO;
import com.beldevo.client.uxiang.common.ImageUtil;
import com.beldevo.client.uxiang.util.MyQueue;

/**
 * 加载图片的消费者
 */
public class LoadImageConsumer implements Runnable {

	/** 消息队列 */
	private MyQueue<LoadImgDO> myQueue;

	public LoadImageConsumer(MyQueue<LoadImgDO> myQueue) {
		this.myQueue = myQueue;
	}

	@Override
	public void run() {
		for (;;) {
			final LoadImgDO loadImgDO = myQueue.take();
			final Bitmap bitmap = tryLoadImage(loadImgDO);
			if (bitmap != null) {
				// A bitmap is posted only on success, so after a failed load the view keeps its
				// current image.
				loadImgDO.getHandler().post(new Runnable() {
					@Override
					public void run() {
						loadImgDO.getImageView().setImageBitmap(bitmap); // 设置显示图片
					}
				});
			}
		}
	}

	/**
	 * 设置迭代尝试加载图片
	 * @param loadImageDO
	 * @return 加载到的图片，多次失败后返回null
	 */
	private Bitmap tryLoadImage(LoadImgDO loadImageDO) {
		// Up to five attempts with a 300 ms pause after each failure. An interrupt restores the
		// interrupt flag and lets the retries continue.
		final int tryTimes = 5;
		for (int i = 0; i < tryTimes; i++) {
			try {
				return ImageUtil.getBitmap(loadImageDO.getPicName(), loadImageDO.getPicUrl());
			} catch (Exception e) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
				}
			}
		}
		return null;
	}
}
