/*
 * Drives application startup. run loads the profile's service URLs into static fields, checks the
 * profile, fetches system configuration locally or online and copies it into system properties. It
 * then runs the before-hook and starts Tomcat over HTTP or HTTPS. Only loadLocalProperties sets
 * the static URLs, so getSysConfig and the callback rely on it having run first.
 */
package com.brivinia.customer.product.start;

import com.brivinia.customer.product.start.utils.RestTemplateUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClientException;

public class Start {
	static final Logger LOGGER = LoggerFactory.getLogger(Start.class);
	/**
	 * 系统变量中代表产品ID的key
	 */
	public static final String SYS_CUSTOMER_PRODUCT_ID_KEY = "CUSTOMER_PRODUCT_ID";
	/**
	 * Names of system properties: run requires appName, and productId is read only under the test
	 * profile.
	 */
	static final String projectEnNameKey = "appName";
	static final String productIdKey = "productId";
	/**
	 * 一个产品对应的部署应用是否在客户中心进行验证的请求URL
	 * */
	private static String appCheckUrl;
	/**
	 * 从客户中心获取指定产品ID下指定的部署应用的系统配置属性的请求URL
	 * */
	private static String getConfigUrl;
	/**
	 * 项目启动时，通知客户中心，本项目已成功生成是否成功的回调URL
	 */
	private static String callbackAfterStartup;
	/**
	 * Selects profile, configuration source and protocol for run.
	 */
	private StartOption option;

	/**
	 * Defaults to prod, ONLINE and HTTP.
	 */
	public Start() {
		option = new StartOption();
	}

	public Start(StartOption option) {
		super();
		this.option = option;
	}

	public void run(StartBefore startBefore, StartAfter startAfter) {
		loadLocalProperties(option.getSpringProfile());
		String appName = System.getProperty(projectEnNameKey);
		if (StringUtils.isEmpty(appName)) {
			throw new RuntimeException("没有设置项目名称！！！");
		}
		// check runs before productId is read, because under test it copies productId into
		// CUSTOMER_PRODUCT_ID.
		check();
		String productId = System.getProperty(SYS_CUSTOMER_PRODUCT_ID_KEY);
		final Map<String, String> sysConfig = getSysConfig(option,productId,appName);
		// Each fetched entry overwrites any system property of the same name; an empty map changes
		// nothing.
		sysConfig.forEach((k, v) -> {
			System.setProperty(k, v);
		});

		LOGGER.info("准备启动{}...", appName);
		// A null hook counts as approval.
		if (startBefore == null) {
			startBefore = new StartBefore() {
				@Override
				public boolean before(String productId, String appName, Map<String, String> sysConfig) {
					return true;
				}
			};
		}
		// A false result skips starting the server, and run simply returns.
		if (startBefore.before(productId, appName, sysConfig)) {
			switch (option.getProtocol()) {
			case HTTP:
				TomcatWeb.run(new Callable<Object>() {

					@Override
					public Object call() throws Exception {
						// The after-hook is optional, and the callback is made only for ONLINE
						// starts.
						if(startAfter!=null) {
							startAfter.after(productId, appName, sysConfig);
						}
						if (StartType.ONLINE.equals(option.getStartType())) {
							callbackCustomerCenter(productId, appName);
						} 
						return null;
					}

				});
				break;
			case HTTPS:
				//启动 https 这里暂时没有在线回调，需要的话可以自己加上
				TomcatWeb.runWithHttps();
				break;
			default:
				throw new UnsupportedOperationException("不支持以协议:" + option.getProtocol() + " 启动");
			}
		}
	}

	private void check() {

		// dev is always rejected, prod validates only ONLINE starts, and test requires a productId
		// system property.
		switch (option.getSpringProfile()) {
		case dev:
			throw new UnsupportedOperationException("不支持以dev启动");
		case prod:
			checkWithProd();
			break;
		case test:
			checkWithTest();
			break;
		default:
			throw new UnsupportedOperationException("未知springProfile:" + option.getSpringProfile());
		}
	}

	void checkWithTest() {
		String productIdString = System.getProperty(productIdKey);
		if (productIdString == null) {
			throw new RuntimeException("使用test启动项目，但System中确没有读取到productId!");
		} else {
			System.setProperty(SYS_CUSTOMER_PRODUCT_ID_KEY, productIdString);
		}
		
	}

	void checkWithProd() {
		if (StartType.ONLINE.equals(option.getStartType())) {
			// The public IP is checked against appCheckUrl; LOCAL starts under prod skip this
			// check.
			if (!ProductValidation.checkIPisValid(appCheckUrl, ProductValidation.getPublicNetIP())) {
				LOGGER.info("应用校验失败！");
				throw new RuntimeException("应用校验失败！");
			}
		}
	}

	public static final Map<String, String> getSysConfig(StartOption option,String productId,String appName) {
		// LOCAL ignores productId and appName and reads systemProperty.properties from the class
		// path.
		switch (option.getStartType()) {
		case LOCAL:
			return new LocalObtainSysProperties().apply("systemProperty.properties");
		case ONLINE:
			return new OnlineObtainSysProperties(getConfigUrl).apply(productId, appName);
		default:
			return Collections.EMPTY_MAP;
		}
	}

	/**
	 * 当前运行的构建版本，取自pom.xml
	 */
	public static String getVersion() {
		try {
			// A missing version key returns null, and a missing file becomes an unchecked
			// exception.
			return PropertiesLoaderUtils.loadProperties(new ClassPathResource("version.properties")).getProperty("version");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 加载客户中心服务器信息
	 * 
	 * @param profiles
	 */
	static final void loadLocalProperties(SpringProfile profiles) {
		try {
			// For example, profile test reads test-appStart.properties; absent keys leave the
			// matching URL null.
			String propertiesName = profiles + "-appStart.properties";
			Properties properties = PropertiesLoaderUtils.loadProperties(new ClassPathResource(propertiesName));
			appCheckUrl = properties.getProperty("app.check.url");
			getConfigUrl = properties.getProperty("get.config.url");
			callbackAfterStartup=properties.getProperty("callback.after.startup");
			// Under test, a server system property replaces the first host match in the config URL
			// only; the check and callback URLs keep their file values.
			if(SpringProfile.test.equals(profiles)) {
				String server=System.getProperty("server");
				if(server!=null) {
					getConfigUrl=getConfigUrl.replaceFirst("center\\.company\\.example", server);
				}
			}
			
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * 
	 * @param productId 产品ID
	 * @param projectEnName 项目英文名称
	 */
	private static final void callbackCustomerCenter(String productId, String projectEnName) {
		try {
			// productId and projectEnName are the trailing URL arguments; client errors are
			// printed, not rethrown.
			String callBackStr=RestTemplateUtils.rt.getForObject(callbackAfterStartup, String.class, productId,projectEnName);
			System.out.println("-->callBackStr:"+callBackStr);
		} catch (RestClientException e) {
			e.printStackTrace();
		}
	}
}
