/*
 * Reads a named properties file from the system class path as UTF-8 and returns its entries as a
 * String map; Start uses it for LOCAL starts.
 */
package com.brivinia.customer.product.start;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

public class LocalObtainSysProperties implements Function<String, Map<String, String>>{

	@Override
	public Map<String, String> apply(String configFileName) {
		try (InputStream is=ClassLoader.getSystemResourceAsStream(configFileName)) {
			Properties properties=new Properties();
			// A missing resource leaves is null, so this reader throws NullPointerException, which
			// the IOException handler does not catch.
			properties.load(new InputStreamReader(is,"utf-8"));
			Map<String,String> map=new HashMap<>(64);
			for(String key:properties.stringPropertyNames()){
				map.put(key, properties.getProperty(key));
			}
			return map;
		} catch (IOException e) {
			e.printStackTrace();
			// Read errors yield an immutable empty map.
			return Collections.emptyMap();
		}
	}

}
