/*
 * Holds a file name paired with its raw bytes as a plain data carrier with public, mutable fields.
 */
package com.beldevo.client.uxiang.remote;

public class BinaryItem {

    //文件名称
    public String name;
    //二进制数据
    public byte[] data;

    public BinaryItem() {

    }

    public BinaryItem(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

}
