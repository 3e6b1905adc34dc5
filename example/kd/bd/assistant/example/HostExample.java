/*
 * Saves two project statuses, two projects and three WBS rows, calls each BdWbsService method once
 * on BdWbsServiceImpl and prints every result as JSON. All records must be saved before the first
 * service call, because the service reads them back from the shared static store. Afterwards two
 * role grants are saved, the permission upgrade hook runs, and every grant row is printed so the
 * added rows show next to the seeded ones.
 */
package kd.bd.assistant.example;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import kd.bd.assistant.api.BdWbsService;
import kd.bd.assistant.service.BdWbsServiceImpl;
import kd.bd.assistant.service.ErbdEntityOperatePermissionUpgrade;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Plays the host: saves a few records in the stand-in store, dispatches one call to each service
 * method, runs the upgrade hook, and prints what comes back.
 */
public class HostExample {

  public static void main(String[] args) {
    // Status 1 pairs BUSINESSCLOSURE_S with enable "1", the combination the tests treat as
    // business-closed; status 2 is an ordinary running status.
    DynamicObject closed = record("bd_projectstatus", "id", 1L, "number", "BUSINESSCLOSURE_S", "enable", "1");
    DynamicObject running = record("bd_projectstatus", "id", 2L, "number", "RUNNING", "enable", "1");
    DynamicObject bridge = record("bd_project", "id", 10L, "number", "PRJ-001", "name", "Bridge", "prostatus", running);
    DynamicObject depot = record("bd_project", "id", 11L, "number", "PRJ-002", "name", "Depot", "prostatus", closed);
    // PRJ-001 owns WBS 100 and 101 on the running status; PRJ-002 owns WBS 102, which holds the
    // closed status.
    record("bd_wbs", "id", 100L, "project", bridge, "number", "WBS-001", "name", "Design", "isplan", true,
        "ischeck", true, "isinvoice", false, "level", 1, "prostatus", running);
    record("bd_wbs", "id", 101L, "project", bridge, "number", "WBS-001.01", "name", "Survey", "isplan", false,
        "ischeck", true, "isinvoice", true, "level", 2, "prostatus", running);
    record("bd_wbs", "id", 102L, "project", depot, "number", "WBS-002", "name", "Build", "isplan", true,
        "ischeck", false, "isinvoice", true, "level", 1, "prostatus", closed);

    BdWbsService service = new BdWbsServiceImpl();
    // Flags left null do not narrow the rows, so per the tests both PRJ-001 rows come back under
    // data with success true.
    print("queryBdWbs(PRJ-001)", service.queryBdWbs("PRJ-001", null, null, null, null));
    print("queryBdWbsForProject([11])", service.queryBdWbsForProject(Collections.singleton(11L), null, null, null, null));
    print("isProjectBizClosed(11)", service.isProjectBizClosed(11L));
    print("isWbsBizClosed(100)", service.isWbsBizClosed(100L));
    // The tests lead to {10=false, 11=true}, since only project 11 holds the closed status.
    print("areProjectsBizClosed([10, 11])", service.areProjectsBizClosed(new HashSet<>(Arrays.asList(10L, 11L))));
    print("areWbsBizClosed([100, 101, 102])", service.areWbsBizClosed(new HashSet<>(Arrays.asList(100L, 101L, 102L))));
    // Empty and whitespace-only numbers both count as missing, so this returns success false with
    // an error message and no data.
    print("queryBdWbs(blank, blank)", service.queryBdWbs("", " ", null, null, null));

    String grant = PermissionServiceHelper.GRANT_ENTITY;
    // Both grants hold the same old item on page 1 but on different entities, so the printout
    // shows which entity the upgrade reads.
    record(grant, "role", "expense-clerk", "entity", "er_expenseitemedit", "permitem", "47150e89000000ac", "page", 1L);
    record(grant, "role", "billing-clerk", "entity", "er_bd_billingpoolcfg", "permitem", "47150e89000000ac", "page", 1L);
    IUpgradeService upgrade = new ErbdEntityOperatePermissionUpgrade();
    System.out.println("upgrade log: " + upgrade.afterExecuteSqlWithResult("1.0", "1", "sys", "upgrade.sql").getLog());
    // An empty filter array matches every stored grant, so seeded and added rows all print.
    for (DynamicObject row : BusinessDataServiceHelper.load(grant, "role, entity, permitem, page", new QFilter[0])) {
      System.out.println("grant: " + row.getString("role") + " " + row.getString("entity") + " "
          + row.getString("permitem") + " page " + row.getString("page"));
    }
  }

  /**
   * Reads the varargs as name-value pairs, so the count must be even; saving replaces a stored
   * record with the same id, while records without an id, like the grants, are all kept.
   */
  private static DynamicObject record(String entityName, Object... namesAndValues) {
    DynamicObject record = new DynamicObject(entityName);
    for (int i = 0; i < namesAndValues.length; i += 2) {
      record.set((String) namesAndValues[i], namesAndValues[i + 1]);
    }
    BusinessDataServiceHelper.save(record);
    return record;
  }

  private static void print(String call, Object result) {
    System.out.println(call + ": " + SerializationUtils.toJsonString(result));
  }
}
