/*
 * Holds a reply of the form {"success":…,"data":…}. Jackson sets success through the constructor
 * and data through its setter.
 */
package com.brivinia.customer.product.start;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 客户中心与监控接口的统一返回格式
 */
public class Response {
	private final boolean success;
	private Object data;

	@JsonCreator
	public Response(@JsonProperty("success") boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
