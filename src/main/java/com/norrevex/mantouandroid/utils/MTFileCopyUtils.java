/*
 * Writes a whole byte buffer to a named file, replacing any existing file; an empty name or an
 * empty buffer does nothing.
 */
package com.norrevex.mantouandroid.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件复制
 */
public class MTFileCopyUtils {


    public static void copyPartFile(byte[] buffer, String toFileName, long fromRelOffset){
        if(TextUtils.isEmpty(toFileName) || (buffer == null) || (buffer.length == 0) ){
            return;
        }

        File toFile = new File(toFileName);
        // No directories are created: if the parent folder is missing, nothing is written.
        if(!toFile.getParentFile().exists()) { // 判断目录是否存在
            return ;
        }

        if(toFile.exists()){
            toFile.delete();
        }

        // Write errors are logged through MTLog and not rethrown, so callers cannot tell whether
        // the file was written.
        try {
            FileOutputStream out = new FileOutputStream(toFile);
            try {
                out.write(buffer, 0, buffer.length);
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            MTLog.printExceptionStackTrace(ex);
        }
    }
}
