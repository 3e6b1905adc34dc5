/*
 * Query methods answer with a map holding success plus data or errorMsg, and their nullable
 * Boolean flags narrow rows only when set; the closure checks answer per id, false for unknown
 * ids.
 */
package kd.bd.assistant.api;

import java.util.Map;
import java.util.Set;

/**
 * The bd_wbs service that other apps call: WBS lookups and business-closure checks.
 */
public interface BdWbsService {

  Map<String, Object> queryBdWbs(String projectNum, String wbsNum, Boolean isCheck, Boolean isInvoice, Boolean isPlan);

  Map<String, Object> queryBdWbsForProject(Set<Long> projectSet, Set<Long> wbsSet, Boolean isCheck, Boolean isInvoice, Boolean isPlan);

  boolean isProjectBizClosed(Long projectId);

  boolean isWbsBizClosed(Long wbsId);

  Map<Long, Boolean> areProjectsBizClosed(Set<Long> projectIds);

  Map<Long, Boolean> areWbsBizClosed(Set<Long> wbsIds);
}
