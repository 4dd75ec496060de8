/*
 * Saves an image to disk, either resized to a size string or copied unchanged. A size passed by
 * the caller wins over a per-key default, which is read once at class load from
 * image-default-size.properties. The URL overload opens a stream and delegates to the stream
 * overload, which parses the size through generatorImage before writing a PNG.
 */
package com.brivinia.customer.product.start;

import com.brivinia.customer.product.start.utils.HttpUtils;
import com.brivinia.customer.product.start.utils.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessImage {
	private static final Logger LOGGER = LoggerFactory.getLogger(ProcessImage.class);
	private static final Map<String,String> imageKeySizes=new HashMap<>();
	static{
		Properties properties=new Properties();
		try {
			// A missing resource gives a null stream and a NullPointerException here, which
			// escapes the IOException handler and fails class initialisation.
			properties.load(new InputStreamReader(ClassLoader.getSystemResourceAsStream("image-default-size.properties"),
				StandardCharsets.UTF_8));
			properties.forEach((key,value)->imageKeySizes.put(key.toString(), value.toString()));
		} catch (IOException e) {
			System.err.println("加载图片默认尺寸异常");
			e.printStackTrace();
		}
	}
	/**
	 * 根据指定尺寸生成图片，如果没有指定尺寸，直接保存
	 * @param source 源文件流
	 * @param imageSizeStr 图片尺寸，格式为 宽,高,基准(0或1)
	 * @param imageKey 图片属性Key
	 * @param imageStorePath 图片存入路径
	 */
	public static final boolean saveImageWithSize(InputStream source,String imageSizeStr,String imageKey,String imageStorePath){
		try {
			String sizeStr=imageKeySizes.get(imageKey);
			//配置的优先
			if(StringUtils.isNotBlank(imageSizeStr)){
				sizeStr=imageSizeStr;
			}
			// With a size, the image is always encoded as PNG, whatever the target file's
			// extension. Without one, the source bytes are copied over any existing file.
			if(StringUtils.isNotBlank(sizeStr)){
				// Non-numeric size parts throw NumberFormatException, which is not an IOException
				// and so leaves this method.
				BufferedImage bufferedImage=generatorImage(source, sizeStr);
				if(bufferedImage!=null){
					ImageIO.write(bufferedImage, "png",new File(imageStorePath));
				}else{
					LOGGER.warn("未能生成图片！！！.源图片路径:{},属性Key:{},设置的图片尺寸:{}",imageStorePath,imageKey,imageSizeStr);
					return false;
				}
			}else{
				Files.copy(source, new File(imageStorePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		} catch (IOException e) {
			LOGGER.error("保存图片时出错了.源图片路径:{},属性Key:{},设置的图片尺寸:{}",imageStorePath,imageKey,imageSizeStr);
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 根据指定尺寸生成图片,如果没有指定尺寸，直接保存
	 * @param imageKey 图片属性Key
	 * @param imageStorePath 图片存入路径
	 * @param imgUrl 静态文件地址
	 * @param imageSizeStr 图片尺寸，格式为 宽,高,基准(0或1)
	 * @return true 成功 false 失败
	 */
	public static final boolean saveImageWithSize(String imageStorePath,String imageKey,String imgUrl,
			String imageSizeStr){
		// Argument order differs from the stream overload; the downloaded stream is closed here
		// once the save returns.
		try (InputStream is=HttpUtils.getInputSteam(imgUrl)){
			return saveImageWithSize(is, imageSizeStr, imageKey, imageStorePath);
		} catch (IOException e) {
			LOGGER.error("保存图片时出错了.源图片路径:{},属性Key:{},图片地址:{},设置的图片尺寸:{}",imageStorePath,imageKey,imgUrl,imageSizeStr);
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 生成缩放后的图片
	 * @param is 源文件流
	 * @param imageSizeStr 图片尺寸，格式为 宽,高,基准(0或1)
	 * @return 缩放后的图片，尺寸格式不符时为null
	 * @throws IOException
	 */
	static final BufferedImage generatorImage(InputStream is,String imageSizeStr) throws IOException{
		BufferedImage bufferedImage=null;
		if(imageSizeStr!=null&&imageSizeStr.length()>0){
			String sizeStrs[]=imageSizeStr.split(",");
			// Exactly three parts are required, e.g. "200,100" or "200,100," (split drops the
			// trailing empty part) give null.
			if(sizeStrs.length==3){
				int[] size=Stream.of(sizeStrs).mapToInt(Integer::parseInt).toArray();
				int primary=size[2];
				// A third part of 0 passes the width, and any other value passes the height,
				// together with that value: "200,100,0" passes 200 and 0, while "200,100,1" passes
				// 100 and 1.
				bufferedImage=ImageUtils.resize(IOUtils.toByteArray(is), primary==0?size[0]:size[1],primary);
			}
		}
		return bufferedImage;
	}
	
	/**
	 * Manual run with an empty size string, so the key's default size decides between resizing and
	 * a plain copy.
	 */
	public static void main(String[] args) throws IOException {
		String imgPath="/Users/demo/Documents/sample/abc.jpg";
		String key="android_desktop";
		String imgUrl="http://files.company.example/image/sample.png";
		String imageSizeStr="";
		boolean v=saveImageWithSize(imgPath, key, imgUrl, imageSizeStr);
		System.out.println(v);
	}

}
