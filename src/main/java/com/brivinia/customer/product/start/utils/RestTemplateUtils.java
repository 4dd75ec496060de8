/*
 * Holds one shared RestTemplate, built once when the class loads, with a fixed converter list for
 * form encoding, plain strings and JSON through Jackson.
 */
package com.brivinia.customer.product.start.utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RestTemplateUtils {

    /**
     * Public and static, so every caller shares this one instance and its settings.
     */
    public static RestTemplate rt = null;

    static {
        rt = new RestTemplate();
        FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
        StringHttpMessageConverter stringConverter = new StringHttpMessageConverter();
        MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();
        List<HttpMessageConverter<?>> messageConverterList = new ArrayList<>();
        messageConverterList.add(formConverter);
        messageConverterList.add(stringConverter);
        messageConverterList.add(jsonConverter);
        // This replaces the default converters. RestTemplate tries them in list order, so a
        // MultiValueMap body is form-encoded, a String goes as text and other objects go through
        // JSON.
        rt.setMessageConverters(messageConverterList);
    }
}
