/*
 * Scales images either to exact dimensions or to a target width or height that keeps the aspect
 * ratio. The byte-array variant decodes the image, derives the missing dimension and delegates to
 * the exact-size variant, which draws a smoothed copy onto a new translucent image.
 */
package com.brivinia.customer.product.start.utils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.Validate;

public class ImageUtils {

    /**
     * 压缩图片
     */
    public static BufferedImage resize(BufferedImage sourceBufferedImage, int targetWidth, int targetHeight) throws IOException {
        Validate.notNull(sourceBufferedImage, "BufferedImage不能Null");
        // Each target dimension must lie between 1 and 1980, otherwise Validate throws
        // IllegalArgumentException.
        Validate.isTrue(targetWidth > 0 && targetWidth <= 1980, "生成的图片宽度必须在1-1980之间");
        Validate.isTrue(targetHeight > 0 && targetHeight <= 1980, "生成的图片高度必须在1-1980之间");

        // The BufferedImage constructor does not accept TYPE_CUSTOM, so ARGB is used instead.
        int imgType = BufferedImage.TYPE_CUSTOM == sourceBufferedImage.getType() ? BufferedImage.TYPE_INT_ARGB : sourceBufferedImage.getType();
        BufferedImage to = new BufferedImage(
                targetWidth, targetHeight, imgType);
        Graphics2D g2d = to.createGraphics();
        // The returned image is a translucent image compatible with the graphics device, so the
        // result keeps an alpha channel whatever the source type.
        to = g2d.getDeviceConfiguration().createCompatibleImage(
                targetWidth, targetHeight, Transparency.TRANSLUCENT);
        g2d.dispose();
        g2d = to.createGraphics();
        // Area averaging gives a smoother downscale than default scaling.
        Image from = sourceBufferedImage.getScaledInstance(targetWidth, targetHeight, Image.SCALE_AREA_AVERAGING);
        g2d.drawImage(from, 0, 0, null);
        g2d.dispose();
        return to;
    }

    public static BufferedImage resize(byte[] img, int targetSize, int primary) throws IOException {
        BufferedImage bufferedImage = ImageIO.read(new ByteArrayInputStream(img));
        if (bufferedImage == null) {
            throw new IOException("无法识别的图片格式");
        }
        int height = bufferedImage.getHeight();
        int width = bufferedImage.getWidth();
        // primary 0 fixes the width at targetSize and scales the height to match; any other value
        // fixes the height instead. For 800x600 with targetSize 400 and primary 0, the height
        // becomes 600*0.5 = 300.
        if (primary == 0) {
            // The cast truncates, so a very flat image can yield 0, which resize then rejects.
            height = (int) (height * (targetSize * 1.0 / width));
            width = targetSize;
        } else {
            width = (int) (width * (targetSize * 1.0 / height));
            height = targetSize;
        }
        return resize(bufferedImage, width, height);
    }

}
