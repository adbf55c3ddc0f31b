package stacks;

/**
 * Formats stack traces as text.
 */
public final class StackTraces {
   /**
    * One "at frame" line per element, as a thrown exception's trace prints them.
    */
   public static String format(StackTraceElement[] stackTrace) {
      StringBuilder sb = new StringBuilder();
      for (StackTraceElement element : stackTrace) {
         // Every line ends in a newline; an empty trace gives "".
         sb.append("\tat ").append(element).append('\n');
      }
      return sb.toString();
   }
}
