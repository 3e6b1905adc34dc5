package kd.bos.dataentity.resource;

/**
 * Stand-in for the platform's ResManager. Only the code's own text is shipped, so that is the text
 * returned.
 */
public class ResManager {

  /**
   * Ignores key and project; the platform returns localized text for the key.
   */
  public static String loadKDString(String text, String key, String project) {
    return text;
  }
}
