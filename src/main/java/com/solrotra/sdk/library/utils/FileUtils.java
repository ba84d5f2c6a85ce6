/*
 * Static file helpers on java.io that report failure by returning false or null instead of
 * throwing. getFileByPath rejects a null or blank path up front, writes create missing parent
 * folders first, and I/O exceptions are printed and swallowed. Readers and writers are closed in
 * finally blocks through closeIO.
 */
package com.solrotra.sdk.library.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 文件相关工具类
 */
public final class FileUtils {

    /**
     * Rejoins the lines read by readFile2String, so the result carries this platform's separator
     * whatever the file used.
     */
    private static final String LINE_SEP = System.getProperty("line.separator");

    private FileUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Null or whitespace-only paths give null, which each public method treats as failure or
     * absence.
     */
    private static File getFileByPath(String filePath) {
        return filePath == null || filePath.trim().length() == 0 ? null : new File(filePath);
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isFileExists(String filePath) {
        File file = getFileByPath(filePath);
        return file != null && file.exists();
    }

    /**
     * 删除文件（不是目录）
     */
    public static boolean deleteFile(String filePath) {
        // && binds tighter than ||: a missing path returns true, an existing directory returns
        // false, and a regular file returns the result of delete.
        File file = getFileByPath(filePath);
        // 文件不存在视为删除成功
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    /**
     * 判断文件是否存在，存在则在创建之前删除
     */
    public static boolean createFileByDeleteOldFile(String filePath) {
        // Returns false if an old entry cannot be deleted (a non-empty directory at the path, for
        // instance), if the parent folders cannot be made, or if createNewFile fails.
        File file = getFileByPath(filePath);
        if (file == null) {
            return false;
        }
        // 文件存在并且删除失败返回 false
        if (file.exists() && !file.delete()) {
            return false;
        }
        // 创建目录失败返回 false
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将字符串按指定编码写入文件
     *
     * @param append 是否追加在文件末
     */
    public static boolean writeFileFromString(String filePath, String content, boolean append, String charsetName) {
        File file = getFileByPath(filePath);
        // A null content fails before any folder is created.
        if (file == null || content == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        BufferedWriter bw = null;
        try {
            // append true adds to the end and false truncates; an unknown charsetName throws
            // UnsupportedEncodingException, an IOException, so the method returns false.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), charsetName));
            bw.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeIO(bw);
        }
    }

    /**
     * 按指定编码读取文件到字符串，文件不存在或读取失败时返回 null
     */
    public static String readFile2String(String filePath, String charsetName) {
        File file = getFileByPath(filePath);
        // Directories and missing files give null, while an existing empty file gives an empty
        // string.
        if (file == null || !file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));
            String line;
            // Lines are joined by LINE_SEP with no trailing separator, so "a\r\nb\n" reads as "a"
            // + LINE_SEP + "b".
            if ((line = reader.readLine()) != null) {
                sb.append(line);
                while ((line = reader.readLine()) != null) {
                    sb.append(LINE_SEP).append(line);
                }
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeIO(reader);
        }
    }

    /**
     * Accepts null; close failures are printed, not rethrown.
     */
    private static void closeIO(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
