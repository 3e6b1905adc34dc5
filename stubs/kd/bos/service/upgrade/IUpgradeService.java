package kd.bos.service.upgrade;

/**
 * Stand-in for the platform's upgrade hook, which its upgrade run calls after it executes an
 * upgrade's SQL.
 */
public interface IUpgradeService {

  UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
