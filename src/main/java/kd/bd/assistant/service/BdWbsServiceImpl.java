/*
 * Looks up work-breakdown records in bd_wbs and decides whether projects or WBS records are in the
 * "business closed" status. The two query methods build equality or "in" filters from whichever
 * inputs are given, load matching rows and flatten each into a map. They return a result map of
 * success, errorMsg and data rather than throwing. The closure checks read a record's prostatus
 * reference and compare its primary key with the id of the enabled bd_projectstatus row whose
 * number is BIZ_CLOSE_STATUS_NUMBER. That id is looked up again on every check, and load failures
 * there are rethrown as KDBizException.
 */
package kd.bd.assistant.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.assistant.api.BdWbsService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BdWbsServiceImpl implements BdWbsService {

  private static final Log logger = LogFactory.getLog(BdWbsServiceImpl.class);

  /**
   * Matched against the number field of bd_projectstatus in getBizCloseStatusId; together with the
   * enable filter it selects the one status treated as business closed.
   */
  private final static String BIZ_CLOSE_STATUS_NUMBER = "BUSINESSCLOSURE_S";


  /**
   * Each non-blank or non-null argument adds one filter to the load, and a null flag leaves that
   * flag unfiltered; for example projectNum "P01", a blank wbsNum and isCheck true give the
   * filters project.number = P01 and ischeck = true.
   */
  @Override
  public Map<String, Object> queryBdWbs(String projectNum, String wbsNum, Boolean isCheck, Boolean isInvoice, Boolean isPlan) {
    // Pre-filled with the failure shape, so the early return and the catch block both hand back
    // success false and data null without extra work.
    Map<String, Object> resultMap = new HashMap<>(3);
    resultMap.put("success", false);
    resultMap.put("errorMsg", "");
    resultMap.put("data", null);
    try {
      // With neither key given the query would be limited only by the optional flags, so the call
      // is refused before any load.
      if (StringUtils.isBlank(projectNum) && StringUtils.isBlank(wbsNum)) {
        resultMap.put("errorMsg", ResManager.loadKDString("项目号和wbs编码至少录入一个。", "BdWbsServiceImpl_0", "bd-assistant-mservice"));
        return resultMap;
      }

      logger.info(String.format("查询bd_wbs服务参数，项目号：%1$s，wbs编码:%2$s,isCheck:%3$s,isInvoice:%4$s,isPlan:%5$s", projectNum, wbsNum,
          getBooleanString(isCheck),
          getBooleanString(isInvoice),
          getBooleanString(isPlan)));
      List<QFilter> qFilterList = new ArrayList<>();
      if (StringUtils.isNotBlank(projectNum)) {
        qFilterList.add(new QFilter("project.number", "=", projectNum));
      }
      if (StringUtils.isNotBlank(wbsNum)) {
        qFilterList.add(new QFilter("number", "=", wbsNum));
      }
      if (isCheck != null) {
        qFilterList.add(new QFilter("ischeck", "=", isCheck));
      }
      if (isInvoice != null) {
        qFilterList.add(new QFilter("isinvoice", "=", isInvoice));
      }
      if (isPlan != null) {
        qFilterList.add(new QFilter("isplan", "=", isPlan));
      }

      // Selecting the project reference is what lets the loop read project.id, project.number and
      // project.name from each row.
      DynamicObject[] wbsColl = BusinessDataServiceHelper.load("bd_wbs", "project, id, number, name, isplan, ischeck, isinvoice, level",
          qFilterList.toArray(new QFilter[qFilterList.size()]));
      List<Map<String, Object>> dataList = new ArrayList<>(wbsColl.length);
      for (DynamicObject wbsDyn : wbsColl) {
        // Every row becomes a map with the same ten keys; callers read wbsLevel as an int and the
        // three flags as booleans.
        Map<String, Object> dataMap = new HashMap<>(16);
          dataMap.put("wbsId", wbsDyn.getLong("id"));
          dataMap.put("wbsNumber", wbsDyn.getString("number"));
          dataMap.put("wbsName", wbsDyn.getString("name"));
          dataMap.put("projectId", wbsDyn.getLong("project.id"));
          dataMap.put("projectNumber", wbsDyn.getString("project.number"));
          dataMap.put("projectName", wbsDyn.getString("project.name"));
          dataMap.put("isCheck", wbsDyn.getBoolean("ischeck"));
          dataMap.put("isInvoice", wbsDyn.getBoolean("isinvoice"));
          dataMap.put("isPlan", wbsDyn.getBoolean("isplan"));
          dataMap.put("wbsLevel", wbsDyn.getInt("level"));
          dataList.add(dataMap);
      }

        // Only reached after the load and the mapping succeed; an empty match still reports
        // success with an empty list.
        resultMap.put("success", true);
        resultMap.put("data", dataList);

      logger.info("查询bd_wbs服务结果：" + SerializationUtils.toJsonString(resultMap));

      return resultMap;
    } catch (Exception e) {
      logger.error("查询bd_wbs服务异常", e);
      // Only the exception message reaches the caller; the stack trace goes to the log alone.
      resultMap.put("errorMsg", e.getMessage());
      return resultMap;
    }
  }

  /**
   * Renders a null flag as an empty string so the log line shows the flag as unset instead of
   * printing null.
   */
  private String getBooleanString(Boolean b){
    return null == b ? "" : b.toString();
  }

  /**
   * Same contract as queryBdWbs, but it matches by id with "in" filters. The only guard is both
   * sets being null, so a single non-null set is enough to run the query.
   */
  @Override
  public Map<String, Object> queryBdWbsForProject(Set<Long> projectSet, Set<Long> wbsSet, Boolean isCheck, Boolean isInvoice, Boolean isPlan) {
    Map<String, Object> resultMap = new HashMap<>(3);
    resultMap.put("success", false);
    resultMap.put("errorMsg", "");
    resultMap.put("data", null);
    try {
      if (projectSet == null && wbsSet == null) {
        resultMap.put("errorMsg", ResManager.loadKDString("项目号和wbs编码至少录入一个。", "BdWbsServiceImpl_0", "bd-assistant-mservice"));
        return resultMap;
      }

      logger.info(String.format("查询bd_wbs服务参数，项目号：%1$s，wbs编码:%2$s,isCheck:%3$s,isInvoice:%4$s,isPlan:%5$s", projectSet, wbsSet,
          getBooleanString(isCheck),
          getBooleanString(isInvoice),
          getBooleanString(isPlan)));
      List<QFilter> qFilterList = new ArrayList<>();
      // A null set is skipped, while a non-null set becomes an "in" filter on project.id or id
      // whatever its size.
      if (projectSet != null) {
        qFilterList.add(new QFilter("project.id", "in", projectSet));
      }
      if (wbsSet != null) {
        qFilterList.add(new QFilter("id", "in", wbsSet));
      }
      if (isCheck != null) {
        qFilterList.add(new QFilter("ischeck", "=", isCheck));
      }
      if (isInvoice != null) {
        qFilterList.add(new QFilter("isinvoice", "=", isInvoice));
      }
      if (isPlan != null) {
        qFilterList.add(new QFilter("isplan", "=", isPlan));
      }

      DynamicObject[] wbsColl = BusinessDataServiceHelper.load("bd_wbs", "project, id, number, name, isplan, ischeck, isinvoice, level",
          qFilterList.toArray(new QFilter[qFilterList.size()]));
      List<Map<String, Object>> dataList = new ArrayList<>(wbsColl.length);
      for (DynamicObject wbsDyn : wbsColl) {
        Map<String, Object> dataMap = new HashMap<>(16);
        dataMap.put("wbsId", wbsDyn.getLong("id"));
        dataMap.put("wbsNumber", wbsDyn.getString("number"));
        dataMap.put("wbsName", wbsDyn.getString("name"));
        dataMap.put("projectId", wbsDyn.getLong("project.id"));
        dataMap.put("projectNumber", wbsDyn.getString("project.number"));
        dataMap.put("projectName", wbsDyn.getString("project.name"));
        dataMap.put("isCheck", wbsDyn.getBoolean("ischeck"));
        dataMap.put("isInvoice", wbsDyn.getBoolean("isinvoice"));
        dataMap.put("isPlan", wbsDyn.getBoolean("isplan"));
        dataMap.put("wbsLevel", wbsDyn.getInt("level"));
        dataList.add(dataMap);
      }

      resultMap.put("success", true);
      resultMap.put("data", dataList);

      logger.info("查询bd_wbs服务结果：" + SerializationUtils.toJsonString(resultMap));

    } catch (Exception e) {
      logger.error("查询bd_wbs服务异常", e);
      resultMap.put("errorMsg", e.getMessage());
    }
    // Reached on success and after a caught exception alike, so the caller always gets the result
    // map.
    return resultMap;
  }

  @Override
  public boolean isProjectBizClosed(Long projectId) {
    if (projectId == null) {
      throw new KDBizException(ResManager.loadKDString("项目id不能为空。", "BdWbsServiceImpl_3", "bd-assistant-mservice"));
    }

    Long proStatusId = getProStatusIdFromProject(projectId);
    return isBizCloseStatus(proStatusId);
  }

  @Override
  public boolean isWbsBizClosed(Long wbsId) {
    if (wbsId == null) {
      throw new KDBizException(ResManager.loadKDString("wbs id不能为空。", "BdWbsServiceImpl_4", "bd-assistant-mservice"));
    }

    Long proStatusId = getProStatusIdFromWbs(wbsId);
    return isBizCloseStatus(proStatusId);
  }

  /**
   * 从项目中获取项目状态ID
   */
  private Long getProStatusIdFromProject(Long projectId) {
    // Returns null when the record is absent or has no status. Any load or cast failure is logged,
    // then rethrown as KDBizException carrying only the message.
    try {
      DynamicObject project = BusinessDataServiceHelper.loadSingle(projectId,
          "bd_project");
      if (project == null) {
        return null;
      }

      DynamicObject proStatus = project.getDynamicObject("prostatus");
      if (proStatus == null) {
        return null;
      }

      // The status primary key is cast to Long so it can be compared with equals against the id
      // from getBizCloseStatusId.
      return (Long)proStatus.getPkValue();
    } catch (Exception e) {
      logger.error("查询项目状态异常, projectId=" + projectId, e);
      throw new KDBizException(e.getMessage());
    }
  }

  /**
   * 从WBS中获取项目状态ID
   */
  private Long getProStatusIdFromWbs(Long wbsId) {
    try {
      DynamicObject wbs = BusinessDataServiceHelper.loadSingle(wbsId, "bd_wbs");
      if (wbs == null) {
        return null;
      }

      DynamicObject proStatus = wbs.getDynamicObject("prostatus");
      if (proStatus == null) {
        return null;
      }

      return (Long)proStatus.getPkValue();
    } catch (Exception e) {
      logger.error("查询WBS状态异常, wbsId=" + wbsId, e);
      throw new KDBizException(e.getMessage());
    }
  }

  /**
   * 判断项目状态ID是否为"业务关闭"状态
   */
  private boolean isBizCloseStatus(Long proStatusId) {
    // A record without a status counts as not closed, and the status table is then never queried.
    if (proStatusId == null) {
      return false;
    }

    // 获取"业务关闭"状态的ID
    Long bizCloseStatusId = getBizCloseStatusId();
    // If no enabled closed-status record exists, every check answers false and logs a warning each
    // time.
    if (bizCloseStatusId == null) {
      logger.warn("未找到业务关闭状态记录");
      return false;
    }

    return bizCloseStatusId.equals(proStatusId);
  }

  /**
   * 获取"业务关闭"状态的ID
   */
  private Long getBizCloseStatusId() {
    QFilter numberFilter = new QFilter("number", "=", BIZ_CLOSE_STATUS_NUMBER);
    // A disabled closed-status record is ignored, so disabling it makes all closure checks return
    // false.
    QFilter enableFilter = new QFilter("enable", "=", "1");
    DynamicObject bizCloseStatus = BusinessDataServiceHelper.loadSingle(
        "bd_projectstatus",
        "id",
        new QFilter[]{numberFilter, enableFilter});

    if (bizCloseStatus != null) {
      return bizCloseStatus.getLong("id");
    }
    return null;
  }

  @Override
  public Map<Long, Boolean> areProjectsBizClosed(Set<Long> projectIds) {
    if (projectIds == null || projectIds.isEmpty()) {
      return new HashMap<>();
    }

    Map<Long, Boolean> result = new HashMap<>();

    // 初始化所有项目为false（未关闭）
    for (Long projectId : projectIds) {
      result.put(projectId, false);
    }

    // 获取业务关闭状态ID
    Long bizCloseStatusId = getBizCloseStatusId();
    if (bizCloseStatusId == null) {
      return result;
    }

    try {
      // 一次性查询所有项目的状态
      DynamicObject[] projects = BusinessDataServiceHelper.load(
          "bd_project",
          "prostatus",
          new QFilter[]{new QFilter("id", "in", projectIds)}
      );

      if (projects != null) {
        for (DynamicObject project : projects) {
          // Keyed by the loaded record's primary key, which overwrites the preset false for that
          // requested id.
          Long pkId = (Long) project.getPkValue();
          DynamicObject proStatus = project.getDynamicObject("prostatus");
          if (proStatus != null) {
            Long proStatusId = (Long) proStatus.getPkValue();
            result.put(pkId, bizCloseStatusId.equals(proStatusId));
          }
        }
      }

      return result;
    } catch (Exception e) {
      logger.error("批量查询项目业务关闭状态异常, projectIds=" + projectIds, e);
      throw new KDBizException(e.getMessage());
    }
  }

  @Override
  public Map<Long, Boolean> areWbsBizClosed(Set<Long> wbsIds) {
    if (wbsIds == null || wbsIds.isEmpty()) {
      return new HashMap<>();
    }

    Map<Long, Boolean> result = new HashMap<>();

    // 初始化所有WBS为false（未关闭）
    for (Long wbsId : wbsIds) {
      result.put(wbsId, false);
    }

    // 获取业务关闭状态ID
    Long bizCloseStatusId = getBizCloseStatusId();
    if (bizCloseStatusId == null) {
      return result;
    }

    try {
      // 一次性查询所有WBS的状态
      DynamicObject[] wbsList = BusinessDataServiceHelper.load(
          "bd_wbs",
          "prostatus",
          new QFilter[]{new QFilter("id", "in", wbsIds)}
      );

      if (wbsList != null) {
        for (DynamicObject wbs : wbsList) {
          Long pkId = (Long) wbs.getPkValue();
          DynamicObject proStatus = wbs.getDynamicObject("prostatus");
          if (proStatus != null) {
            Long proStatusId = (Long) proStatus.getPkValue();
            result.put(pkId, bizCloseStatusId.equals(proStatusId));
          }
        }
      }

      return result;
    } catch (Exception e) {
      logger.error("批量查询WBS业务关闭状态异常, wbsIds=" + wbsIds, e);
      throw new KDBizException(e.getMessage());
    }
  }

}
