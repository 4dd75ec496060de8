/*
 * Contract for filters that each take a map of string properties.
 */
package com.brivinia.customer.product.start;

import java.util.Map;

public interface PropertySetFilter {
	public void process(Map<String, String> properties);
}
