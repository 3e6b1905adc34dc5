package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's DynamicObject: one record of a named entity. A dotted property
 * ("project.number") is read through the record held under its first part.
 */
public class DynamicObject {

  private final String entityName;
  private final Map<String, Object> values = new LinkedHashMap<>();

  /**
   * Built from an entity name alone, whereas the platform's DynamicObject is built from a
   * DynamicObjectType.
   */
  public DynamicObject(String entityName) {
    this.entityName = entityName;
  }

  public String getEntityName() {
    return entityName;
  }

  public void set(String name, Object value) {
    values.put(name, value);
  }

  public Object get(String name) {
    int dot = name.indexOf('.');
    if (dot < 0) {
      return values.get(name);
    }
    Object ref = values.get(name.substring(0, dot));
    return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
  }

  public Object getPkValue() {
    return get("id");
  }

  public String getString(String name) {
    Object value = get(name);
    return value == null ? null : value.toString();
  }

  public long getLong(String name) {
    Object value = get(name);
    return value == null ? 0L : ((Number) value).longValue();
  }

  public int getInt(String name) {
    Object value = get(name);
    return value == null ? 0 : ((Number) value).intValue();
  }

  public boolean getBoolean(String name) {
    return Boolean.TRUE.equals(get(name));
  }

  public DynamicObject getDynamicObject(String name) {
    return (DynamicObject) get(name);
  }
}
