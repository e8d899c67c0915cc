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

        File to_f = new File(toFileName);
        if(!to_f.getParentFile().exists()) { // 判断目录是否存在
            return ;
        }

        if(to_f.exists()){
            to_f.delete();
        }

        try {
            FileOutputStream fosto = new FileOutputStream(to_f);
            try {
                fosto.write(buffer, 0, buffer.length);
            } finally {
                fosto.close();
            }
        } catch (Exception ex) {
            MTLog.printExceptionStackTrace(ex);
        }
    }
}
