/*
 * Copies a file byte for byte through a 1024-byte buffer. Try-with-resources closes both streams
 * even when a read or write throws.
 */
package ru.jalderel.pilot.bim.camera.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
    /**
     * Копирует файл
     *
     * @param src
     *  Исходный файл
     * @param dst
     *  Файл назначения (для записи)
     * @throws IOException
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[1024];
                int len;
                // The loop ends when read returns -1 at end of stream, and only the len bytes
                // actually read are written.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

}
