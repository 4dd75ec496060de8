/*
 * Checks regex replacement and file search on files in a temp dir, including Chinese text and $1
 * group references in the replacement.
 */
package com.brivinia.customer.product.start.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {
	@TempDir
	Path dir;

	@Test
	void replaceTextChangesOnlyTheFirstMatch() throws IOException {
		Path file = Files.writeString(dir.resolve("a.txt"), "登录 loginType: 1, loginType:1");
		// With a single group, $12 means group 1 followed by a literal 2, so "loginType: 1"
		// becomes "loginType: 2". Only the first match changes.
		FileUtils.replaceText(file.toString(), "(loginType\\s?:\\s?)\\d", "$12");
		assertEquals("登录 loginType: 2, loginType:1", Files.readString(file));
		FileUtils.replaceTextAll(file.toFile(), "(loginType\\s?:\\s?)\\d", "$13");
		assertEquals("登录 loginType: 3, loginType:3", Files.readString(file));
	}

	@Test
	void replaceTextAllWithMapWorksLineByLine() throws IOException {
		Path file = Files.writeString(dir.resolve("b.txt"), "host=a\nport=1");
		// Lines are processed one at a time, so a$ matches at the end of the first line. Every
		// output line, the last one included, ends with the platform line separator.
		FileUtils.replaceTextAll(file.toFile(), Map.of("a$", "center", "\\d", "80"));
		assertEquals("host=center" + System.lineSeparator() + "port=80" + System.lineSeparator(), Files.readString(file));
	}

	@Test
	void searchFileMatchesTheWholeName() throws IOException {
		Files.writeString(dir.resolve("app.bundle.1a2b3c4d.js"), "");
		Files.writeString(dir.resolve("app.bundle.1a2b3c4d.js.map"), "");
		// The pattern is anchored, so the .js.map file must not match.
		File found = FileUtils.searchFile(dir.toString(), "^app\\.bundle\\.[a-zA-Z0-9]{8}\\.js$");
		assertEquals("app.bundle.1a2b3c4d.js", found.getName());
		// A missing folder gives null instead of an exception.
		assertNull(FileUtils.searchFile(dir.resolve("missing").toString(), ".*"));
	}
}
