/*
 * Declares the single hook that AbstractConfigReplace runs after its configuration check passes.
 */
package com.brivinia.customer.product.start;

public interface ConfigReplace {
	
	/**
	 * 启动过程中需要额外处理的逻辑
	 */
	public abstract void process();
}
