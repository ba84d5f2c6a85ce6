package com.dorverio.sdk.wrapper.utils;

import java.io.File;

/**
 * 功  能：文件工具
 */
public class FileUtils {

    /**
     * Deletes the directory and everything in it. True when nothing is left at the path.
     */
    public static boolean deleteDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return true;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }
}
