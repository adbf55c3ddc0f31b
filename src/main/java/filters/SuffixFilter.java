package filters;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts names that end with the suffix (the empty suffix accepts every name). With type 1 only
 * plain files are accepted, not directories.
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
      return type != 1 || new File(dir, name).isFile();
   }
}
