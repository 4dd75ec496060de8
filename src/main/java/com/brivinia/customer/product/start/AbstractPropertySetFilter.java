/*
 * Downloads remote files as raw bytes to overwrite local ones, and builds paths under the web
 * application root found from the classes directory.
 */
package com.brivinia.customer.product.start;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.client.RestTemplate;

public abstract class AbstractPropertySetFilter implements PropertySetFilter {
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPropertySetFilter.class);
	
	private static String webappPath = null;
	
    private static RestTemplate restTemplate;
	
	public abstract void loadProperties();
	
	static{
		// Only the byte-array converter is registered, which lets replaceFile read any response
		// body as byte[].
		List<HttpMessageConverter<?>> list = new ArrayList<HttpMessageConverter<?>>();
		list.add(new ByteArrayHttpMessageConverter());
		restTemplate = new RestTemplate(list) ;
		
	}
	
	protected static String getWebappPath(){
		// Computed once, then cached: "/srv/app/webapp/WEB-INF/classes/" becomes
		// "/srv/app/webapp/", and a path without "/webapp/" stays unchanged.
		if (webappPath == null) {
			//先查出classes路径
			String path = AbstractPropertySetFilter.class.getClassLoader().getResource("").getPath();
			//再把classes路径变成webapp路径
			path = path.replaceFirst("(/webapp/).*$", "$1");
			//把 “file:” 前缀去掉
			webappPath = path.replaceFirst("^file:", "");
		}
		return webappPath;
	}
	
	protected static String getImgPath(String imgPath){
		// Plain concatenation, so imgPath is appended right after the root's trailing slash.
		return getWebappPath() + imgPath;
	}
	
    public static void replaceFile(File file, String fileUrl){
		byte[] bytes = restTemplate.getForObject(fileUrl, byte[].class);
    	//如果获取到远程文件内容，则替换本地文件
    	if (bytes != null && bytes.length > 0) {
    		try {
    			FileCopyUtils.copy(bytes, file);
    		} catch (IOException e) {
    			LOGGER.error("替换文件异常！", e);
    		}
    	}else{
    		LOGGER.warn("未能获取远程文件！");
    	}
    }
}
