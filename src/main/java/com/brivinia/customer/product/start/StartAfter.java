/*
 * Optional hook that Start invokes on HTTP starts, before any ONLINE callback.
 */
package com.brivinia.customer.product.start;

import java.util.Map;

public interface StartAfter {
	void after(String productId, String appName, Map<String, String> sysConfig);
}
