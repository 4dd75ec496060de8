package com.brivinia.customer.product.start;

/**
 * 
 * @desc https相关的配置属性key
 */
public class HttpsPropertys {
    //keystore 资源路径
    public static final String KEYSTORE_CLASSPATH_KEY = "keystore";
    //truststore资源路径
    public static final String TRUSTSTORE_CLASSPATH_KEY = "truststore";
    //keystore 密码
    public static final String KEYSTORE_PASS_KEY = "keystore.password";
    //truststore密码
    public static final String TRUSTSTORE_PASS_KEY = "truststore.password";
    //keystore 别名
    public static final String KEY_ALIAS_KEY = "keystore.alias";
    //https端口
    public static final String HTTPS_PORT_KEY = "https.port";
}
