/*
 * Chooses whether Start.getSysConfig reads a local file or the remote URL.
 */
package com.brivinia.customer.product.start;

public enum StartType {
	/**
	 * 从客户中心获取配置信息启动，比如数据库信息。
	 */
	ONLINE,
	/**
	 * 使用本地配置信息启动
	 */
	LOCAL
}
