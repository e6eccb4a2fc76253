/*
 * Runs one client session to a server: connect picks a TCP or HTTP connection by the profile's
 * protocol, starts it and posts message 1, and the connection hands queued messages back to
 * onMsgProc, which resolves the host and opens the socket. A successful connect leads to a
 * handshake request whose response moves the session to connected, optionally with a redirect
 * profile, or to failed, and PushDispatcher hears each outcome. Requests enter through
 * handleRequest, which registers them in the RequestManager and posts message 2, so encoding and
 * sending happen in onMsgProc. Received bytes go into a ReceiveBuffer whose listener feeds packets
 * back to the RequestManager. The field state (0 idle, 1 connecting or handshaking, 2 connected)
 * drives onError, isIdle, isAvailable and isConnected.
 */
package ralraro.session;

import QMF_PROTOCAL.QmfDownstream;

import LANRITIX.WnsCmdHandShakeRsp;
import LANRITIX.WnsIpInfo;

import ralraro.config.AccessType;
import ralraro.config.ConfigManager;
import ralraro.config.IpEndpoint;
import ralraro.config.NetRoute;
import ralraro.log.Logger;
import ralraro.log.NetworkDiagnostics;
import ralraro.network.NetworkOperator;
import ralraro.network.NetworkUtil;
import ralraro.network.SignalInfo;
import ralraro.packet.JceCodec;
import ralraro.stat.ConnectionManager;
import ralraro.stat.ReportEvent;
import ralraro.request.HandShakeRequest;
import ralraro.request.RequestBase;
import ralraro.request.RequestManager;
import ralraro.request.ResponseCallback;
import ralraro.request.SessionListener;

import com.tencent.base.Global;
import com.tencent.wns.network.Connection;
import com.tencent.wns.network.ConnectionCallback;
import com.tencent.wns.network.DnsResolver;
import com.tencent.wns.network.HttpConnection;
import com.tencent.wns.network.TcpConnection;
import com.tencent.wns.service.RuntimeState;
import com.tencent.wns.service.WakeLockManager;

import java.util.regex.PatternSyntaxException;

public class Session implements SessionEventHandler, ConnectionCallback {
  /**
   * Current transport; replaced in connect when the protocol changes and set to null by close,
   * after which postMessage returns false. Package-visible so SessionBridge can ask it about send
   * progress.
   */
  Connection mConn = null;
  private ServerProfile mServerProfile = null;
  /**
   * Set only when the handshake's first returned IP differs from the current host; read through
   * getRedirectProfile.
   */
  private ServerProfile mRedirectProfile = null;
  /**
   * Passed into every handshake request; connect overwrites it with its argument and then forces
   * it false for server types 7 and 8.
   */
  private boolean isSessionIDEnabled = true;
  RequestManager mPacketDispatcher = null;
  private ReceiveBuffer mReceiver = null;
  private long uin = 0L;
  /**
   * Count of read timeouts since the last received packet; package-visible because SessionReceiver
   * zeroes it on every packet.
   */
  int mReadTimeoutCount = 0;
  /**
   * Start of the current connect attempt, set in message 1 after name resolution; base for the
   * connect cost in reportConnectResult and for getElapsedTime.
   */
  private long time = 0L;
  /**
   * 0 idle or failed, 1 set by connect while connecting and handshaking, 2 set by
   * onConnectSuccess.
   */
  private int state = 0;
  int sessionNo = 0;
  private long timeEnd = 0L;
  /**
   * Milliseconds spent resolving the host in message 1; zero when no lookup was done beyond the
   * timestamp difference.
   */
  private long timeResolve = 0L;
  private boolean crossOperator = false;
  /**
   * Both listeners are built in field initialisers, so they exist before the constructor body
   * hands them to the RequestManager and ReceiveBuffer.
   */
  private ReceiveListener mReceiveListener = new SessionReceiver(this);
  private SessionListener mListener = new SessionBridge(this);
  /**
   * Time of the most recent handleRequest call, exposed by getRequestTime.
   */
  private long calldredDataTime;
  private boolean flag;

  public Session() {
    this.mConn = null;
    this.mServerProfile = null;
    this.mReadTimeoutCount = 0;
    this.sessionNo = SessionUtil.nextSessionNo();
    this.mPacketDispatcher = new RequestManager(this.mListener);
    this.mReceiver = new ReceiveBuffer(this.mReceiveListener, 65536);
    this.state = 0;
  }

  /**
   * Returns 1, 2 or 3 for the three recognised operator constants and 0 for null or any other
   * operator; reportNetMatch compares these codes with access-type bytes.
   */
  private int operatorCode(NetworkOperator no) {
    int i;
    if (no != null) {
      if (no == NetworkOperator.CHINA_MOBILE)
        i = 1;
      else if (no == NetworkOperator.CHINA_UNICOM)
        i = 2;
      else if (no == NetworkOperator.CHINA_TELECOM)
        i = 3;
      else
        i = 0;
    } else
      i = 0;
    return i;
  }

  // info is "<client info>/.../<operator code>"
  private void applyServerInfo(String info) {
    // Without a route nothing is stored, not even the client info.
    NetRoute route = ConfigManager.getInstance().getNetRoute();
    if (route != null) {
      String[] parts;
      try {
        parts = info.split("/");
      } catch (PatternSyntaxException e) {
        return;
      }
      if (parts != null && parts.length >= 1) {
        // The first segment is stored as client info before the last is parsed, so a non-numeric
        // last segment still updates the client info but leaves the operator code alone. Example:
        // "abc/x/5" stores "abc", sets operator code 5 and reports a net match for 5; a single
        // segment "7" is both the client info and the code.
        ConnectionManager.getInstance().setClientInfo(parts[0]);
        int code;
        try {
          code = Integer.parseInt(parts[parts.length - 1]);
        } catch (NumberFormatException e) {
          return;
        }
        route.setOperatorCode(code);
        reportNetMatch(code);
      }
    }
  }

  /**
   * Returns false when there is no connection, when the connection refuses the message, or when a
   * NullPointerException is thrown during posting; callers treat false as "not queued".
   */
  private boolean postMessage(int uMsg, Object obj, int param) {
    boolean result = false;
    if (mConn == null) {
      Logger.error("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + "postMessage " + uMsg + " mConn == null!!!!");
    } else {
      try {
        boolean mTmp = this.mConn.PostMessage(uMsg, obj, param, this);
        if (!mTmp) {
          Logger.error("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + "mMessage must be full!!!!" + "uMsg = " + uMsg);
        }
        result = mTmp;
      } catch (NullPointerException e) {
      }
    }
    return result;
  }

  private void reportConnectResult(int mError) {
    // Nothing is reported while the device has no network, and failed HTTP connects are not
    // reported.
    if (NetworkUtil.isNetworkAvailable()) {
      if ((mServerProfile != null) && (mServerProfile.getProtocol() == 2) && (mError != 0))
        return;
      String str;
      if (NetworkUtil.isMobile()) {
        str = "signalStrength = " + NetworkUtil.getMobileSignalStrength();
      } else {
        str = "signalStrength = " + SignalInfo.getSignalStrength();
      }
      String resultDesc = "connect result:[" + this.mServerProfile + ", " + ((String) (str));
      // Connect cost is measured from the time set just before connect was issued in message 1.
      long timeConn = System.currentTimeMillis() - this.time;
      // A success code is replaced by a code chosen from the server type (types 1 to 6 give 541 to
      // 546, type 8 gives 572, others 0); a failure code is replaced by one chosen from the
      // runtime mode and kept as is for any other mode. Example: a successful connect to server
      // type 3 reports 543; a failure in the background reports 565.
      if (mError == 0) {
        switch (mServerProfile.getServerType()) {
        case 1:
          mError = 541;
          break;
        case 2:
          mError = 542;
          break;
        case 3:
          mError = 543;
          break;
        case 4:
          mError = 544;
          break;
        case 5:
          mError = 545;
          break;
        case 6:
          mError = 546;
          break;
        case 8:
          mError = 572;
          break;
        default:
          mError = 0;
          break;
        }
      } else {
        RuntimeState.Mode mode = RuntimeState.getMode();
        if (mode == RuntimeState.Mode.Foreground) {
          mError = 564;
        } else if (mode == RuntimeState.Mode.Background) {
          mError = 565;
        } else if (mode == RuntimeState.Mode.PowerSaving) {
          mError = 566;
        }
      }
      // After close the connection is null, so the event carries an empty IP and port 0.
      String connIP = mConn != null ? mConn.getServerIP() : "";
      int portInt = mConn != null ? mConn.getServerPort() : 0;
      ReportEvent evReportEvent = ConnectionManager.getInstance().createEvent();
      evReportEvent.setValue(10, "wnscloud.internal.connect");
      evReportEvent.setValue(15, connIP);
      evReportEvent.setValue(16, Integer.valueOf(portInt));
      evReportEvent.setValue(9, Long.valueOf(uin));
      evReportEvent.setValue(12, Long.valueOf(timeConn));
      evReportEvent.setValue(11, Integer.valueOf(mError));
      evReportEvent.setValue(17, (String) resultDesc);
      ConnectionManager.getInstance().report(evReportEvent);
      // A first connect is reported twice: once under the general connect command and once under
      // the first-connect command, with identical fields.
      if (SessionUtil.isFirstConnect()) {
        ReportEvent evFirstReportEvent = ConnectionManager.getInstance().createEvent();
        evFirstReportEvent.setValue(10, "wnscloud.internal.connect.first");
        evFirstReportEvent.setValue(15, connIP);
        evFirstReportEvent.setValue(16, Integer.valueOf(portInt));
        evFirstReportEvent.setValue(9, Long.valueOf(uin));
        evFirstReportEvent.setValue(12, Long.valueOf(timeConn));
        evFirstReportEvent.setValue(11, Integer.valueOf(mError));
        evFirstReportEvent.setValue(17, (String) resultDesc);
        ConnectionManager.getInstance().report(evFirstReportEvent);
      }
      Logger.warn("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + (String) resultDesc + ",timecost = " + timeConn + "ms" + ",errorCode = " + mError + "]");
    }
  }

  private void reportNetMatch(int serverCode) {
    // Runs only off Wi-Fi. Server codes 3, 5 and 8 map to access types; any other code leaves
    // accessType 0.
    if (!NetworkUtil.isWifi()) {
      byte accessType = 0;
      if (serverCode == 3)
        accessType = AccessType.CMCT.value();
      else if (serverCode == 5)
        accessType = AccessType.Unicom.value();
      else if (serverCode == 8)
        accessType = AccessType.CMCC.value();
      int simOperator = operatorCode(NetworkUtil.getSimOperator());
      int netOperator = operatorCode(NetworkUtil.getNetworkOperator(true));
      // bit 0: operators differ, bit 1: access type vs network operator, bit 2: access type vs sim operator
      int bit0 = (netOperator == simOperator) ? 0 : 1;
      int bit1 = (accessType == netOperator) ? 0 : 1;
      int bit2 = (accessType == simOperator) ? 0 : 1;
      // Example: server code 4 gives accessType 0; with network and SIM operator code 2, bit0 is
      // 0, bit1 and bit2 are 1, so mask = 0 | 2 | 4 = 6.
      int mask = bit0 | bit1 * 2 | bit2 * 4;
      String res = NetworkUtil.getAccessPointInfo();
      String detail = (int) accessType + "|" + NetworkUtil.getProviderInfo() + "|" + res;
      ReportEvent re = ConnectionManager.getInstance().createEvent();
      re.setValue(10, "wnscloud.internal.netmatchinfo");
      re.setValue(11, Integer.valueOf(mask));
      re.setValue(17, detail);
      re.setValue(9, Long.valueOf(uin));
      ConnectionManager.getInstance().report(re);
    }
  }

  /**
   * Builds a handshake with the configured timeout, the access type derived from the current
   * mobile or Wi-Fi state, priority 1 and this session's uin and session-ID setting, then queues
   * it through handleRequest like any other request; the return value only says whether it was
   * posted.
   */
  private boolean sendHandShake() {
    Logger.debug("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + "sendHandShake");
    int hstm = (int) ConfigManager.getInstance().getConfig().getLong("HandshakeTimeout");
    byte access = AccessType.Unknown.value();
    if (NetworkUtil.isMobile()) {
      access = AccessType.fromMobileType(NetworkUtil.getNetworkState().getMobileType().getValue());
    } else if (NetworkUtil.isWifi()) {
      access = AccessType.WIFI.value();
    }
    byte accessType = access;
    HandShakeRequest hsr = new HandShakeRequest(uin, isSessionIDEnabled, new HandshakeListener(), (byte) mServerProfile.getServerType(), accessType, (byte)0);
    hsr.setTimeout(hstm);
    hsr.setPriority((byte) 1);
    if (this.mPacketDispatcher != null) this.mPacketDispatcher.setSessionHash(0L);
    NetworkDiagnostics.getInstance().appendConnection("[会话][握手][" + mServerProfile.getDescription() + "]");
    boolean result = handleRequest(hsr);
    return result;
  }

  private void checkReadTimeout() {
    // Once the count reaches the configured threshold the connection is told to disconnect,
    // outstanding requests are handed back, the count restarts at 0 and PushDispatcher receives
    // error 515.
    if (mReadTimeoutCount >= ConfigManager.getInstance().getConfig().getLong("TimeoutRetryThreshold")) {
      Logger.error("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + "checkIsReadTimeOutTooMany mReadTimeoutCount = " + this.mReadTimeoutCount + ",force reconnect");
      disconnect();
      this.mPacketDispatcher.handleRemainRequests();
      this.mReadTimeoutCount = 0;
      PushDispatcher.getInstance().onSessionError(this, 515);
    }
  }

  @Override
  public void onMsgProc(int uMsg, Object obj, int param) {
    // Message ids posted by this class: 1 connect, 2 send a request, 3 check read timeouts, 4
    // disconnect.
    switch (uMsg) {
      default:
        Logger.error("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + "OnMsgProc unknow uMsgID = " + uMsg);
        break;
      case 1: {
        if (this.mServerProfile == null) {
          Logger.error("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + "OnMsgProc mServerProfile == null!!!");
          onConnectFailed(1);
          break;
        }
        long timeP = System.currentTimeMillis();
        String ip = "";

        // Only the default and backup domain names are resolved through DnsResolver; any other
        // host is passed to connect as written, and a failed lookup fails the attempt with code 1.
        if (NetRoute.getDefaultDomain().equals(this.mServerProfile.getServerHost()) || NetRoute.getBackupDomain().equals(this.mServerProfile.getServerHost())) {
          ip = DnsResolver.getInstance().resolve(this.mServerProfile.getServerHost());
          NetworkDiagnostics.getInstance().appendConnection("[会话][开始][" + this.mServerProfile.getDescription() + "] [域名解析:" + ip + "]");
          if (ip == null) {
            onConnectFailed(1);
            break;
          }
        } else {
          ip = this.mServerProfile.getServerHost();
          NetworkDiagnostics.getInstance().appendConnection("[会话][开始][" + this.mServerProfile.getDescription() + "]");
        }
        Logger.info("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + "connect " + this.mServerProfile);
        this.time = System.currentTimeMillis();
        this.timeResolve = (this.time - timeP);
        int toConn = (int) ConfigManager.getInstance().getConfig().getLong("ConnectTimeout");
        // The connection may have been closed after message 1 was posted; then no connect is
        // issued and no result callback follows.
        if (this.mConn != null) {
          this.mConn.connect(ip, this.mServerProfile.getServerPort(), this.mServerProfile.getProxyIP(), this.mServerProfile.getProxyPort(), toConn, 0);
        }
        break;
      }
      case 2: {
        RequestBase rBase = (RequestBase) obj;
        // A request is sent only if it is still pending; a null removal result means it was
        // already completed or timed out, and it is dropped without a callback.
        if (rBase != null && this.mPacketDispatcher.removePendingRequest(rBase) != null) {
          // Requests over HTTP are encoded with session IDs turned off.
          if ((mServerProfile != null) && (mServerProfile.getProtocol() == 2)) {
            this.mPacketDispatcher.setSessionIdEnabled(false);
          }
          byte[] eData = this.mPacketDispatcher.encodeRequest(rBase);

          // If a handshake fails to encode, a fresh handshake is built and encoded in its place,
          // but it is still sent under the original request's sequence number and timeouts; any
          // other encode failure completes the request with error 526.
          if (eData == null) {
            if ("wnscloud.handshake".equals(rBase.getCommand())) {
              int hsduTimeout = (int) ConfigManager.getInstance().getConfig().getLong("HandshakeTimeout");
              byte access = AccessType.Unknown.value();
              if (NetworkUtil.isMobile())
                access = AccessType.fromMobileType(NetworkUtil.getNetworkState().getMobileType().getValue());
              else if (NetworkUtil.isWifi())
                access = AccessType.WIFI.value();
              byte accessType = access;
              HandShakeRequest hsr = new HandShakeRequest(uin, isSessionIDEnabled, new HandshakeListener(), (byte) mServerProfile.getServerType(), accessType, (byte) 0);
              hsr.setTimeout(hsduTimeout);
              if (mPacketDispatcher != null) {
                mPacketDispatcher.setSessionHash(0L);
              }
              eData = this.mPacketDispatcher.encodeRequest(hsr);
              if (eData == null) {
                rBase.completeWithError(526, "wns package error");
                break;
              }
            } else {
              rBase.completeWithError(526, "wns package error");
              break;
            }
          }
          // The request is stamped with the endpoint, send time and connection type before the
          // bytes are handed to the connection.
          rBase.setServerIP(this.mConn.getServerIP());
          rBase.setServerPort(this.mConn.getServerPort());
          rBase.setSendTime(System.currentTimeMillis());
          rBase.setConnectionType(mConn.getConnectionType());
          this.mConn.SendData(eData, rBase.getSeqNo(), rBase.getSendTimeout(), rBase.getReadTimeout());
        }
        break;
      }
      case 3:
        // Adds the number of requests the dispatcher found timed out, then applies the reconnect
        // threshold.
        this.mReadTimeoutCount += this.mPacketDispatcher.checkReadTimeouts();
        checkReadTimeout();
        break;
      case 4:
        if (this.mConn != null)
          this.mConn.disconnect();
        break;
    }
  }

  public void setFlag(boolean z) {
    this.flag = z;
  }

  @Override
  public boolean onConnected() {
    // Names the calling thread after the protocol; any other protocol leaves the name unchanged.
    if ((this.mServerProfile != null) && (this.mServerProfile.getProtocol() == 1)) {
      Thread.currentThread().setName("TcpSession");
    } else if ((this.mServerProfile != null) && (this.mServerProfile.getProtocol() == 2)) {
      Thread.currentThread().setName("HttpSession");
    }
    return true;
  }

  @Override
  public boolean onError(int socketStatus) {
    Logger.error("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + "onError socketStatus " + socketStatus);
    // In state 1 the handshake is dropped and the connect fails with 3 for socket status 526,
    // otherwise 2; in state 2 the session returns to idle, pending requests are handed back and
    // the error goes to PushDispatcher; in state 0 it is only logged.
    switch (this.state) {
      case 1:
        this.mPacketDispatcher.removeHandshake();
        if (socketStatus == 526)
          onConnectFailed(3);
        else
          onConnectFailed(2);
        break;
      case 2:
        this.state = 0;
        this.mPacketDispatcher.handleRemainRequests();
        PushDispatcher.getInstance().onSessionError(this, socketStatus);
        break;
      default:
        Logger.error("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + "onError wrong state = " + this.state);
    }
    return true;
  }

  @Override
  public boolean onTimeOut(int seqNo, int type) {
    Logger.debug("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + "OnTimeOut seqNo = " + seqNo + ",reason = " + type);
    // Type 514 tears down the whole session, 527 and 515 time out the single request and count
    // toward the reconnect threshold, 530 only adjusts that request's timeout, and any other type
    // is ignored.
    if (type == 514) {
      this.state = 0;
      this.disconnect();
      PushDispatcher.getInstance().onSessionError(this, 514);
    } else if ((type == 527) || (type == 515)) {
      this.mPacketDispatcher.timeoutRequest(seqNo);
      this.mReadTimeoutCount = (1 + this.mReadTimeoutCount);
      this.checkReadTimeout();
    } else {
      if (type == 530) {
        this.mPacketDispatcher.adjustTimeout(seqNo);
      }
    }
    return true;
  }

  /**
   * Returns false only for a null profile or protocol 0; otherwise true, even when the connection
   * fails to start.
   */
  public boolean connect(long newUin, ServerProfile profile, boolean newSessionIDEnabled) {
    boolean result = true;
    if (profile == null || profile.getProtocol() == 0) {
      result = false;
    } else {
      this.uin = newUin;
      this.isSessionIDEnabled = newSessionIDEnabled;
      this.mReadTimeoutCount = 0;
      // On a later call the existing connection is kept unless it is null or the protocol changed;
      // then the old one is stopped and a new one of the matching kind is started, with start
      // failures only logged.
      if (this.mServerProfile != null) {
        if (this.mConn == null || this.mServerProfile.getProtocol() != profile.getProtocol()) {
          if (this.mConn != null) {
            this.mConn.stop();
          }
          if (profile.getProtocol() == 1) {
            this.mConn = new TcpConnection(this);
          } else if (profile.getProtocol() == 2) {
            this.mConn = new HttpConnection(this);
          }
          this.mServerProfile = profile;
          try {
            this.mConn.start();
          } catch (Throwable t) {
            Logger.info("Session", "connection start failed", t);
          }
        }
      } else {
        // On the first call a start that returns false or throws is reported to PushDispatcher as
        // error 562, but state still becomes 1 and message 1 is still posted.
        if (profile.getProtocol() == 1) {
          this.mConn = new TcpConnection(this);
        } else if (profile.getProtocol() == 2) {
          this.mConn = new HttpConnection(this);
        }
        this.mServerProfile = profile;

        boolean started = false;
        try {
          started = this.mConn.start();
        } catch (Throwable t) {
          Logger.info("Session", "connection start failed", t);
        }
        if (!started) {
          PushDispatcher.getInstance().onSessionError(this, 562);
        }
      }
      this.mServerProfile = profile;
      // Server types 7 and 8 always run without session IDs, whatever the caller asked for.
      if (this.mServerProfile.getServerType() == 7 || this.mServerProfile.getServerType() == 8) {
        this.isSessionIDEnabled = false;
      }
      // State must be 1 before message 1 is posted so onError treats a socket error during connect
      // as a connect failure.
      this.state = 1;
      this.postMessage(1, null, 0);
    }
    return result;
  }

  public boolean handleRequest(RequestBase rBase) {
    boolean result = false;
    if (rBase == null) {
      Logger.error("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + "handleRequest request == null");
    } else {
      Logger.debug("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + String.format("[S:%d] ", new Object[] { Integer.valueOf(rBase.getSeqNo()) }) + String.format("[C:%s] ", new Object[] { rBase.getCommand() }) + "handleRequest");
      this.calldredDataTime = System.currentTimeMillis();
      // The request is registered before posting because message 2 only sends requests it can
      // still remove from the pending set.
      this.mPacketDispatcher.addPendingRequest(rBase);
      rBase.setSessionNo(this.sessionNo);
      result = this.postMessage(2, rBase, 0);
      if (result == false) {
        // A post that is not queued completes the request at once with error 520; the connection
        // is woken in either case.
        rBase.completeWithError(520, "wns not ready");
      }
      if (this.mConn != null) {
        this.mConn.wakeUp();
      }
    }
    return result;
  }

  @Override
  public boolean onConnectResult(boolean active, int error) {
    // Both paths report the connect result first; only an active connection goes on to the
    // handshake, the other fails with code 1.
    if (active) {
      reportConnectResult(error);
      sendHandShake();
    } else {
      reportConnectResult(error);
      onConnectFailed(1);
    }
    return true;
  }

  @Override
  public boolean onRecv(byte[] data) {
    boolean result = true;
    if (this.mReceiver != null) {
      int wl = -1;
      try {
        // Outside the active runtime state a wake lock with the configured lifetime (default 1000
        // ms) is held while the bytes are parsed; wl stays -1 when none was taken and is released
        // in finally either way.
        if (!RuntimeState.isActive())
          wl = WakeLockManager.getInstance().acquire(Global.getContext(), ConfigManager.getInstance().getConfig().getLong("WakeLockOnRecvLife", 1000L));
        this.mReceiver.append(data);
      } catch (PacketException e) {
        Logger.info("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + "OnRecv", e);
        this.disconnect();
        this.applyServerInfo(e.serverInfo);
        result = false;
      } catch (Exception e) {
        Logger.info("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + "OnRecv", e);
        result = false;
      } finally {
        WakeLockManager.getInstance().release(wl);
      }
    }
    return result;
  }

  @Override
  public boolean onDisconnect() {
    Logger.info("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(this.sessionNo) }) + "OnDisconnect");
    // The receive buffer is reset and the handshake is removed before outstanding requests are
    // handed back.
    this.mReceiver.reset();
    if (this.mPacketDispatcher != null) {
      this.mPacketDispatcher.removeHandshake();
      this.mPacketDispatcher.handleRemainRequests();
    }
    return true;
  }

  @Override
  public boolean isRequestPending(int seqNo) {
    return this.mPacketDispatcher.touchRequest(seqNo);
  }

  public void forceAllTimeout() {
    if (this.mPacketDispatcher != null) {
      this.mPacketDispatcher.removeHandshake();
      this.mPacketDispatcher.forceAllTimeout(515, "forceAllTImeout");
    }
  }

  @Override
  public boolean onSendComplete(int seqNo) {
    // After a send completes, PushDispatcher is told the session can take more work only when
    // isAvailable holds.
    boolean result = this.mPacketDispatcher.refreshRequest(seqNo);
    if (isAvailable()) {
      PushDispatcher.getInstance().onSendAvailable();
    }
    return result;
  }

  /**
   * Pending requests and the handshake are timed out with 515 before the connection is stopped and
   * dropped; closeWithReason does the same with the caller's code.
   */
  public void close() {
    if (this.mPacketDispatcher != null) {
      this.mPacketDispatcher.removeHandshake();
      this.mPacketDispatcher.forceAllTimeout(515, "close session");
    }
    if (this.mConn != null) {
      this.mConn.stop();
      this.mConn = null;
    }
  }

  public void closeWithReason(int reason) {
    if (this.mPacketDispatcher != null) {
      this.mPacketDispatcher.removeHandshake();
      this.mPacketDispatcher.forceAllTimeout(reason, "close session");
    }
    if (this.mConn != null) {
      this.mConn.stop();
      this.mConn = null;
    }
  }

  public void disconnect() {
    // Only queues message 4; the connection is closed later in onMsgProc, and nothing happens when
    // there is no connection.
    this.postMessage(4, null, 0);
  }

  /**
   * type is 0 for a plain success and 1 when the handshake left a redirect profile.
   */
  public void onConnectSuccess(int type) {
    this.timeEnd = System.currentTimeMillis();
    this.state = 2;
    NetworkDiagnostics.getInstance().appendConnection("[会话][成功][" + mServerProfile.getDescription() + "] 重定向:" + type + " 耗时:" + getElapsedTime() + "ms");
    PushDispatcher.getInstance().onSessionOpened(this, type);
  }

  /**
   * Turns the handshake response into success, redirect or failure. A null response produces no
   * callback at all, an empty business buffer counts as success, and a buffer that fails to decode
   * fails the connect with code 2.
   */
  private class HandshakeListener implements ResponseCallback {
    @Override
    public void onError(long uin, int seqNo, String error) {
      onConnectFailed(2);
    }

    @Override
    public void onResponse(long uin, int seqNo, Object data, boolean push) {
      if (data != null) {
        QmfDownstream rspPkg = (QmfDownstream) data;
        if ((rspPkg.busiBuff == null) || (rspPkg.busiBuff.length == 0)) {
          onConnectSuccess(0);
        } else {
          WnsCmdHandShakeRsp hsrsp = (WnsCmdHandShakeRsp) JceCodec.decodeStruct(WnsCmdHandShakeRsp.class, rspPkg.busiBuff);
          if (hsrsp == null) {
            onConnectFailed(2);
          } else {
            if ((hsrsp.message != null) && (hsrsp.message.length() >= 1))
              applyServerInfo(hsrsp.message);
            // Status 1 in the response marks the session as cross-operator, read by
            // isCrossOperator.
            Session.this.crossOperator = (hsrsp.status == 1);
            Logger.info("Session", String.format("[Session No:%d] ", new Object[] { Integer.valueOf(sessionNo) }) + String.format("[S:%d] ", new Object[] { Integer.valueOf(rspPkg.seq) }) + "HandShake success " + "[clientinfo = " + hsrsp.message + ",uprinciple = " + (int)hsrsp.flag + ",cross_opr = " + (int)hsrsp.status + "]");
            // Only the first returned address is used and the list is then cleared. If its IP
            // equals the current host the session succeeds as is; otherwise a redirect profile is
            // built with that IP and port, the current proxy and protocol and server type 2, and
            // success type 1 is reported.
            if (hsrsp.ipList.size() > 0) {
              IpEndpoint ep = NetRoute.toEndpoint((WnsIpInfo) hsrsp.ipList.get(0), 0);
              hsrsp.ipList.clear();
              if (mServerProfile.getServerHost().equals(ep.ip)) {
                onConnectSuccess(0);
              } else {
                Logger.warn("Session", "HandShake need redirect " + "ip = " + ep.ip + ", port = " + ep.port);
                mRedirectProfile = new ServerProfile(ep.ip, ep.port, Session.this.mServerProfile.getProxyIP(), Session.this.mServerProfile.getProxyPort(), Session.this.mServerProfile.getProtocol(), 2);
                onConnectSuccess(1);
              }
            } else
              onConnectSuccess(0);
          }
        }
      }
    }

    @Override
    public void onBytes(long uin, boolean push, byte[] data) {
    }
  }

  public ServerProfile getServerProfile() {
    return this.mServerProfile;
  }

  /**
   * Returns to state 0 and measures elapsed time from the connect start; errno codes come from
   * this class (1 connect or resolve, 2 handshake, 3 socket status 526).
   */
  public void onConnectFailed(int errno) {
    this.timeEnd = System.currentTimeMillis();
    this.state = 0;
    NetworkDiagnostics.getInstance().appendConnection("[会话][失败][" + mServerProfile.getDescription() + "] 信息:" + SessionUtil.getErrorMessage(errno) + ", 耗时:" + getElapsedTime() + "ms");
    PushDispatcher.getInstance().onSessionFailed(this, errno);
  }

  public ServerProfile getRedirectProfile() {
    return this.mRedirectProfile;
  }

  /**
   * Posts a timeout check only while requests are outstanding; with none it returns true without
   * posting.
   */
  public boolean sendHeartbeat() {
    boolean result = true;
    if (!this.mPacketDispatcher.isRequestMapEmpty())
      result = this.postMessage(3, null, 0);
    return result;
  }

  public boolean isSendIdle() {
    return this.mPacketDispatcher.isRequestMapEmpty();
  }

  public int getPendingCount() {
    return this.mPacketDispatcher.getRequestCount();
  }

  /**
   * State 0 is idle, state 1 never is, state 2 only with no requests in the dispatcher.
   */
  public boolean isIdle() {
    boolean result = true;
    switch (state) {
      case 1:
        result = false;
        break;
      case 2:
        if (mPacketDispatcher.getRequestCount() != 0)
          result = false;
        break;
    }
    return result;
  }

  /**
   * Like isIdle, but in state 2 it asks whether all requests are completed rather than whether
   * none are held.
   */
  public boolean isAvailable() {
    boolean result = true;
    switch (state) {
      case 1:
        result = false;
        break;
      case 2:
        if (!mPacketDispatcher.allRequestsCompleted())
          result = false;
        break;
    }
    return result;
  }

  public boolean isConnected() {
    boolean result = false;
    switch (state) {
      case 2:
        result = true;
        break;
    }
    return result;
  }

  public boolean isCrossOperator() {
    return crossOperator;
  }

  /**
   * Meaningful only after onConnectSuccess or onConnectFailed; example: time 1000 and timeEnd 1250
   * give 250 ms.
   */
  public long getElapsedTime() {
    return this.timeEnd - this.time;
  }

  public long getResolveDuration() {
    return this.timeResolve;
  }

  public int getSessionNo() {
    return this.sessionNo;
  }

  public boolean getFlag() {
    return flag;
  }

  public long getRequestTime() {
    return calldredDataTime;
  }
}
