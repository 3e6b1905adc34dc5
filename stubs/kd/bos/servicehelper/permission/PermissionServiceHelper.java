package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the platform's PermissionServiceHelper. A role's grant is a record of
 * GRANT_ENTITY: role, entity (number), permitem (id) and page (id).
 */
public class PermissionServiceHelper {

  public static final String GRANT_ENTITY = "perm_rolegrant";

  /**
   * Each row is {entity, old item, new entity, new item, Long[] page ids}: every role that holds
   * the old item on the entity gets the new item on the new entity on each page, once.
   */
  public static void appendPermItemAuthUpgrade(List<Object[]> rows, Object unused) {
    for (Object[] row : rows) {
      Set<Object> roles = new LinkedHashSet<>();
      for (DynamicObject grant : grants(null, row[0], row[1], null)) {
        roles.add(grant.get("role"));
      }
      for (Object role : roles) {
        for (Long page : (Long[]) row[4]) {
          if (grants(role, row[2], row[3], page).length == 0) {
            DynamicObject grant = new DynamicObject(GRANT_ENTITY);
            grant.set("role", role);
            grant.set("entity", row[2]);
            grant.set("permitem", row[3]);
            grant.set("page", page);
            BusinessDataServiceHelper.save(grant);
          }
        }
      }
    }
  }

  /** The grants of the item on the entity, of one role on one page where those are given. */
  private static DynamicObject[] grants(Object role, Object entity, Object permItem, Long page) {
    List<QFilter> filters = new ArrayList<>();
    filters.add(new QFilter("entity", "=", entity));
    filters.add(new QFilter("permitem", "=", permItem));
    if (role != null) {
      filters.add(new QFilter("role", "=", role));
      filters.add(new QFilter("page", "=", page));
    }
    return BusinessDataServiceHelper.load(GRANT_ENTITY, "role", filters.toArray(new QFilter[0]));
  }
}
