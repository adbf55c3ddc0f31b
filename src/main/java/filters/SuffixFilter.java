package filters;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts names that end with the suffix (the empty suffix accepts every name). Type 1 accepts
 * only the runtime context files: plain files named from their time range, so starting with a
 * digit (the "did" and "device_uuid" files beside them are left out).
 */
public final class SuffixFilter implements FilenameFilter {
   public final String suffix;
   public final int type;

   public SuffixFilter(String suffix, int type) {
      this.suffix = suffix;
      this.type = type;
   }

   @Override
   public boolean accept(File dir, String name) {
      if (!name.endsWith(suffix)) {
         return false;
      }
      // Other types match by suffix alone. isEmpty guards charAt, since an empty suffix lets an
      // empty name through; isFile reads the disk.
      return type != 1 || (!name.isEmpty() && Character.isDigit(name.charAt(0)) && new File(dir, name).isFile());
   }
}
