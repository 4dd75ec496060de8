/*
 * Start passes the product ID, app name and fetched configuration; a null hook counts as approval.
 */
package com.brivinia.customer.product.start;

import java.util.Map;

/**
 * 
 * 启动前的预处理
 * 返回false 则表示启动前的预处理中出现了问题,直接退出启动
 */
public interface StartBefore {
	boolean before(String productId, String appName, Map<String, String> sysConfig);
}
