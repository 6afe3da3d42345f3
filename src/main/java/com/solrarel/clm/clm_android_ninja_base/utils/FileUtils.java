/*
 * Drains a Reader into one String, closing it even if a read throws.
 */
package com.solrarel.clm.clm_android_ninja_base.utils;

import java.io.IOException;
import java.io.Reader;

public class FileUtils {

    /**
     * Reads the reader to its end and closes it.
     */
    public static String read(Reader reader) throws IOException {
        StringBuilder content = new StringBuilder();
        char[] buffer = new char[1024];
        try {
            int n;
            while ((n = reader.read(buffer)) != -1) {
                // Appends only the n chars this read filled, not the whole buffer.
                content.append(buffer, 0, n);
            }
        } finally {
            reader.close();
        }
        return content.toString();
    }
}
