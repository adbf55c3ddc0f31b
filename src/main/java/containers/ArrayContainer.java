package containers;

/**
 * A small array-backed container; CommonUtils keeps an empty one as a shared lock.
 */
public class ArrayContainer {
   public Object[] items;

   public ArrayContainer(int capacity) {
      // Capacity is fixed; a negative one throws NegativeArraySizeException, and zero gives an
      // empty array.
      items = new Object[capacity];
   }
}
