package kd.bos.service.upgrade;

/**
 * Stand-in for the platform's UpgradeResult: the log text of one upgrade hook.
 */
public class UpgradeResult {

  private String log;

  public void setLog(String log) {
    this.log = log;
  }

  public String getLog() {
    return log;
  }
}
