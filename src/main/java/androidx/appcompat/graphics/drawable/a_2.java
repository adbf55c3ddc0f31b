package androidx.appcompat.graphics.drawable;

/**
 * String building helper of the project's own (real appcompat has no such class).
 */
public final class a_2 {

   /** A builder holding the head, the number and the tail, in that order. */
   public static StringBuilder v(long value, String head, String tail) {
      return new StringBuilder().append(head).append(value).append(tail);
   }
}
