/*
 * Declares a startup step that may fail with an IOException, implemented by DependentFrontendImpl.
 */
package com.brivinia.customer.product.start;

import java.io.IOException;

public interface Dependent {
	public void process() throws IOException;
}
