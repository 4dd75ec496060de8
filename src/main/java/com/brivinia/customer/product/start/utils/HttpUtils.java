/*
 * Fetches URLs through java.net connections and returns the body as a string, a byte array or a
 * file, or posts a JSON body and returns the reply as text. The GET helpers share one path: when
 * CharUtils.isChinese accepts the URL, processUrl re-encodes it, and the connection then opens
 * with 10-second connect and read timeouts. getAsString, getAndSave and post catch failures, print
 * the stack trace and return an empty string or false. getInputSteam and getContent pass
 * IOException to the caller.
 */
package com.brivinia.customer.product.start.utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;

public class HttpUtils {
	
	public static final String getAsString(String url) {
		return getAsString(url, StandardCharsets.UTF_8.name());
	}
	
	/**
	 * Any failure gives an empty string, the same result as an empty body.
	 */
	public static final String getAsString(String url,String charset) {
		InputStream is = null;
		try {
			is = getInputSteam(url);
			return IOUtils.toString(is, charset);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(is);
		}
		return "";
	}

	/**
	 * Copies the response into file in 1024-byte chunks, replacing its old content, and returns
	 * true only after the stream reaches its end; any exception gives false.
	 */
	public static final boolean getAndSave(String url,File file) {
		InputStream is = null;
		OutputStream out = null;
		try {
			is = getInputSteam(url);
			out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
				out.flush();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(is);
			close(out);
		}
		return false;
	}
	
	/**
	 * The returned stream is open and belongs to the caller, who must close it, as getAsString and
	 * getAndSave do through close in their finally blocks.
	 */
	public static InputStream getInputSteam(String url) throws IOException{
		if (CharUtils.isChinese(url)) {
			url = processUrl(url);
		}
		URL get = new URL(url);
		URLConnection urlConnection = get.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		return urlConnection.getInputStream();
	}

	public static byte[] getContent(String url) throws IOException {
		if (CharUtils.isChinese(url)) {
			url = processUrl(url);
		}
		URL get = new URL(url);
		URLConnection urlConnection = get.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		// 100 KB is only the starting capacity; the buffer grows for larger bodies.
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024 * 100);
		byte[] bytes = new byte[1024];
		int len = 0;
		try (InputStream inputStream = urlConnection.getInputStream()) {
			while (-1 != (len = inputStream.read(bytes))) {
				out.write(bytes, 0, len);
			}
		}
		return out.toByteArray();
	}

	/**
	 * Swallows an IOException from close, so a failure while closing in a finally block cannot
	 * replace the result already being returned.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String processUrl(String url) throws UnsupportedEncodingException {
		return processUrl(url, StandardCharsets.UTF_8);
	}

	public static String processUrl(String url, Charset charset) throws UnsupportedEncodingException {
		Validate.notBlank(url);
		Validate.notNull(charset);
		url = URLEncoder.encode(url, charset.name());
		// URLEncoder encodes the whole URL, so ":", "/" and the query's "?", "&" and "=" are
		// restored, as is "%" so that existing escapes stay as they were, and its form-style "+"
		// for spaces becomes "%20" as a URL path expects.
		return url.replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("%3F", "?").replaceAll("%26", "&")
				.replaceAll("%3D", "=").replaceAll("\\+", "%20").replaceAll("%25", "%");
	}

	
	/**
	 * Sends paramsStr as a UTF-8 JSON body and returns the response decoded as UTF-8; the status
	 * code only picks which line is printed.
	 */
	public final static String post(String url, String paramsStr) {
		try {
			URL request = new URL(url);
			HttpURLConnection httpUrlConnection = (HttpURLConnection) request.openConnection();
			httpUrlConnection.setDoInput(true);// 允许输入
			httpUrlConnection.setDoOutput(true);// 允许输出
			httpUrlConnection.setUseCaches(false); // 不允许缓存
			httpUrlConnection.setConnectTimeout(5000);// 5秒超时
			httpUrlConnection.setRequestProperty("Content-type", "application/json"); // 设置请求格式
			httpUrlConnection.setRequestMethod("POST"); // 设置POST提交方式
			httpUrlConnection.connect();

			// !!!输出请求内容
			// With an empty or blank body nothing is written.
			try (OutputStream outStrm = httpUrlConnection.getOutputStream()) {
				if (paramsStr != null && paramsStr.trim().length() > 0) {
					outStrm.write(paramsStr.getBytes(StandardCharsets.UTF_8));
					outStrm.flush();
				}
			}
			// !!!开始获取返回结果
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024 * 10);
			byte[] retdata = new byte[1024];
			int len = -1;
			try (InputStream inStrm = httpUrlConnection.getInputStream()) {
				while ((len = inStrm.read(retdata)) != -1) {
					outStream.write(retdata, 0, len);
				}
			}
			outStream.flush();
			outStream.close();
			String rets = new String(outStream.toByteArray(), StandardCharsets.UTF_8);
			// The status is read after the body. For status 400 or above, getInputStream has
			// already thrown IOException, so the method returns an empty string instead.
			if (httpUrlConnection.getResponseCode() == 200) {
				System.out.println("post request ok");
			} else {
				System.out.println("post request fail");
			}
			return rets;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	public void write(OutputStream out,String str){
		
	}

	/**
	 * Downloads one image into memory and decodes it with ImageIO to print its height. It then
	 * writes the same bytes to a local file, creating or truncating it.
	 */
	public static void main(String[] args) throws IOException {
		byte[] content = getContent("http://files.example/image/11913_1_1565143973379.png");
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(content));
		System.out.println(img.getHeight());
		Files.write(Paths.get("/Users/user/Downloads/1111.png"), content, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
	}
}
