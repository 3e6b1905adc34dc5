/*
 * Checks that the upgrade hook copies a role's grant of one old permission item on
 * er_expenseitemedit into four new items on a new page, and leaves roles without that item
 * untouched. Grants are saved straight into the store, and grants() reads them back per role as
 * item@page strings, asserting that every row stays on er_expenseitemedit.
 */
package kd.bd.assistant.service;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ErbdEntityOperatePermissionUpgradeTest {

  private static final String OLD_ITEM = "47150e89000000ac";

  @Test
  public void upgradeCarriesOldGrantOverToNewItems() {
    BusinessDataServiceHelper.clear();
    grant("clerk", OLD_ITEM);
    // The viewer holds a different item, so the upgrade must give it nothing new.
    grant("viewer", "0000000000000001");

    IUpgradeService upgrade = new ErbdEntityOperatePermissionUpgrade();
    assertEquals("update end", upgrade.afterExecuteSqlWithResult("1.0", "1", "sys", "upgrade.sql").getLog());

    // New grants land on this page id, while the old grant keeps page 1.
    String page = "@586840171824022531";
    // Set equality means the clerk keeps its old grant and gains each of the four new items
    // exactly once.
    assertEquals(new HashSet<>(Arrays.asList(OLD_ITEM + "@1", "80513209000000ac" + page, "0DYOW+U/0B9B" + page,
        "4730fc9f000000ac" + page, "/IN0GIK354+3" + page)), grants("clerk"));
    assertEquals(new HashSet<>(Arrays.asList("0000000000000001@1")), grants("viewer"));
  }

  private static void grant(String role, String item) {
    DynamicObject grant = new DynamicObject(PermissionServiceHelper.GRANT_ENTITY);
    grant.set("role", role);
    grant.set("entity", "er_expenseitemedit");
    grant.set("permitem", item);
    grant.set("page", 1L);
    BusinessDataServiceHelper.save(grant);
  }

  /** The role's grants on er_expenseitemedit, each as item@page. */
  private static Set<String> grants(String role) {
    Set<String> grants = new HashSet<>();
    for (DynamicObject row : BusinessDataServiceHelper.load(PermissionServiceHelper.GRANT_ENTITY, "entity, permitem, page",
        new QFilter[] {new QFilter("role", "=", role)})) {
      assertEquals("er_expenseitemedit", row.getString("entity"));
      grants.add(row.getString("permitem") + "@" + row.getString("page"));
    }
    return grants;
  }
}
