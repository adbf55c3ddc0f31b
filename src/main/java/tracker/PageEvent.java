package tracker;

/**
 * A page lifecycle event: the page's class and whether the page is a fragment.
 */
public class PageEvent implements Cloneable {
   public Class<?> pageClass;
   public boolean fromFragment;

   public PageEvent(Class<?> pageClass, boolean fromFragment) {
      this.pageClass = pageClass;
      this.fromFragment = fromFragment;
   }

   @Override
   public PageEvent clone() {
      try {
         // A shallow copy: both copies share the same pageClass.
         return (PageEvent) super.clone();
      } catch (CloneNotSupportedException e) {
         // Unreachable, because this class implements Cloneable.
         throw new AssertionError(e);
      }
   }
}
