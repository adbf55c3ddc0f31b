package common;

/**
 * String building helpers.
 */
public final class Strings {

   /** Appends the number and then the tail to the builder and returns the text. */
   public static String appendTail(long value, String tail, StringBuilder builder) {
      return builder.append(value).append(tail).toString();
   }

   public static String concat(String first, String second) {
      return first + second;
   }
}
