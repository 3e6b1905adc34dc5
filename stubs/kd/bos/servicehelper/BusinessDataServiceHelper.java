package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's BusinessDataServiceHelper: the database, as records kept in memory
 * per entity.
 */
public class BusinessDataServiceHelper {

  private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

  /** Stores the records, each replacing a stored one with the same id. */
  public static void save(DynamicObject... records) {
    for (DynamicObject record : records) {
      List<DynamicObject> rows = STORE.computeIfAbsent(record.getEntityName(), k -> new ArrayList<>());
      rows.removeIf(row -> row.getPkValue() != null && row.getPkValue().equals(record.getPkValue()));
      rows.add(record);
    }
  }

  public static void clear() {
    STORE.clear();
  }

  /** Every record that matches all the filters, as a copy with the id and the selected properties. */
  public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
    List<DynamicObject> result = new ArrayList<>();
    for (DynamicObject row : STORE.getOrDefault(entityName, new ArrayList<>())) {
      boolean matches = true;
      for (QFilter filter : filters) {
        matches &= filter.test(row);
      }
      if (matches) {
        DynamicObject copy = new DynamicObject(entityName);
        copy.set("id", row.getPkValue());
        for (String property : selectProperties.split(",")) {
          copy.set(property.trim(), row.get(property.trim()));
        }
        result.add(copy);
      }
    }
    return result.toArray(new DynamicObject[0]);
  }

  /**
   * Returns the stored instance itself rather than a fresh database load as on the platform, so
   * changing it changes the store.
   */
  public static DynamicObject loadSingle(Object pk, String entityName) {
    for (DynamicObject row : STORE.getOrDefault(entityName, new ArrayList<>())) {
      if (Objects.equals(row.getPkValue(), pk)) {
        return row;
      }
    }
    return null;
  }

  public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
    DynamicObject[] rows = load(entityName, selectProperties, filters);
    return rows.length == 0 ? null : rows[0];
  }
}
