/*
 * Tests unzipping with zips built by the public zip helper, which StartTest also uses to make
 * frontend archives. Covers folder entries, entries whose path leads out of the target, parent
 * folders with no entry of their own, and a missing zip.
 */
package com.brivinia.customer.product.start.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ZipUtilsTest {
	@TempDir
	Path dir;

	/** Writes a zip whose entries are name/content pairs; a name ending in "/" is a folder. */
	public static Path zip(Path file, String... entries) throws IOException {
		// Closing the streams in try-with-resources finishes the archive before it is returned. An
		// odd number of entries throws ArrayIndexOutOfBoundsException.
		try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				// For a folder entry the content is empty, so nothing is written.
				zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return file;
	}

	@Test
	void unzipSkipsEntriesOutsideTheFolder() throws IOException {
		// ../evil.txt would resolve to dir/evil.txt, beside out, which is why that path is checked
		// afterwards.
		Path zip = zip(dir.resolve("a.zip"), "web/", "", "web/index.html", "<p>hi</p>", "../evil.txt", "bad");
		Path target = dir.resolve("out");
		ZipUtils.unzip(zip.toString(), target.toString());
		assertEquals("<p>hi</p>", Files.readString(target.resolve("web/index.html")));
		assertFalse(Files.exists(dir.resolve("evil.txt")));
	}

	@Test
	void unzipMakesFoldersThatHaveNoEntry() throws IOException {
		// There is no css/ entry, so unzip has to create the parent folder before writing
		// site.css.
		Path zip = zip(dir.resolve("a.zip"), "css/site.css", "body{}", "index.html", "<p>hi</p>");
		ZipUtils.unzip(zip.toString(), dir.resolve("out").toString());
		assertEquals("body{}", Files.readString(dir.resolve("out/css/site.css")));
		assertTrue(Files.exists(dir.resolve("out/index.html")));
	}

	@Test
	void missingZipIsIgnored() throws IOException {
		// A missing zip is not an error, and the target folder is not even created.
		ZipUtils.unzip(dir.resolve("missing.zip").toString(), dir.resolve("out").toString());
		assertFalse(Files.exists(dir.resolve("out")));
	}
}
