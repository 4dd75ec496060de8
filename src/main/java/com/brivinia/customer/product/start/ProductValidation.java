/*
 * Asks the customer center whether this machine is an allowed deployment, and finds the local IPv4
 * address to identify it by. getPublicNetIP scans the network interfaces for that address.
 * checkIPisValid posts the address into the center's check URL and reads the shared Response
 * format.
 */
package com.brivinia.customer.product.start;

import com.brivinia.customer.product.start.utils.RestTemplateUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestClientException;

/**
 * 部署应用的校验：由客户中心判断本机地址是否为合法的部署
 */
public class ProductValidation {
	static final Logger LOGGER = LoggerFactory.getLogger(ProductValidation.class);

	/**
	 * @param appCheckUrl 客户中心的校验URL，以ip为参数
	 * @param ip 本机地址
	 * @return 客户中心答复成功时为true，网络异常或拒绝时为false
	 */
	public static boolean checkIPisValid(String appCheckUrl, String ip) {
		try {
			// ip fills the URI template variable in appCheckUrl and the request has no body; a
			// null reply counts as refused.
			Response response = RestTemplateUtils.rt.postForObject(appCheckUrl, null, Response.class, ip);
			return response != null && response.isSuccess();
		} catch (RestClientException e) {
			LOGGER.error("请求客户中心校验应用异常！", e);
			return false;
		}
	}

	/**
	 * 从本机网卡中取地址：公网地址优先，没有时取内网地址
	 */
	public static String getPublicNetIP() {
		String ip = null;
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!(address instanceof Inet4Address) || address.isLoopbackAddress() || address.isLinkLocalAddress()) {
						continue;
					}
					// The first address that is not site-local is returned at once; site-local
					// ones such as 192.168.x.x only serve as a fallback.
					if (!address.isSiteLocalAddress()) {
						return address.getHostAddress();
					}
					// Only the first site-local address seen is kept, so a later one never
					// replaces it.
					if (ip == null) {
						ip = address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			LOGGER.error("读取本机网卡地址异常！", e);
		}
		// Null when no interface has a qualifying address or when listing the interfaces failed.
		return ip;
	}
}
