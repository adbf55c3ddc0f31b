package events;

/**
 * Names the object (a page event) whose page decides which tracker instances get an event.
 */
public class EventFilter {
   /**
    * Public and mutable; it can be replaced after construction, and null is accepted.
    */
   public Object target;

   public EventFilter(Object target) {
      this.target = target;
   }
}
