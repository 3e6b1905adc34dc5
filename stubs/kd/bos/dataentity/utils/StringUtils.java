package kd.bos.dataentity.utils;

/**
 * Stand-in for the platform's StringUtils, through commons-lang3.
 */
public class StringUtils {

  public static boolean isBlank(String value) {
    return org.apache.commons.lang3.StringUtils.isBlank(value);
  }

  public static boolean isNotBlank(String value) {
    return org.apache.commons.lang3.StringUtils.isNotBlank(value);
  }
}
