/*
 * Client side of a bound remote service: it starts and binds the service component, keeps the
 * IWnsService proxy, and routes work through three ThreadHandler threads that initialize creates
 * (event notifier, service invoker, timeout monitor). Each call is wrapped in a ServiceRequest,
 * which is both the Binder reply callback and the timeout Runnable; execute arms the timeout and
 * posts a SendRequestTask, which blocks in getOrBindService until a connection exists.
 * onServiceConnected hands client info and a notifier Messenger to the service and wakes waiters
 * on bindLock. onServiceDisconnected counts the drop and queues a RestartTask unless autoRestart
 * was cleared. initialize must run before connect or any request, because the handlers and
 * pendingRequests are created there.
 */
package ralraro.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;

import com.tencent.base.Global;
import com.tencent.wns.client.data.Option;
import com.tencent.wns.client.log.WnsClientLog;
import com.tencent.wns.data.Client;
import com.tencent.wns.service.ServiceShutdown;

import ralraro.config.ConfigSection;
import ralraro.ipc.BundleArgs;
import ralraro.ipc.Callbacks;
import ralraro.ipc.IRemoteCallback;
import ralraro.ipc.IWnsService;
import ralraro.log.PerfLog;
import ralraro.shell.ThreadHandler;
import ralraro.stat.ConnectionManager;
import ralraro.stat.ReportEvent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WnsServiceHost extends Observable implements ServiceConnection {
    /**
     * Only startServiceWithCallback reports a value here, Success or SystemError, depending on
     * whether startService2 returned true.
     */
    public enum BindResult {
        Success, 
        SystemError,
        NativeDownloadFailed,
        NativeUnzipFailed,
        NativeLoadFailed;
    }
    
    public interface ResultListener {
        void onResult(BindResult result);
    }
    
    /**
     * One outgoing call. As an IRemoteCallback.Stub it receives the service's reply in onResult;
     * as a Runnable it is the failure path, run by the timeout monitor, by the cancel sweeps, or
     * directly when no service can be bound. The cancelled flag decides which of these still
     * reaches the callback.
     */
    protected class ServiceRequest extends IRemoteCallback.Stub implements Runnable {
        private BundleArgs request;
        private Callbacks.Callback callback;
        
        int type;
        /**
         * Milliseconds of uptime before run fires; a value of 1 or less disables the timeout.
         */
        private long timeout = 150 * 1000;
        protected volatile boolean cancelled = false;
        /**
         * True once sendWithCallback has returned, so the sweep after a disconnect fails only
         * requests already handed to the service and leaves queued ones pending.
         */
        protected volatile boolean expired = false;
        
        /**
         * Error code passed to onError; it stays 528 unless a cancel sweep overwrites it before
         * calling run.
         */
        public int resultCode = 528;
        int requestId;
        
        public ServiceRequest(int type, BundleArgs request, Callbacks.Callback callback) {
            this(type, request, callback, 150*1000);
        }
        
        public ServiceRequest(int type, BundleArgs request, Callbacks.Callback callback, long timeout) {
            // Ids start at 1 because the shared counter starts at 0, and they are unique within
            // the process.
            requestId = nextRequestId.incrementAndGet();
            setType(type);
            setRequest(request);
            setCallback(callback);
            setTimeout(timeout);
            setCancelled(false);
            
            if (request != null) {
                // The id is also written into the args as their sequence number.
                request.setSeqNo(requestId);
            }
        }
        
        public void execute() {
            // Resetting the counter means RestartTask's limit of three disconnects counts from the
            // most recent request.
            disconnectCount = 0;
            
            // Only requests with a callback are timed and tracked in pendingRequests; the send
            // itself is always posted, so the caller never blocks on binding.
            if (callback != null) {
                scheduleRequest(this);
            }

            postToInvoker(new SendRequestTask(WnsServiceHost.this, this));
        }

        /**
         * Called by the service over Binder. The callback's onSuccess result becomes the cancelled
         * flag: true finishes the request, dropping its timeout and pending entry, while false
         * keeps it open for further results. Exceptions are logged here instead of travelling back
         * across Binder.
         */
        @Override
        public void onResult(Bundle bundle) {
            try {
                synchronized (this) {
                    if (callback != null && !isCancelled()) {
                        setCancelled(callback.onSuccess(this.request, bundle));
                    }
                }
            } catch (Exception e) {
                WnsClientLog.e("Binder", "Remote Exception Protection : ", e);
            }
        }
        
        public final void setCallback(Callbacks.Callback callback) {
            this.callback = callback;
        }

        public final void setRequest(BundleArgs request) {
            this.request = request;
        }
        
        public final void setType(int type) {
            this.type = type;
        }
        
        public void setTimeout(long timeout) {
            this.timeout = timeout;
        }
        
        public void setCancelled(boolean cancelled) {
            // Only an actual change acts; switching to true also unschedules the timeout and
            // removes the request from pendingRequests through cancelRequest.
            if (this.cancelled != cancelled) {
                synchronized (this) {
                    this.cancelled = cancelled;
                }
                if (cancelled) cancelRequest(this);
            }
        }
        
        public final BundleArgs getRequest() {
            return request;
        }
        
        public void setExpired(boolean expired) {
            this.expired = expired;
        }
        
        public long getTimeout() {
            return timeout;
        }
        
        public boolean isCancelled() {
            synchronized (this) {
                return cancelled;
            }
        }
        
        public boolean isExpired() {
            return expired;
        }

        /**
         * Marks the request finished before calling onError, so a later onResult or a second run
         * sees cancelled and does nothing. Each callback therefore gets onError at most once.
         */
        @Override
        public void run() {
            synchronized (this) {
                if (callback != null && !isCancelled()) {
                    setCancelled(true);
                    callback.onError(request, resultCode);
                }
            }
        }
    }
    
    /**
     * Base for work posted to the invoker thread. A DeadObjectException means the service process
     * died, so the task unbinds and stops the service, then runs itself again; the next call
     * rebinds through getOrBindService. Any other RemoteException is logged and the task ends.
     */
    protected abstract class RemoteTask implements Runnable {
        @Override
        public void run() {
            try {
                call();
            } catch (DeadObjectException e) {
                stopWithReason(StopReason.RemoteDead); // auto reconnect
                run();
            } catch (RemoteException e) {
                WnsClientLog.e("WnsClient", "Remote Code Exception : ", e);
            }
        }
        
        public abstract void call() throws RemoteException;
    }
    
    
    /**
     * Static, so ids are unique across every host in the process.
     */
    private static AtomicInteger nextRequestId = new AtomicInteger();

    /**
     * MIN_VALUE means no pid is known; onServiceConnected treats that value returned from execute
     * as a rejected handshake.
     */
    private volatile int servicePid = Integer.MIN_VALUE;
    /**
     * Null means not connected; set in onServiceConnected and cleared by stopAndUnbindService.
     */
    private volatile IWnsService service;
    private Client client;
    /**
     * True from a successful bindService until onServiceConnected or an unbind; while it is set,
     * startService2 returns true without binding again.
     */
    private volatile boolean connecting = false;

    /**
     * Monitor on which getOrBindService waits up to 20 s per attempt and which onServiceConnected
     * notifies.
     */
    private volatile Object bindLock = new Object();

    /**
     * 收到连接异常错误是否自动重连
     * 
     * 通过设置为{@code false} 关闭自动重连
     */
    private volatile boolean autoRestart = true;
    
    private Handler.Callback notifierCallback = new NotifierCallback(this);
    private Handler.Callback invokerCallback = new InvokerCallback(this);
    private Handler.Callback timeoutCallback = new TimeoutCallback(this);
    
    /**
     * 统计数据
     */
    volatile int disconnectCount = 0;
    private String debugServer = null;
    /**
     * Null means unknown. A non-null value is pushed to the service after each connect and, when
     * false, selects error code 603 instead of 602 in the bind report.
     */
    protected Boolean background = null;
    
    /**
     * Requests with callbacks that await a result or timeout; created in initialize and guarded by
     * locking on the set itself.
     */
    private HashSet pendingRequests;
    /**
     * Maps ids returned by sendRequest to their requests so that finishRequest can end them; only
     * sendRequest adds entries.
     */
    private ConcurrentHashMap requestMap = new ConcurrentHashMap();
    private ThreadHandler eventNotifier;
    private ThreadHandler serviceInvoker;
    /**
     * Package-visible for SendRequestTask; its handler runs request timeouts, with each request as
     * both Runnable and token, and RestartTask.
     */
    ThreadHandler timeoutMonitor;
    /**
     * Sent to the service as the onStartCommandReturn extra in prepareService.
     */
    private int serviceFlags;
    private volatile boolean initialized = false;
    ConfigSection options = new ConfigSection();
    /**
     * The initial value is used as the first wait step; getOrBindService refreshes both limits
     * from Option whenever it has to bind.
     */
    private long minBindWait = 20000L;//绑定服务的最小等待时长
    private long maxBindWait = 120000L;//绑定服务的最大等待时长

    /** 主线程的Handler */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    ServiceEventListener observer = new ServiceObserver(this);
    
    /**
     * 取请求发送调度线程，确保请求不被阻塞 <br>
     * 类似Executor，不过是Remote版的
     */
    protected void postToInvoker(Runnable runnable) {
        // Posted tasks run one at a time on the invoker thread, so a SendRequestTask blocked in
        // getOrBindService delays every task behind it.
        serviceInvoker.getHandler().post(runnable);
    }
    
    /**
     * 设置调试服务器
     */
    public void setDebugServer(String debugServer) {
        this.debugServer = debugServer;
    }
    
    /**
     * 设置参数
     */
    public void setExtraParam(String key, String value) {
        long start = System.currentTimeMillis();

        postToInvoker(new SetExtraParamTask(this, key, value));
        // Measures only the cost of posting, since the property is set later on the invoker
        // thread.
        PerfLog.record("setExtraParams cost=" + (System.currentTimeMillis() - start));
    }
    
    /**
     * 手动连接
     */
    public boolean connect() {
        // Throws IllegalStateException before initialize has run.
        checkInitialized();

        // The result is whether bindService succeeded, or true when a bind is already in progress.
        return startServiceWithCallback(false, null);
    }

    /**
     * 子类应该重写此方法以处理Service的消息
     * @return true  表示已处理，该消息不再传递到观察者 <br>
     *         false 表示未处理，该消息会传递到观察者
     */
    protected boolean handleServiceMessage(Message msg) {
        // Message 12 goes to ConnectionManager with arg1 and is not shown to observers.
        if (msg.what == 12) {
            ConnectionManager.getInstance().dispatchEvent(msg.arg1);
            return true;
        }
        
        return false;
    }
    
    /**
     * 手动断线
     */
    public void disconnect() {
        // Logs out, disables auto-restart, unbinds, and kills the service process.
        stopService(true);
    }
    
    /**
     * Finish {@link IRemoteCallback#onResult(Bundle)} by given {@code requestId}
     */
    protected void finishRequest(int requestId) {
        // The int id autoboxes to match the keys put by sendRequest. setCancelled(true) drops the
        // timeout and pending entry without calling onError.
        ServiceRequest req = (ServiceRequest) requestMap.get(requestId);
        if (req != null) {
            req.setCancelled(true);
            requestMap.remove(requestId);
        }
    }
    
    public void setClient(Client client) {
        this.client = client;
    }
    
    public int getServicePid() {
        if (this.service != null) {
            return servicePid;
        } else {
            // -1 whenever no proxy is held, even if servicePid still holds an old value.
            return -1;
        }
    }
    
    public boolean isConnected() {
        return (this.service != null);
    }
    
    /**
     * 取WnsService，未连接时尝试绑定，仍失败返回null
     */
    public IWnsService getOrBindService() {
        // Blocks the calling thread, normally the invoker thread, for up to 100 attempts. Each
        // attempt binds and waits up to 20 s on bindLock, or sleeps 1 s if the bind was refused.
        // The wait budget grows by 20 s per cycle, and the service is unbound and rebound each
        // time the budget runs out. With the defaults 20000/120000 the cycles last 20, 40, 60, 80,
        // 100 and 120 s; when the 120 s budget is spent, ClearDataTask is posted and the loop
        // gives up.
        if (service == null) {
            // Read before the refresh below, so the first step uses the previous minimum (20000
            // initially).
            long bindWaitTime = minBindWait;
            long binstartsteime = System.currentTimeMillis();
            minBindWait = Option.getLong("BindWaitTimeMin", 20000L);
            maxBindWait = Option.getLong("BindWaitTimeMax", 120000L);
            boolean serviceBegin = false;//服务是否开始启动
            int i = 0;
            long maxwaittime = bindWaitTime;
            while (service == null) {
                if (i++ >= 100) {
                    break;
                }
                try {
                    // The budget is charged only after a bind was started, so refused binds
                    // retried every second never trigger an unbind.
                    if(serviceBegin){
                        maxwaittime -= 20000;//每次绑定最多等待20s
                        if (maxwaittime <= 0) {
                            // Gives up only when the step has reached the maximum and the limits
                            // are ordered; with a maximum below the minimum this branch never
                            // fires and the loop runs until 100 attempts.
                            if (bindWaitTime >= maxBindWait && maxBindWait >= minBindWait) {//等待时长已达上限仍绑定不上，清理应用数据
                                WnsClientLog.w("WnsClient", "post delay to clean app user data");
                                mainHandler.postDelayed(new ClearDataTask(this), 10*1000);
                                break;
                            }
                            WnsClientLog.w("WnsClient", "stop and unbind service ,wait time = " + (bindWaitTime));
                            // Clears connecting, so the next startService2 really binds again
                            // instead of returning early.
                            stopAndUnbindService();
                            bindWaitTime += 20000;
                            maxwaittime = bindWaitTime;
                        }
                    }
                    // While a bind is pending this returns true without rebinding, so later
                    // attempts within a budget only wait again.
                    serviceBegin = startService2(StopReason.Restart);
                    if (serviceBegin) {
                        // wait for service connection callback
                        synchronized (bindLock) {
                            try {
                                bindLock.wait(20*1000);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    else {
                        SystemClock.sleep(1000);
                    }

                } catch (Exception e) {
                    WnsClientLog.e("WnsClient", "startService(Reason.Restart) exception  :" + e.getMessage());
                    SystemClock.sleep(5*1000);
                }

            }
            long binendtime = System.currentTimeMillis();
            //统计绑定相关数据上报
            Map statusinfo = getStatusMap();
            int errcode = 0;
            long rtt = 10 * 1000;
            if (statusinfo != null) {
                Set<Map.Entry> allStatusSet = statusinfo.entrySet();
                for (Map.Entry entry : allStatusSet) {
                    long key = (Long) entry.getKey();
                    // Ends as the key of the last entry iterated, cast to Long; it stays 10000
                    // when no status is available.
                    rtt = key;
                }
            }

            ReportEvent ev = ConnectionManager.getInstance().createEvent();
            ev.setValue(9, rtt);
            ev.setValue(10, "wns.bind.fail");
            ev.setValue(12, binendtime - binstartsteime);
            // The event is reported on every entry into the loop; errcode stays 0 when the bind
            // succeeded, becomes 603 when background is false, and otherwise 602.
            if (service == null) {
                if (background != null && !background) {
                    errcode = 603;
                } else {
                    errcode = 602;
                }
            }
            ev.setValue(11, errcode);
            ConnectionManager.getInstance().report(ev);
            WnsClientLog.i("WnsClient", "wns.bind.fail report to mm , errCode = " + errcode);
        }

        return service;
    }
    
    public Map getStatusMap() {
        if (isConnected()) {
            try {
                // Null is returned when disconnected, on RemoteException, or when the result is
                // not a Map.
                return (Map) service.getAll();
            } catch (RemoteException e) {
            } catch (ClassCastException e) {
                WnsClientLog.e("WnsClient", "Cannot use the Map", e);
            }
            
        }
        return null;
    }
    
    public Client getClient() {
        return client;  
    }
    
    public String getStatus() {
        try {
            if (service != null) {
                // An empty string is returned when disconnected or when the call fails.
                return service.getVersion();
            }
        } catch (RemoteException e) {
        }
        return "";
    }
    
    public long getWid() {
        try {
            if (service != null) {
                // Returns 0 when disconnected or when the call fails.
                return service.getTimestamp();
            }
        } catch (RemoteException e) {
        }
        return 0;
    }
    
    /**
     * 初始化
     */
    protected void initialize(Client client) {
        long start = System.currentTimeMillis();
        ConnectionManager.getInstance().init(client);
        setClient(client);
        // The notifier thread gets the highest priority so service events are dispatched promptly;
        // its Messenger is what onServiceConnected hands to the service.
        eventNotifier = new ThreadHandler("Wns.Event.Notifier", true, Thread.MAX_PRIORITY, notifierCallback);
        
        serviceInvoker  = new ThreadHandler("Wns.Service.Invoker",  true, 0, invokerCallback);
        timeoutMonitor  = new ThreadHandler("Wns.Timeout.Monitor",  true, 0, timeoutCallback);
        
        pendingRequests = new HashSet();
        addObserver(observer);
        // Set last, so checkInitialized passes only once the threads, pendingRequests and observer
        // exist.
        initialized = true;
        PerfLog.record("WnsServiceHost init cost=" + (System.currentTimeMillis() - start));
    }
    
    private void checkInitialized() {
        if (!initialized) throw new IllegalStateException("call WnsService.initWnsWithAppInfo(...) to initialize wns first");
    }

    // 让同包的回调类可以标记变更
    @Override
    protected synchronized void setChanged() {
        // Overriding here gives NotifierCallback, in the same package, access to Observable's
        // protected setChanged before notifyObservers.
        super.setChanged();
    }

    /**
     * 登记待处理请求，并安排超时检查
     */
    private void scheduleRequest(ServiceRequest request) {
        if (request.getTimeout() > 1) {
            // Uses the request as both Runnable and token so that removeCallbacks(request,
            // request) removes exactly this timeout. Uptime is the base, so device sleep does not
            // count: a 150000 ms timeout fires after 150 s of uptime.
            timeoutMonitor.getHandler().postAtTime(request, request, SystemClock.uptimeMillis() + request.getTimeout());
        }
        
        synchronized (pendingRequests) {
            pendingRequests.add(request);
        }
    }
    
    protected int sendRequest(BundleArgs.TransferArgs request, Callbacks.BundleCallback callback) {
        // Type 5, with 90 s added to the transfer's own timeout: a 30000 ms transfer gets 120000
        // ms.
        ServiceRequest sr = new ServiceRequest(5, request, callback, request.getTimeout() + 90000);
        sr.execute();
        
        int id = sr.requestId;
        // The entry is added after execute has posted the send, and it is removed only by
        // finishRequest.
        requestMap.put(id, sr);
        return id;
    }
    
    void cancelExpiredRequests(int resultCode) {
        HashSet pending = null;
        // Only requests already sent are pulled out under the lock; their callbacks then run
        // outside it.
        synchronized (pendingRequests) {
            pending = new HashSet();
            Iterator iter = pendingRequests.iterator();
            while (iter.hasNext()) {
                ServiceRequest next = (ServiceRequest) iter.next();
                if (next.isExpired()) {
                    pending.add(next);
                    iter.remove();
                }
            }
        }
        
        if (pending != null) {
            Iterator iter = pending.iterator();
            while (iter.hasNext()) {
                ServiceRequest next = (ServiceRequest) iter.next();
                timeoutMonitor.getHandler().removeCallbacks(next, next);
                // The code must be set before run, which passes resultCode to onError.
                next.resultCode = resultCode;
                next.run();
            }
        }
    }
    
    /**
     * 取消所有Pending请求
     */
    public void cancelAllRequests(int resultCode) {
        HashSet pending = null;
        synchronized (pendingRequests) {
            // Snapshots and clears under the lock, then fails each request outside it so callbacks
            // never run while the set is locked.
            pending = new HashSet(pendingRequests);
            pendingRequests.clear();
        }
        
        if (pending != null) {
            Iterator iter = pending.iterator();
            while (iter.hasNext()) {
                ServiceRequest next = (ServiceRequest) iter.next();
                timeoutMonitor.getHandler().removeCallbacks(next, next);
                next.resultCode = resultCode;
                next.run();
            }
        }
    }
    
    public void sendReleaseRequest(BundleArgs.ReleaseArgs request, Callbacks.Callback cb) {
        ServiceRequest sr = new ServiceRequest(12, request, cb);
        sr.execute();
    }
    
    public void logout(BundleArgs.AccountArgs request, Callbacks.PlainCallback cb) {
        WnsClientLog.w("WnsClient", "Clear All Pendin' Request For LOGOUT");
        // Every pending request fails with 583 before the logout is queued, so earlier calls do
        // not complete after the logout.
        cancelAllRequests(583);
        
        // 20 s when the server is to be told, otherwise 15 s.
        long timeout = request.isTellServer() ? 20000 : 15000;
        ServiceRequest sr = new ServiceRequest(6, request, cb, timeout);
        sr.execute();
    }
    
    public void sendQuery(BundleArgs.ReportLogArgs request, Callbacks.EmptyCallback cb) {
        ServiceRequest sr = new ServiceRequest(8, request, cb);
        sr.execute();
    }
    
    private void cancelRequest(ServiceRequest request) {
        synchronized (pendingRequests) {
            // The timeout is removed by its token so no onError fires after a normal finish.
            timeoutMonitor.getHandler().removeCallbacks(request, request);
            pendingRequests.remove(request);
        }
    }
    
    private void stopService(boolean byUser) {
        stopByUser(true, byUser);
    }
    
    private void stopByUser(boolean logout, boolean kill) {
        WnsClientLog.d("WnsClient", "Stop Service By User [ Logout = " + logout + ", Kill = " + kill + " ]");
        // A null callback means this logout is neither timed nor tracked in pendingRequests.
        if (logout) logout(new BundleArgs.AccountArgs(-1L, null, true, true), null);

        autoRestart = false; // 防止被自动重连
        stopWithReason(StopReason.UserCall);

        if (kill) {
            killService();
        }
    }
    
    boolean startService2(StopReason reason) {
        // Shares the monitor with the connect, disconnect and stop paths, so binding never
        // interleaves with them; the 100 ms retry sleep holds it too.
        synchronized (this) {
            WnsClientLog.w("WnsClient", "Service START for " + reason);
            boolean success = true;
            if (this.connecting) {
                WnsClientLog.w("WnsClient", "I'm Connecting now, Take it Easy, Man?");
            } else {
                // A fresh start re-enables reconnects that stopByUser turned off.
                autoRestart = true;
                // Starting the component as well as binding it keeps it running independently of
                // this binding.
                prepareService();
                Intent service = new Intent();
                service.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"));
                success = Global.bindService(service, this, Context.BIND_AUTO_CREATE);
                // bindService首次失败时，稍等后重试一次
                if (!success) {
                    WnsClientLog.i("WnsClient", "bindService() first time failed!!");
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e1) {
                    }
                    success = Global.bindService(service, this, Context.BIND_AUTO_CREATE);
                    if (!success) {
                        WnsClientLog.i("WnsClient", "bindService() second time failed too!!");
                        // After the second refusal the binding is torn down and BindFailedTask
                        // later fakes a null connection to wake bind waiters.
                        stopWithReason(StopReason.SystemFatal);

                        Handler uiHandler = new Handler(Global.getMainLooper());
                        uiHandler.postDelayed(new BindFailedTask(this), 200);
                    } else {
                        WnsClientLog.i("WnsClient", "bindService() success!!");
                    }
                } else {
                    WnsClientLog.i("WnsClient", "bindService() success!!");
                }
            }
            // Also stays true when a bind was already in progress, since success is still true in
            // that branch.
            if (success) this.connecting = true;

            return success;
        }
    }
    
    /**
     *
     * @param callback 用来处理结果的回调，注意不是onServiceCallback
     */
    private boolean startServiceWithCallback(boolean forceStop, final ResultListener callback) {
        long beg = System.currentTimeMillis();
        boolean ret = false;
        
        try {
            // Exceptions leave ret false, which the listener sees as SystemError.
            ret = startService2(StopReason.UserCall);
        } catch (Exception e) {
            WnsClientLog.e("WnsClient", "startService(Reason.Restart) exception  :" + e.getMessage());
        }
        
        if (callback != null) {
            callback.onResult(ret ? BindResult.Success : BindResult.SystemError);
        }

        PerfLog.record("startService  cost=" + (System.currentTimeMillis() - beg));
        return ret;
    }

    private void stopWithReason(StopReason reason) {
        synchronized (this) {
            try {
                WnsClientLog.w("WnsClient", "Service STOP for " + reason);
                // Failures are only printed, so a stop never throws to callers such as RemoteTask
                // or onServiceDisconnected.
                stopAndUnbindService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void prepareService() {
        try {
            Intent callerToWns = new Intent();
            WnsClientLog.v("WnsClient", "Service Prepared Flag = " + callerToWns.getFlags());
            // A started service's onStartCommand can read this extra.
            callerToWns.putExtra("onStartCommandReturn", serviceFlags);
            callerToWns.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"));

            ComponentName comp = Global.startService(callerToWns);
            WnsClientLog.v("WnsClient", "Service Prepared as <" + comp + "> with flag = " + callerToWns.getFlags());
            WnsClientLog.i("WnsClient", "Service prepared by startService(), and componentName is " + comp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void killService() {
        WnsClientLog.e("WnsClient", "Service[" + servicePid + "] will be Terminated");
        // Targets servicePid, which holds whatever pid the last handshake returned.
        ServiceShutdown.prepare();
        
        android.os.Process.killProcess(servicePid);
    }
    
    private void stopAndUnbindService() {
        WnsClientLog.w("WnsClient", "stopAndUnbindService now");
        // Cleared first so a following startService2 binds anew.
        this.connecting = false;
        try {
            Global.unbindService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            Intent service = new Intent();
            service.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"));
            Global.stopService(service);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        // Cleared last, which turns isConnected false and makes getOrBindService bind again.
        service = null;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Runs on the main thread, both for real connections and for the null binder sent by
        // BindFailedTask.
        synchronized (this) {
                                
            try {

                WnsClientLog.e("WnsClient", "onServiceConnected, service=" + binder);
                
                // Ends the pending-bind state so a later startService2 may bind again.
                if (this.connecting) this.connecting = false;
                
                this.service = IWnsService.Stub.asInterface(binder);
                
                // A failed readiness check stops the service, which clears the proxy; any
                // exception in the handshake that follows lands in the catch below.
                if (!service.isReady()) {
                    WnsClientLog.w("WnsClient", "ping failed");
                    stopWithReason(StopReason.ClientError);
                }
                
                Bundle data = new Bundle();
                data.putParcelable("ipc.client.info", getClient());
                data.putParcelable("ipc.client.notifier", eventNotifier.getMessenger());
                
                // The handshake sends the client info and the notifier Messenger; the service
                // answers with its process id.
                servicePid = service.execute(data);
                if (servicePid == Integer.MIN_VALUE) {
                    WnsClientLog.w("WnsClient", "setClientInfo failed");
                    stopWithReason(StopReason.ClientError);
                } else {
                    if (debugServer != null) {
                        WnsClientLog.i("WnsClient", "Set Debug Server => " + debugServer);
                        service.setProperty("wns.debug.ip", debugServer);
                    }

                    if (background != null) {
                        WnsClientLog.i("WnsClient", "Set background => " + background);
                        // Posted to the invoker thread, so the main thread does not wait on this
                        // call; the value is "true" or "false".
                        setExtraParam("idle.timespan", String.valueOf(background));
                    }

                }
            } catch (Exception e) {
                WnsClientLog.w("WnsClient", "", e);
                stopWithReason(StopReason.ClientError);
            }
            
            if (service != null) {
                WnsClientLog.e("WnsClient", "onServiceConnected got a binder");
            }

            // 唤醒等待绑定结果的线程
            synchronized (bindLock) {
                // Always reached, even after a failed handshake, so getOrBindService stops waiting
                // and re-checks service.
                bindLock.notifyAll();
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (this) {
            // RestartTask reads this and stops rebinding once three drops have built up without a
            // new request.
            disconnectCount++;
            stopWithReason(StopReason.Disconnect);
            if (autoRestart) {
                // Put at the front of the timeout queue so the sweep and rebind run before any
                // pending timeout.
                timeoutMonitor.getHandler().postAtFrontOfQueue(new RestartTask(this));
            }
        }
    }
    
}

/**
 * Reasons written into start and stop log lines; toString returns the label, so logs show it
 * instead of the constant name.
 */
enum StopReason {
    UserCall("用户调用"), Restart("断开后重连"), Disconnect("服务主动断开"), ClientError("发生错误断开"), RemoteDead("服务挂了"), SystemFatal("服务启动失败");
    
    private String label;
    
    private StopReason(String label) {
        this.label = label;
    }
    
    @Override
    public String toString() {
        return label;
    }
};
