/*
 * Bean holding one version string, the shape of the monitor reply's data.
 */
package com.brivinia.customer.product.start.web.response;

public class MonitorAppResponse {
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
