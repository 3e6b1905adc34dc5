/*
 * Runs BdWbsServiceImpl against two statuses, two projects and three WBS rows saved fresh before
 * each test, covering both queries and the single and batch closure checks. Successful query
 * results are read through rows(), which first requires success true; failures are checked by
 * their flag and message instead. The closure cases rest on an enabled status numbered
 * BUSINESSCLOSURE_S: the last test disables it and expects nothing to be closed.
 */
package kd.bd.assistant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bd.assistant.api.BdWbsService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BdWbsServiceImplTest {

  private final BdWbsService service = new BdWbsServiceImpl();

  @Before
  public void saveRecords() {
    // The store is static and shared across tests, and one test overwrites status 1, so it is
    // emptied before every reseed.
    BusinessDataServiceHelper.clear();
    DynamicObject closed = save("bd_projectstatus", "id", 1L, "number", "BUSINESSCLOSURE_S", "enable", "1");
    DynamicObject open = save("bd_projectstatus", "id", 2L, "number", "RUNNING", "enable", "1");
    DynamicObject p1 = save("bd_project", "id", 10L, "number", "P1", "name", "Bridge", "prostatus", open);
    DynamicObject p2 = save("bd_project", "id", 11L, "number", "P2", "name", "Depot", "prostatus", closed);
    save("bd_wbs", "id", 100L, "project", p1, "number", "W1", "name", "Design", "ischeck", true, "level", 1, "prostatus", open);
    // W1.1 has no prostatus and sets only ischeck, so it tests both an open WBS without a status
    // and flags read when unset.
    save("bd_wbs", "id", 101L, "project", p1, "number", "W1.1", "name", "Survey", "ischeck", false, "level", 2);
    save("bd_wbs", "id", 102L, "project", p2, "number", "W2", "name", "Build", "ischeck", true, "level", 1, "prostatus", closed);
  }

  private static DynamicObject save(String entityName, Object... namesAndValues) {
    DynamicObject record = new DynamicObject(entityName);
    for (int i = 0; i < namesAndValues.length; i += 2) {
      record.set((String) namesAndValues[i], namesAndValues[i + 1]);
    }
    BusinessDataServiceHelper.save(record);
    return record;
  }

  @SuppressWarnings("unchecked")
  private static List<Map<String, Object>> rows(Map<String, Object> result) {
    // Fails the test on an error result before casting data, so a null data never reaches the
    // callers' size checks.
    assertEquals(true, result.get("success"));
    return (List<Map<String, Object>>) result.get("data");
  }

  @Test
  public void queryBdWbsByProjectOrWbsNumber() {
    List<Map<String, Object>> rows = rows(service.queryBdWbs("P1", null, null, null, null));
    assertEquals(2, rows.size());
    Map<String, Object> expected = new HashMap<>();
    expected.put("wbsId", 100L);
    expected.put("wbsNumber", "W1");
    expected.put("wbsName", "Design");
    expected.put("projectId", 10L);
    expected.put("projectNumber", "P1");
    expected.put("projectName", "Bridge");
    expected.put("isCheck", true);
    expected.put("isInvoice", false);
    // Neither flag was set on W1, yet the row must report false for both, so unset flags come back
    // as false rather than null.
    expected.put("isPlan", false);
    expected.put("wbsLevel", 1);
    // Expects W1 first, the order in which the rows were saved.
    assertEquals(expected, rows.get(0));

    rows = rows(service.queryBdWbs(null, "W2", null, null, null));
    assertEquals(1, rows.size());
    assertEquals("Depot", rows.get(0).get("projectName"));
  }

  @Test
  public void queryBdWbsFlagNarrowsRows() {
    // isCheck false drops W1 (ischeck true) and keeps W1.1.
    List<Map<String, Object>> rows = rows(service.queryBdWbs("P1", null, false, null, null));
    assertEquals(1, rows.size());
    assertEquals(101L, rows.get(0).get("wbsId"));
  }

  @Test
  public void queryBdWbsNeedsAKey() {
    // A flag alone is no key: a blank project number and an empty WBS number still fail.
    Map<String, Object> result = service.queryBdWbs(" ", "", true, null, null);
    assertEquals(false, result.get("success"));
    assertEquals("项目号和wbs编码至少录入一个。", result.get("errorMsg"));
    assertNull(result.get("data"));
  }

  @Test
  public void queryBdWbsForProjectByIdSets() {
    assertEquals(2, rows(service.queryBdWbsForProject(Collections.singleton(10L), null, null, null, null)).size());
    // A WBS id set alone is enough; W2 has ischeck true, so the true flag keeps it.
    List<Map<String, Object>> rows = rows(service.queryBdWbsForProject(null, Collections.singleton(102L), true, null, null));
    assertEquals(1, rows.size());
    assertEquals("W2", rows.get(0).get("wbsNumber"));

    // Both id sets null fail with the same message as the number query.
    Map<String, Object> result = service.queryBdWbsForProject(null, null, null, null, null);
    assertEquals(false, result.get("success"));
    assertEquals("项目号和wbs编码至少录入一个。", result.get("errorMsg"));
  }

  @Test
  public void projectClosureChecks() {
    assertTrue(service.isProjectBizClosed(11L));
    assertFalse(service.isProjectBizClosed(10L));
    // An unknown id answers false instead of failing, while a null id throws KDBizException.
    assertFalse(service.isProjectBizClosed(99L));
    assertThrows(KDBizException.class, () -> service.isProjectBizClosed(null));
    // The batch map holds an entry for every requested id, including the unknown 99.
    assertEquals(closure(false, true, false), service.areProjectsBizClosed(new HashSet<>(Arrays.asList(10L, 11L, 99L))));
  }

  @Test
  public void wbsClosureChecks() {
    assertTrue(service.isWbsBizClosed(102L));
    assertFalse(service.isWbsBizClosed(100L));
    assertFalse(service.isWbsBizClosed(101L));
    assertFalse(service.isWbsBizClosed(999L));
    assertThrows(KDBizException.class, () -> service.isWbsBizClosed(null));
    Map<Long, Boolean> expected = new HashMap<>();
    expected.put(100L, false);
    expected.put(102L, true);
    expected.put(999L, false);
    assertEquals(expected, service.areWbsBizClosed(new HashSet<>(Arrays.asList(100L, 102L, 999L))));
  }

  @Test
  public void nothingClosedWithoutEnabledClosureStatus() {
    // Same id, so the store now holds a disabled status 1, yet P2 and W2 still reference the old
    // enabled object; these checks pass only if the service consults the store.
    save("bd_projectstatus", "id", 1L, "number", "BUSINESSCLOSURE_S", "enable", "0");
    assertFalse(service.isProjectBizClosed(11L));
    assertFalse(service.isWbsBizClosed(102L));
    assertEquals(closure(false, false, false), service.areProjectsBizClosed(new HashSet<>(Arrays.asList(10L, 11L, 99L))));
    assertEquals(Collections.singletonMap(102L, false), service.areWbsBizClosed(Collections.singleton(102L)));
  }

  /**
   * Builds the expected batch answer for ids 10, 11 and 99 in one call.
   */
  private static Map<Long, Boolean> closure(boolean p10, boolean p11, boolean p99) {
    Map<Long, Boolean> expected = new HashMap<>();
    expected.put(10L, p10);
    expected.put(11L, p11);
    expected.put(99L, p99);
    return expected;
  }
}
