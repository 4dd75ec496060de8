/*
 * Start serves HTTP with the after-hook and callback, and HTTPS without either.
 */
package com.brivinia.customer.product.start;

public enum StartProtocol {
	HTTP, HTTPS
}
