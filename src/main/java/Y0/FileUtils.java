/*
 * Reads a file as UTF-8 text through FileIO and writes UTF-8 text to a file.
 */
package Y0;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import files.FileIO;

public final class FileUtils {

    // The whole file as UTF-8 text; a missing file throws.
    public static String readText(String path) throws IOException {
        return FileIO.readText(path);
    }

    /**
     * When append is true the text goes after the existing content; when false the file is
     * truncated first. The stream is closed even if the write throws.
     */
    public static void writeText(String text, File file, boolean append) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
