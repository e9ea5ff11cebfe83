/*
 * Byte-copy helpers for files and streams. copyFileByPath opens both paths and passes the streams
 * to copyFile, which moves the bytes with a channel transfer. copyStream copies any InputStream,
 * such as an asset, through a buffer. copyFile closes both channels and copyStream closes both
 * streams, including when the copy fails.
 */
package app.calendar;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class StreamUtils {
    public static void copyFile(FileInputStream in, FileOutputStream out) throws IOException {
        FileChannel inChannel = in.getChannel();
        FileChannel outChannel = out.getChannel();
        try {
            // Transfers from position 0 for the input's size as measured at this moment.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            try {
                // Nested finally blocks make sure the output channel is closed even if closing the
                // input throws.
                inChannel.close();
            } finally {
                if (outChannel != null) {
                    outChannel.close();
                }
            }
        }
    }
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        try {
            final int bufSz = 1024;
            byte[] buf = new byte[bufSz];
            int count = 0;
            // read returns -1 at end of input, so a 2500-byte source is written in chunks of 1024,
            // 1024 and 452 before the loop stops.
            while ((count = is.read(buf)) > 0) {
                os.write(buf, 0, count);
            }
        } finally {
            try {
                if (os != null) {
                    // the output is closed even when flushing fails
                    try {
                        os.flush();
                    } finally {
                        os.close();
                    }
                }
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
    }
    public static void copyFileByPath(String src, String dest) throws IOException {
        // try-with-resources closes both streams once copyFile returns or throws.
        try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dest)) {
            copyFile(in, out);
        }
    }
}
