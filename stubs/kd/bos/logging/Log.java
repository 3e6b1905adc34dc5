package kd.bos.logging;

/**
 * Stand-in for the platform's Log.
 */
public interface Log {

  void info(String message);

  void warn(String message);

  void error(String message, Throwable t);
}
