/*
 * Gives the app one shared logger: the static verbose, debug, info, warn and error helpers fetch
 * the single Logger and pass a level number, tag, message and optional throwable to the inherited
 * trace method. The instance is built on first use, when it attaches a file tracer, registers
 * itself with LogTrace and calls onSharedPreferenceChanged with null arguments.
 */
package ralraro.log;

public final class Logger extends LogTrace {

  private static volatile Logger instance = null;
  
  protected Logger() {
	  
	fileTracer = new ralraro.trace.FileTracer(SERVICE_CONFIG);
	
	LogTrace.setInstance(this);
	
        this.onSharedPreferenceChanged(null, null);
  }
  
  public static Logger getInstance() {
    // Double-checked locking: the volatile field lets this unlocked check see only a fully built
    // instance, and the second check inside the lock stops two threads that both saw null from
    // building two loggers.
    if (instance == null) {
      synchronized (Logger.class) {
        if (instance == null) {
          instance = new Logger();
        }
      }
    }
    return instance;
  }
  
  
  ////////////// 日志处理器包装方法
  // 级别: 1=verbose, 2=debug, 4=info, 8=warn, 16=error
  public static void verbose(String tag, String msg) {
    Logger.getInstance().trace(1, tag, msg, null);
  }

  public static void verbose(String tag, String msg, Throwable tr) {
    Logger.getInstance().trace(1, tag, msg, tr);
  }

  public static void debug(String tag, String msg, Throwable tr) {
    Logger.getInstance().trace(2, tag, msg, tr);
  }

  public static void info(String tag, String msg, Throwable tr) {
    Logger.getInstance().trace(4, tag, msg, tr);
  }

  public static void debug(String tag, String msg) {
    Logger.getInstance().trace(2, tag, msg, null);
  }

  public static void warn(String tag, String msg, Throwable tr) {
    Logger.getInstance().trace(8, tag, msg, tr);
  }

  public static void info(String tag, String msg) {
    Logger.getInstance().trace(4, tag, msg, null);
  }

  public static void error(String tag, String msg, Throwable tr) {
    Logger.getInstance().trace(16, tag, msg, tr);
  }

  public static void warn(String tag, String msg) {
    Logger.getInstance().trace(8, tag, msg, null);
  }

  public static void error(String tag, String msg) {
    Logger.getInstance().trace(16, tag, msg, null);
  }

  
}
