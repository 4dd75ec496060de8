/*
 * Fetches one project's system configuration for a product from the configured URL and returns the
 * response data as a map; Start uses it for ONLINE starts.
 */
package com.brivinia.customer.product.start;

import com.brivinia.customer.product.start.utils.RestTemplateUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineObtainSysProperties implements BiFunction<String, String, Map<String,String>>{
	static final Logger LOGGER = LoggerFactory.getLogger(OnlineObtainSysProperties.class);
	/**
	 * Fixed per instance; Start passes in its static config URL.
	 */
	private String getConfigUrl;
	public OnlineObtainSysProperties(String getConfigUrl) {
		this.getConfigUrl=getConfigUrl;
	}
	@Override
	public Map<String, String> apply(String productId,String projectName) {
		// productId and projectName go as the trailing URL arguments, in that order.
		Response response = RestTemplateUtils.rt.postForObject(getConfigUrl, null, Response.class, productId, projectName);
		Object backData = response.getData();
		if (backData != null) {
			return (LinkedHashMap<String, String>) backData;
		}
		LOGGER.warn("产品ID[{}]下的项目[{}]没有读取到任何配置信息！", productId, projectName);
		// With no data the result is an immutable empty map, which makes
		// AbstractConfigReplace.reflushProcess fail its check.
		return Collections.emptyMap();
	}

}
