/*
 * Holds the three startup choices Start switches on; the no-argument form means prod, ONLINE and
 * HTTP. The three-argument constructor checks nothing, so a null choice fails only once Start uses
 * it.
 */
package com.brivinia.customer.product.start;

public class StartOption {
	private SpringProfile springProfile;
	private StartType startType;
	private StartProtocol protocol;

	public StartOption() {
		this.springProfile = SpringProfile.prod;
		this.startType = StartType.ONLINE;
		this.protocol = StartProtocol.HTTP;
	}

	public StartOption(SpringProfile springProfile, StartType startType, StartProtocol protocol) {
		this.springProfile = springProfile;
		this.startType = startType;
		this.protocol = protocol;
	}

	public SpringProfile getSpringProfile() {
		return springProfile;
	}

	public StartType getStartType() {
		return startType;
	}

	public StartProtocol getProtocol() {
		return protocol;
	}

}
