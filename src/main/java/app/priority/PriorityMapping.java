/*
 * Two-way table between Priority constants and small ints, filled once in the static initializer.
 * toValue reads the forward map, and fromValue reads the reverse SparseArray built from it. Both
 * throw on entries outside the table.
 */
package app.priority;

import android.util.SparseArray;

import h.Priority;

import java.util.HashMap;
import java.util.Set;

public abstract class PriorityMapping {

  private static SparseArray valueToPriority;
  private static HashMap priorityToValue;

  static  {

    valueToPriority = new SparseArray<>();
    priorityToValue = new HashMap<>();

    priorityToValue.put(Priority.DEFAULT, 0);
    priorityToValue.put(Priority.VERY_LOW, 1);
    priorityToValue.put(Priority.HIGHEST, 2);

    // The reverse table is derived from the forward map, so the ints must stay unique; a repeated
    // int would leave fromValue able to return only one of the constants.
    for (Priority priority : (Set<Priority>) priorityToValue.keySet()) {
      valueToPriority.append((Integer) priorityToValue.get(priority), priority);
    }
  }

  public static int toValue(Priority priority)
  {
    Integer value = (Integer) priorityToValue.get(priority);
    // Any Priority missing from the forward map is reported as an IllegalStateException, not a
    // default value.
    if (value == null)
      throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);

    return value.intValue();
  }

  public static Priority fromValue(int value) {
    Priority priority = (Priority) valueToPriority.get(value);
    // An int with no entry, such as 5, has no reverse mapping and is rejected here.
    if (priority == null)
      throw new IllegalArgumentException("Unknown Priority for value " + value);

    return priority;
  }
}
