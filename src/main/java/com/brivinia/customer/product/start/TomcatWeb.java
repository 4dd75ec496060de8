/*
 * Starts an embedded Tomcat that serves one webapp, over plain HTTP through run or with an added
 * SSL connector through runWithHttps. Both entry points first print the JVM system properties.
 * They then fill the base directory, webapp folder, context path, port and Spring profile from
 * system properties or defaults, and pass them to a private starter. The starter builds the
 * server, attaches an access log valve, starts it and blocks in await until shutdown, so run does
 * not return before then. Tomcat startup errors are printed, not rethrown.
 */
package com.brivinia.customer.product.start;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.servlet.ServletException;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.AccessLogValve;
import org.apache.coyote.http11.Http11NioProtocol;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StringUtils;

public class TomcatWeb {

    private final static Logger LOGGER = LoggerFactory.getLogger(TomcatWeb.class);

    /**
     * Same as run(null): starts over HTTP with no post-start callback.
     */
    public final static void run() {
        run(null);
    }

    /**
     * When callable is not null, it is invoked once after Tomcat has started and before the thread
     * blocks; any exception it throws is printed and the server keeps running.
     */
    public final static void run(Callable callable) {
        printSysProperties();
        String tomcatBaseDir = System.getProperty("tomcatBaseDir");
        String root = "";
        if (StringUtils.isEmpty(tomcatBaseDir)) {
            // Without tomcatBaseDir, the project root is taken from the classpath root; for
            // example "/work/app/target/classes/" becomes "/work/app", which gives a base dir of
            // "/work/app/target".
            root = ProductGenerateStart.class.getResource("/").getPath().replace("/target/classes/", "");
            tomcatBaseDir = root + "/target";
            LOGGER.info("tomcatBaseDir:\t" + tomcatBaseDir);
        }

        String webappDirLocation = System.getProperty("webappPath");
        if (StringUtils.isEmpty(webappDirLocation)) {
            // root stays empty when tomcatBaseDir was supplied, so in that case this default
            // resolves to "/src/main/webapp" rather than a folder under the project.
            webappDirLocation = new File(root + "/src/main/webapp").getAbsolutePath();
        }

        String contextPath = System.getProperty("contextPath");
        if (StringUtils.isEmpty(contextPath)) {
            contextPath = "/";
        }

        String portStr = System.getProperty("tomcatPort");
        int port = 8080;
        if (!StringUtils.isEmpty(portStr)) {
            // A tomcatPort that is not a number makes parseInt throw NumberFormatException before
            // any server is built.
            port = Integer.parseInt(portStr);
        }
        String profile = System.getProperty("spring.profiles.active");
        LOGGER.info("spring.profiles.active=" + profile);
        if (StringUtils.isEmpty(profile)) {
            // The default profile is written back as a system property before Tomcat starts, so
            // the webapp reads "dev" when it starts.
            System.setProperty("spring.profiles.active", "dev");
        }

        runAsHttp(callable, tomcatBaseDir, webappDirLocation, contextPath, port);
    }

    /**
     * Port, base dir and connector encoding are set before the webapp is added and the server
     * started, because start binds the connector and deploys the context.
     */
    private static void runAsHttp(Callable callable, String tomcatBaseDir, String webappDirLocation, String contextPath, int port) {
        try {
            Tomcat tomcat = new Tomcat();
            tomcat.setPort(port);
            tomcat.setBaseDir(tomcatBaseDir);
            // UTF-8 makes percent-encoded non-ASCII characters in request paths decode as UTF-8.
            tomcat.getConnector().setURIEncoding("UTF-8");
            LOGGER.info("configuring app with basedir: " + tomcatBaseDir);
            tomcat.addWebapp(contextPath, webappDirLocation);
            LOGGER.info("项目路径：" + contextPath);
            LOGGER.info("webappDirLocation:" + webappDirLocation);
            AccessLogValve accessLogValve = new AccessLogValve();
            // Each access log line begins with the X-Forwarded-For request header, followed by
            // remote host, identity, user, time, request line, status and bytes sent.
            accessLogValve.setPattern("%{X-Forwarded-For}i %h %l %u %t \"%r\" %s %b");
            accessLogValve.setSuffix(".txt");
            // The valve sits on the host pipeline, so it logs requests for every context on that
            // host, into ".txt" files under the base directory.
            tomcat.getHost().getPipeline().addValve(accessLogValve);
            tomcat.start();
            if (callable != null) {
                try {
                    callable.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // await blocks until the server receives its shutdown command; the method returns only
            // after that.
            tomcat.getServer().await();
        } catch (ServletException e) {
            e.printStackTrace();
        } catch (LifecycleException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers the same settings with the same defaults as run, but takes no callback and starts
     * with the SSL connector added.
     */
    public final static void runWithHttps() {
        printSysProperties();
        String tomcatBaseDir = System.getProperty("tomcatBaseDir");
        String root = "";
        if (StringUtils.isEmpty(tomcatBaseDir)) {
            root = ProductGenerateStart.class.getResource("/").getPath().replace("/target/classes/", "");
            tomcatBaseDir = root + "/target";
            LOGGER.info("tomcatBaseDir:\t" + tomcatBaseDir);
        }

        String webappDirLocation = System.getProperty("webappPath");
        if (StringUtils.isEmpty(webappDirLocation)) {
            webappDirLocation = new File(root + "/src/main/webapp").getAbsolutePath();
        }

        String contextPath = System.getProperty("contextPath");
        if (StringUtils.isEmpty(contextPath)) {
            contextPath = "/";
        }

        String portStr = System.getProperty("tomcatPort");
        int port = 8080;
        if (!StringUtils.isEmpty(portStr)) {
            port = Integer.parseInt(portStr);
        }
        String profile = System.getProperty("spring.profiles.active");
        LOGGER.info("spring.profiles.active=" + profile);
        if (StringUtils.isEmpty(profile)) {
            System.setProperty("spring.profiles.active", "dev");
        }

        runAsHttps(tomcatBaseDir, webappDirLocation,contextPath,port);
    }

    private static void printSysProperties() {
        LOGGER.info("*****************************系统属性*****************************");
        // The names are copied and sorted so the properties print in a stable alphabetical order.
        List<String> stringList = new ArrayList<>(System.getProperties().stringPropertyNames());
        Collections.sort(stringList);
        for (String str : stringList) {
            String p = System.getProperty(str, "");
            // keep passwords out of the console output
            if (str.toLowerCase().contains("password")) {
                p = "******";
            }
            // Values longer than 128 characters are cut to their first 128 plus "...", so a
            // 300-character classpath prints as 131 characters.
            p = p.length() > 128 ? p.substring(0, 128) + "..." : p;
            // Property lines go to standard output while the banners go through the logger, so
            // they may appear in different places.
            System.out.println(str + "=" + p);
        }
        LOGGER.info("*****************************************************************");
    }

    private static void runAsHttps(String tomcatBaseDir, String webappDirLocation, String contextPath, int port) {
        try {
            Tomcat tomcat = new Tomcat();
            // The SSL connector is registered on the service before the rest of the setup; its own
            // port comes from https.port inside createSslConnector.
            tomcat.getService().addConnector(createSslConnector());
            tomcat.setPort(port);
            tomcat.setBaseDir(tomcatBaseDir);
            tomcat.getConnector().setURIEncoding("UTF-8");
            LOGGER.info("configuring app with basedir: " + tomcatBaseDir);
            tomcat.addWebapp(contextPath, webappDirLocation);
            LOGGER.info("项目路径：" + contextPath);
            LOGGER.info("webappDirLocation:" + webappDirLocation);
            AccessLogValve accessLogValve = new AccessLogValve();
            accessLogValve.setPattern("%{X-Forwarded-For}i %h %l %u %t \"%r\" %s %b");
            accessLogValve.setSuffix(".txt");
            tomcat.getHost().getPipeline().addValve(accessLogValve);
            tomcat.start();
            // Unlike runAsHttp, there is no callback here; the thread blocks until shutdown.
            tomcat.getServer().await();
        } catch (ServletException e) {
            e.printStackTrace();
        } catch (LifecycleException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an NIO HTTP/1.1 connector with TLS enabled, configured from system properties; the
     * cast holds because the connector was created with the Http11NioProtocol class name.
     */
    private static Connector createSslConnector() {
        Connector connector = new Connector("org.apache.coyote.http11.Http11NioProtocol");
        final Http11NioProtocol protocol = (Http11NioProtocol) connector.getProtocolHandler();
        try {
            String portstr = System.getProperty(HttpsPropertys.HTTPS_PORT_KEY);
            // https.port is required: a missing or empty value stops startup with a
            // RuntimeException, and a non-numeric value fails in parseInt below.
            if (portstr == null || portstr.length() < 1) {
                throw new RuntimeException("以https启动,但未设置系统参数https.port");
            }

            // Both stores are classpath resources named by the keystore and truststore properties,
            // each defaulting to "keystore". getFile needs them to exist as real files on disk,
            // otherwise it throws IOException, which is rethrown as IllegalStateException.
            File keystore = new ClassPathResource(System.getProperty(HttpsPropertys.KEYSTORE_CLASSPATH_KEY, "keystore")).getFile();
            File truststore = new ClassPathResource(System.getProperty(HttpsPropertys.TRUSTSTORE_CLASSPATH_KEY, "keystore")).getFile();
            connector.setScheme("https");
            connector.setSecure(true);
            connector.setPort(Integer.parseInt(portstr));
            protocol.setSSLEnabled(true);
            protocol.setKeystoreFile(keystore.getAbsolutePath());
            // The passwords and the alias default to empty strings when their properties are
            // absent.
            protocol.setKeystorePass(System.getProperty(HttpsPropertys.KEYSTORE_PASS_KEY, ""));
            protocol.setTruststoreFile(truststore.getAbsolutePath());
            protocol.setTruststorePass(System.getProperty(HttpsPropertys.TRUSTSTORE_PASS_KEY, ""));
            protocol.setKeyAlias(System.getProperty(HttpsPropertys.KEY_ALIAS_KEY, ""));
            return connector;
        } catch (IOException ex) {
            throw new IllegalStateException("can't access keystore: [" + "keystore" + "] or truststore: [" + "keystore" + "]", ex);
        }
    }
}
