/*
 * Start rejects dev and uses the name to pick <name>-appStart.properties.
 */
package com.brivinia.customer.product.start;

/**
 * 表示需要spring 加载什么文件和文件夹下的配置文件
 */
public enum SpringProfile {
	dev,prod,test;
}
