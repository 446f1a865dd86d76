/*
 * Mutable row data read by NetAdapter.getView; url also keys that adapter's image cache.
 */
package com.example.listview_net;

//列表的一行：name手机号，time昵称，url头像地址
public class Item {
	public String name;
	public String time;
	public String url;
}
