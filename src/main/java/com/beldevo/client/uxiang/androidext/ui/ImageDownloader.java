package com.beldevo.client.uxiang.androidext.ui;

/**
 * 图片下载器; 现在只被 TabShoppingCartFragment 声明为字段, 没有调用
 */
public class ImageDownloader {
}
