/*
 * Checks image saving and resizing by writing files into a temp dir and reading their dimensions
 * back with ImageIO. saveImageWithSize takes the source as a stream or a URL, plus a
 * "width,height,flag" size and a key. The explicit size is used first, then the key's default, and
 * with neither the bytes are copied unchanged. A malformed size returns false and writes no file.
 */
package com.brivinia.customer.product.start;

import static org.junit.jupiter.api.Assertions.*;

import com.brivinia.customer.product.start.utils.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessImageTest {
	@TempDir
	Path dir;

	/**
	 * Encodes a blank RGB image of the given size as PNG bytes, so the tests need no image
	 * fixtures.
	 */
	static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	static void assertSize(int width, int height, Path file) throws IOException {
		BufferedImage image = ImageIO.read(file.toFile());
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
	}

	@Test
	void explicitSizeWinsOverTheKeysDefault() throws IOException {
		Path out = dir.resolve("a.png");
		// The explicit 100x50 is used even though android_desktop has a default of its own.
		assertTrue(ProcessImage.saveImageWithSize(new ByteArrayInputStream(png(400, 200)), "100,50,0", "android_desktop", out.toString()));
		assertSize(100, 50, out);
	}

	@Test
	void keyDefaultSizeFromProperties() throws IOException {
		Path out = dir.resolve("b.png");
		// An empty size falls back to the default stored for android_desktop, 192x96 here.
		assertTrue(ProcessImage.saveImageWithSize(new ByteArrayInputStream(png(400, 200)), "", "android_desktop", out.toString()));
		assertSize(192, 96, out);
	}

	@Test
	void noSizeCopiesTheImage() throws IOException {
		byte[] source = png(30, 20);
		Path out = dir.resolve("c.png");
		// A null size with an unknown key leaves the output identical to the input, byte for byte.
		assertTrue(ProcessImage.saveImageWithSize(new ByteArrayInputStream(source), null, "unknown", out.toString()));
		assertArrayEquals(source, Files.readAllBytes(out));
	}

	@Test
	void urlFormReadsTheImageAndKeepsTheHeight() throws IOException {
		Path source = Files.write(dir.resolve("source.png"), png(400, 200));
		Path out = dir.resolve("d.png");
		// This overload takes the output path, key, source URL and size. Flag 1 keeps the height:
		// 400x200 scaled by 30/200 gives 60x30, and the 50 is ignored.
		assertTrue(ProcessImage.saveImageWithSize(out.toString(), "any", source.toUri().toString(), "50,30,1"));
		assertSize(60, 30, out);
		// An unreadable source URL gives false instead of an exception.
		assertFalse(ProcessImage.saveImageWithSize(out.toString(), "any", dir.resolve("missing.png").toUri().toString(), "50,30,1"));
	}

	@Test
	void malformedSizeWritesNothing() throws IOException {
		File out = dir.resolve("e.png").toFile();
		// A size with only two fields is refused, and out.exists() proves no partial file was
		// left.
		assertFalse(ProcessImage.saveImageWithSize(new ByteArrayInputStream(png(40, 20)), "100,50", "any", out.getPath()));
		assertFalse(out.exists());
	}

	@Test
	void resizeKeepsTheRatioAndRejectsOversize() throws IOException {
		// Flag 0 fixes the width: 800 to 400 is a factor of 0.5, so the height becomes 300.
		BufferedImage byWidth = ImageUtils.resize(png(800, 600), 400, 0);
		assertEquals(400, byWidth.getWidth());
		assertEquals(300, byWidth.getHeight());
		// Flag 1 fixes the height: 600 to 300 is a factor of 0.5, so the width becomes 400.
		BufferedImage byHeight = ImageUtils.resize(png(800, 600), 300, 1);
		assertEquals(400, byHeight.getWidth());
		assertEquals(300, byHeight.getHeight());
		// A 2000-pixel target from a 10x10 source is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> ImageUtils.resize(png(10, 10), 2000, 0));
	}
}
