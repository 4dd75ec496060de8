/*
 * Extracts a zip archive, given as a path or a stream, into a target folder. The path variant
 * checks that the file exists and passes a stream to the stream variant. That variant prepares the
 * folder, walks the entries one by one creating directories and copying file contents, and closes
 * the stream when done.
 */
package com.brivinia.customer.product.start.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * 解压zip
     *
     * @param zipFile           待解压的zip文件
     * @param destinationFolder 解压目标目录
     */
    public final static void unzip(String zipFile, String destinationFolder) throws IOException {
        File zip = new File(zipFile);
        // A missing archive is reported on stderr and the call returns without throwing.
        if (!zip.exists()) {
            System.err.println(zip.getAbsolutePath() + "不存在");
            return;
        }
        // The stream opened here is closed by the stream variant through its ZipInputStream.
        unzip(new FileInputStream(zip), destinationFolder);
    }

    public final static void unzip(InputStream inputStreamZip, String destinationFolder) throws IOException {
        File folder = new File(destinationFolder);
        // A plain file at the target path is deleted so that the folder can be created there.
        if (folder.exists() && folder.isFile()) {
            boolean success = folder.delete();
            if (!success) {
                System.out.println("删除" + folder.getAbsolutePath() + "失败");
            }
        }
        // mkdirs returns false when the folder already exists, so this message also appears in the
        // normal case.
        if (!folder.mkdirs()) {
            System.err.println("创建解压目录:" + folder.getAbsolutePath() + ",失败,可能已存在.");
        }
        ZipInputStream zipInputStream = new ZipInputStream(inputStreamZip);
        ZipEntry zipEntry = null;
        byte[] buf = new byte[1024];
        try {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                File entryFile = new File(folder.getAbsolutePath() + File.separator + entryName);
                // skip entries that would land outside the target folder
                if (!entryFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    System.err.println("skip " + entryName);
                    zipInputStream.closeEntry();
                    continue;
                }
                System.out.println("unzip " + entryName + " to " + entryFile.getAbsolutePath());
                if (zipEntry.isDirectory()) {
                    if (!entryFile.mkdirs()) {
                        System.err.println("创建目录:" + entryFile.getAbsolutePath() + ",失败");
                    }
                } else {
                    // A file entry's parent folder may have no directory entry of its own.
                    entryFile.getParentFile().mkdirs();
                    try (OutputStream outputStream = new FileOutputStream(entryFile)) {
                        int len = 0;
                        // read returns -1 at the end of the current entry, not at the end of the
                        // archive.
                        while ((len = zipInputStream.read(buf)) != -1) {
                            outputStream.write(buf, 0, len);
                            outputStream.flush();
                        }
                    }
                }
                zipInputStream.closeEntry();
            }
        } finally {
            if (zipInputStream != null) {
                // Closing the ZipInputStream also closes the stream the caller passed in.
                zipInputStream.close();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        unzip(HttpUtils.getInputSteam("http://downloads.example/deploy/20161206/merchant-frontend-v1.0.1-v1.0.1.zip"), "d:/agent-frontend");
    }
}
