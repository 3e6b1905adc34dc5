package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the platform's QFilter: one condition on a (dotted) property, "=" or "in".
 */
public class QFilter {

  private final String property;
  private final String operator;
  private final Object value;

  public QFilter(String property, String operator, Object value) {
    this.property = property;
    this.operator = operator;
    this.value = value;
  }

  /** Whether the record's value at the property meets this condition. */
  public boolean test(DynamicObject record) {
    Object actual = record.get(property);
    if ("in".equals(operator)) {
      return ((Collection<?>) value).contains(actual);
    }
    // Any operator but "in" acts as "=" here, unlike the platform QFilter.
    return Objects.equals(actual, value);
  }
}
