/*
 * Reads a whole file into memory, either as a String in the platform default charset or as a byte
 * array, throwing FileNotFoundException when the path does not exist. Both methods size a
 * ByteArrayOutputStream to the file length and copy into it in fixed-size chunks until end of
 * stream.
 */
package com.ixlazo.rnocrsmear;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtil {
    public static String readFileAsString(String filePath) throws IOException  {
        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException(filePath);
        }
        // Caps the text read at 1 GiB, 1,073,741,824 bytes, so the length fits the int capacity
        // below.
        if (file.length() > 1024*1024*1024) {
            throw new IOException("File is too large");
        }
        // Sized to the file so the buffer need not grow; an empty file gives capacity 0 and an
        // empty string.
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) (file.length()));
        // 创建字节输入流
        FileInputStream fis = new FileInputStream(filePath);
        try {
            // 创建一个长度为10240的Buffer
            byte[] bbuf = new byte[10240];
            // 用于保存实际读取的字节数
            int hasRead = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ( (hasRead = fis.read(bbuf)) > 0 )
            {
                bos.write(bbuf, 0, hasRead);
            }
        } finally {
            // The input stream is closed even when a read throws.
            fis.close();
        }
        // Decoded once, with the platform default charset, so a character split across two chunks
        // stays whole.
        return bos.toString();
    }

    public static byte[] readFileByBytes(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException(filePath);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            short bufSize = 1024;
            byte[] buffer = new byte[bufSize];
            int len1;
            // Copies up to 1024 bytes per read until read returns -1.
            while (-1 != (len1 = in.read(buffer, 0, bufSize))) {
                bos.write(buffer, 0, len1);
            }
            return bos.toByteArray();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // A failure to close the input is only printed, so the bytes already read are
                // still returned.
                e.printStackTrace();
            }
            // Closing a ByteArrayOutputStream has no effect; the result was already copied by
            // toByteArray.
            bos.close();
        }
    }
}
