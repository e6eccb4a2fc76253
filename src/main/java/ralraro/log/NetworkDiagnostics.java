/*
 * Keeps one shared diagnostic snapshot of networking: the latest network state, a running list of
 * connection events and per-request logs for at most three connection ids, each entry stamped with
 * the wall-clock time. The writers and dump synchronize on the instance; dump joins all sections
 * under headers, logs the report at debug level and returns it.
 */
package ralraro.log;

import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;

public class NetworkDiagnostics
{  
  public static final String TAG = NetworkDiagnostics.class.getSimpleName();
  private static volatile NetworkDiagnostics instance = null;

  private StringBuilder networkBuffer = null;
  private StringBuilder linkBuffer = null;
  private StringBuilder connectionBuffer = null;
  /**
   * Keyed by connection id; SparseArray keeps keys sorted ascending, so index 0 always holds the
   * smallest id.
   */
  private SparseArray logs = null;
  
  NetworkDiagnostics()
  {
    networkBuffer = new StringBuilder();
    linkBuffer = new StringBuilder();
    connectionBuffer = new StringBuilder();
    logs = new SparseArray();
  }

  public static NetworkDiagnostics getInstance()
  {
    if (instance == null)
      synchronized (NetworkDiagnostics.class)
      {
        if (instance == null)
        {
          instance = new NetworkDiagnostics();
        }
      }
    return instance;
  }

  /**
   * Builds "[HH:MM:SS.mmm] ", padding milliseconds to three digits: 7 ms gives "007", 45 ms gives
   * "045".
   */
  private String timestamp()
  {
    long millis = System.currentTimeMillis();
    long ms = millis % 1000L;

    Time time = new Time();
    time.set(millis);

    StringBuilder buffer = new StringBuilder();

    buffer.append("[").append(time.format("%H:%M:%S")).append(".");
    if (ms < 10L)
      buffer.append("00");
    else if (ms < 100L)
      buffer.append('0');

    buffer.append(ms).append("] ");

    return buffer.toString();
  }

  private String networkText()
  {
    return this.networkBuffer == null ? "" : this.networkBuffer.toString();
  }

  private String linkText()
  {
    return this.linkBuffer == null ? "" : this.linkBuffer.toString();
  }

  private String connectionText()
  {
    return this.connectionBuffer == null ? "" : this.connectionBuffer.toString();
  }

  private String logText()
  {
    String log = "";

    if ((this.logs != null) && (this.logs.size() != 0))
    {
      StringBuilder buffer = new StringBuilder();

      for (int i = 0; i < this.logs.size(); i++)
        buffer.append((String)this.logs.valueAt(i)).append("\n");
      log = buffer.toString();
    }
    return log;
  }

  public void appendLog(int conid, String logStr)
  {
    appendLog(conid, logStr, false);
  }

  public synchronized void appendLog(int conid, String logStr, boolean createNew)
  {
    if ((this.logs == null) || (TextUtils.isEmpty(logStr))) {
      return;
    }
    // A new entry starts with a timestamp; if three entries exist, the smallest id is removed
    // first, so keys {5,7,9} plus new id 12 leave {7,9,12}.
    if (createNew) {
      int MAX_STORE = 3;
      if (this.logs.size() >= MAX_STORE) {
        this.logs.remove(this.logs.keyAt(0));
      }
      this.logs.put(conid, timestamp() + logStr);
    } else {
      // Without createNew, text only extends an existing entry; an unknown or already removed id
      // is dropped silently.
      String reqLog = (String)this.logs.get(conid);
      if (reqLog != null)
        this.logs.put(conid, reqLog + logStr);
    }
  }

  public synchronized void appendNetworkInfo(NetworkInfo networkInfo)
  {
    // Only the latest network state is kept, and losing the network also discards the connection
    // history.
    clearNetworkBuffer();

    if (networkInfo == null)
    {
      this.networkBuffer.append(timestamp()).append("no network").append("\n");
      clearConnectionBuffer();
    }
    else {
      this.networkBuffer.append(timestamp()).append(networkInfo).append("\n");
    }
  }

  public synchronized void appendConnection(String logStr)
  {
    if ((this.connectionBuffer == null) || (TextUtils.isEmpty(logStr))) {
      return;
    }
    this.connectionBuffer.append(timestamp()).append(logStr).append("\n");
  }

  public synchronized void clearNetworkBuffer()
  {
    if (this.networkBuffer.length() > 0)
      this.networkBuffer = new StringBuilder();
  }

  public synchronized void clearConnectionBuffer()
  {
    if (this.connectionBuffer.length() > 0)
      this.connectionBuffer = new StringBuilder();
  }

  public synchronized String dump()
  {
    StringBuilder buffer = new StringBuilder();

    buffer.append("==============联网信息============\n");
    buffer.append(networkText()).append("\n");

    buffer.append("\n==============连接信息============\n");
    buffer.append(linkText()).append("\n");
    buffer.append(connectionText()).append("\n");

    buffer.append("\n==============请求信息============\n");
    buffer.append(logText()).append("\n");

    String info = buffer.toString();

    // The report is logged as well as returned, with a leading newline so the first header starts
    // its own line.
    Logger.debug(this.TAG, "\n" + info);
    return info;
  }
}
