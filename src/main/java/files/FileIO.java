/*
 * Reads whole files and writes text or JSON as UTF-8. Writes first create missing parent
 * directories and then replace any existing content.
 */
package files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and writes text and JSON files as UTF-8.
 */
public final class FileIO {

   public static String readText(String path) throws IOException {
      return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
   }

   public static void writeText(File file, String text) throws IOException {
      File parent = file.getParentFile();
      // getParentFile is null for a bare file name. If mkdirs leaves the directory missing,
      // Files.write throws IOException.
      if (parent != null) {
         parent.mkdirs();
      }
      Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
   }

   public static void writeJson(File file, JSONObject json) throws IOException {
      writeText(file, json.toString());
   }

   public static void writeJsonArray(File file, JSONArray array) throws IOException {
      // A null array is written as the empty array "[]".
      writeText(file, array == null ? "[]" : array.toString());
   }

   /** Deletes the file; a failure is ignored. */
   public static void deleteQuietly(File file) {
      // File.delete signals failure by returning false, which is dropped here too.
      try {
         if (file != null) {
            file.delete();
         }
      } catch (Throwable ignored) {
      }
   }
}
