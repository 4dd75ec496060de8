/*
 * Supports startup replacement steps. It finds the deployed webapp directory once and caches it in
 * a static field. A shared byte-only client downloads remote files that overwrite local ones, and
 * the system configuration is checked again before a subclass's process() runs.
 */
package com.brivinia.customer.product.start;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.client.RestTemplate;

public abstract class AbstractConfigReplace implements ConfigReplace{
	private static final Logger LOGGER=LoggerFactory.getLogger(AbstractConfigReplace.class);
	private static String webappPath=null;
	private static RestTemplate restTemplate;
	static{
		// Only a byte-array converter is registered, so this client reads response bodies as
		// byte[] and nothing else.
		List<HttpMessageConverter<?>> list=new ArrayList<>();
		list.add(new ByteArrayHttpMessageConverter());
		restTemplate=new RestTemplate(list);
	}
	public static String getWebappPath(){
		if(webappPath==null){
			// Keeps the class-path root up to its first /webapp/ segment, e.g.
			// /a/webapp/WEB-INF/classes/ becomes /a/webapp/; a path without that segment stays
			// whole.
			String path=AbstractConfigReplace.class.getClassLoader().getResource("").getPath().replaceFirst("(/webapp/).*$", "$1");
			webappPath=path.replaceFirst("^file:", "");
		}
		return webappPath;
	}
	protected static String getImgPath(String imgPath){
		return getWebappPath()+imgPath;
	}
	/**
	 * 
	 * @param file 要保存为的文件对象
	 * @param fileUrl 远程文件URL地址
	 */
	public void replaceFile(File file,String fileUrl){
		byte [] bytes=restTemplate.getForObject(fileUrl, byte[].class);
		// An empty or missing body leaves the file untouched, and write failures are only logged.
		if(bytes!=null&&bytes.length>0){
			try {
				FileCopyUtils.copy(bytes, file);
			} catch (IOException e) {
				LOGGER.error("替换文件异常！",e);
			}
		}else{
			LOGGER.warn("未能获取远程文件！");
		}
	}
	public abstract void loadProperties();
	/**
	 * 重新获取配置信息，不为空时执行处理逻辑
	 */
	public void reflushProcess(String productId,String projectName) {
		// The default StartOption means ONLINE, so this needs the URL stored by
		// Start.loadLocalProperties; an empty or null map makes Validate throw before process()
		// runs.
		Map<String,String> map=Start.getSysConfig(new StartOption(), productId, projectName);
		Validate.notEmpty(map,"获取配置信息为空");
		this.process();
	}
}
