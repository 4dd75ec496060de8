package com.brivinia.customer.product.start;

import java.io.IOException;

public class ProductGenerateStart {

	/**
	 * @param args 启动参数 PROFILE TYPE PROTOCOL，例如 test ONLINE HTTP；不传时以 prod ONLINE HTTP 启动
	 */
	public static void main(String[] args) {
		StartOption option = args.length == 0 ? new StartOption()
				: new StartOption(SpringProfile.valueOf(args[0]), StartType.valueOf(args[1]), StartProtocol.valueOf(args[2]));
		new Start(option).run((productId, appName, sysConfig) -> {
			try {
				new DependentFrontendImpl().process();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}, null);
	}
}
