/*
 * Rewrites text files in place by regex and finds files by name pattern. The replace methods read
 * the whole file as UTF-8, apply the pattern and write the result back over the same file, so the
 * full content is held in memory. A missing file or an empty or null argument makes them return
 * without doing anything. searchFile locates a file whose name matches a pattern, and main chains
 * it with replaceTextAll to patch a bundled script.
 */
package com.brivinia.customer.product.start.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.Set;

public class FileUtils {


    /**
     * 使用修改字符的形式修改文档内容,对于大文件,IO会比较频繁
     */
    public final static void replaceText(String filepath, String regex, String replaceText) throws IOException {
        // An empty path is ignored silently rather than raising an error.
        if (filepath == null || filepath.isEmpty()) {
            return;
        }

        replaceText(new File(filepath), regex, replaceText);
    }

    /**
     * 使用修改字符的形式修改文档内容,对于大文件,IO会比较频繁
     */
    public final static void replaceText(File file, String regex, String replaceText) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        if (regex == null || regex.isEmpty()) {
            return;
        }

        if (replaceText == null) {
            return;
        }

        FileInputStream fileInputStream = new FileInputStream(file);
        byte[] bytes = new byte[1024];
        int len = 0;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // read returns -1 at end of file, which ends the loop. Bytes are collected first and
        // decoded once, so a multi-byte character split across two 1024-byte reads stays intact.
        while ((len = fileInputStream.read(bytes)) > 0) {
            byteArrayOutputStream.write(bytes, 0, len);
        }
        fileInputStream.close();
        String text = byteArrayOutputStream.toString("UTF-8");
        byteArrayOutputStream.close();
        // Only the first match is replaced. This is a regex replacement, so "$1" in replaceText
        // refers to a group and a literal "$" or "\" must be escaped.
        text = text.replaceFirst(regex, replaceText);
        // Opening the output stream truncates the file, so until write completes the content
        // exists only in memory.
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        writer.write(text);
        writer.flush();
        writer.close();
    }

    /**
     * 使用修改字符的形式修改文档内容,对于大文件,IO会比较频繁
     */
    public final static void replaceTextAll(File file, String regex, String replaceText) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        if (regex == null || regex.isEmpty()) {
            return;
        }

        if (replaceText == null) {
            return;
        }

        FileInputStream fileInputStream = new FileInputStream(file);
        byte[] bytes = new byte[1024];
        int len = 0;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while ((len = fileInputStream.read(bytes)) > 0) {
            byteArrayOutputStream.write(bytes, 0, len);
        }
        fileInputStream.close();
        String text = byteArrayOutputStream.toString("UTF-8");
        byteArrayOutputStream.close();
        // Same as replaceText, but every match is replaced.
        text = text.replaceAll(regex, replaceText);
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        writer.write(text);
        writer.flush();
        writer.close();
    }

    /**
     * Unlike the other variants, this one does not declare IOException; it reports it as an
     * unchecked RuntimeException.
     */
    public final static void replaceTextAll(File file, Map<String, String> replaceMap) {
        if (file == null || !file.exists()) {
            return;
        }
        if (replaceMap == null || replaceMap.isEmpty()) {
            return;
        }

        Set<Map.Entry<String, String>> replaceSet = replaceMap.entrySet();
        CharArrayWriter charArrayWriter = new CharArrayWriter(32 * 1024);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"), 8 * 1024);
            String line = "";
            // Works line by line, so a pattern can never match across a line break.
            while ((line = reader.readLine()) != null) {
                for (Map.Entry<String, String> entry : replaceSet) {
                    // Entries are applied in the map's iteration order, each on the output of the
                    // previous one, so with a HashMap the result can vary when replacements
                    // overlap.
                    line = line.replaceAll(entry.getKey(), entry.getValue());
                }
                charArrayWriter.write(line);
                // Every line, the last one included, ends with the platform separator. On Unix
                // "\r\n" endings become "\n", and a file without a final newline gains one.
                charArrayWriter.write(System.lineSeparator());
            }
            reader.close();
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
            charArrayWriter.writeTo(out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("内容替换异常!");
        }
    }

    public final static File searchFile(String parentDir, String fileNameRegex) {
        if (parentDir == null || parentDir.isEmpty()) {
            return null;
        }
        if (fileNameRegex == null) {
            return null;
        }
        File dirFile = new File(parentDir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return null;
        }
        File[] files = dirFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // matches requires the whole name to fit the pattern, not just part of it.
                return name.matches(fileNameRegex);
            }
        });

        // When several files match, the first in listFiles order is returned, and that order is
        // not specified.
        return files.length > 0 ? files[0] : null;
    }

    public static void main(String[] args) throws IOException {
        long l1 = System.currentTimeMillis();
        File file = searchFile("/Users/dev-user/WebstormProjects/agent/dist", "^app\\.bundle\\.[a-zA-Z0-9]{8}\\.js$");
        // "$12" is group 1 followed by the digit 2, so "loginType: 1" becomes "loginType: 2".
        replaceTextAll(file, "(loginType\\s?:\\s?)\\d", "$12");
        long l2 = System.currentTimeMillis();
        System.out.println(l2 - l1);
    }
}
