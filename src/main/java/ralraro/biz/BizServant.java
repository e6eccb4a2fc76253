/*
 * Per-account worker that runs login, push registration and bind requests one at a time on its own
 * handler thread, the invoker. Callers post messages (0 login, 1 push register, 2 bind) or
 * TransferTask runnables to the invoker. MessageHandler routes the messages back into
 * ensureLoggedIn, requestPushRegister or dispatchBind, and each of these checks that it is on the
 * invoker thread. ensureLoggedIn opens a session when needed. When no ticket is stored, it sends a
 * GetWidRequest and blocks on loginLock for up to 90 s until LoginCallback calls onB2LoginEnd. The
 * pushRegistering and bindInProgress flags reject overlapping requests with 605 and are cleared by
 * the callbacks. toString and restoreFrom persist the id, sub-account, opened flag and push token
 * as a semicolon-separated string.
 */
package ralraro.biz;

import PUSHAPI.STMsg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ralraro.config.ConfigManager;
import ralraro.heartbeat.HeartbeatManager;
import ralraro.ipc.BundleArgs;
import ralraro.ipc.IRemoteCallback;
import ralraro.log.Logger;
import ralraro.request.BindUidRequest;
import ralraro.request.GetWidRequest;
import ralraro.request.PushRegisterRequest;
import ralraro.session.PushDispatcher;
import ralraro.shell.ThreadHandler;
import ralraro.storage.TicketManager;

import com.tencent.wns.client.data.PushData;
import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.data.type.BusinessType;
import com.tencent.wns.service.PushForwarder;
import com.tencent.wns.service.ServantManager;
import com.tencent.wns.service.ServiceConfig;

import java.util.List;

public class BizServant {

    /**
     * PushRegisterCallback sets Success after a push register whose result and bizCode are both 0.
     */
    enum State {
        NotDone, Doing, Success, Failed
    }

    /**
     * Rejects with 605 when a bind is already pending, with 520 when no ticket can be obtained,
     * and with 605 when the dispatcher refuses the request. Otherwise the flag stays set until
     * BindCallback clears it.
     */
    void dispatchBind(final String cmd, final String account, final IRemoteCallback pushCallback) {
        assertOnInvokerThread();
        if (bindInProgress) {
            ServantManager.replyResult(new BundleArgs.BindResultArgs(), 605, 0, WnsError.getErrorMessage(605), pushCallback);
            return;
        }
        // The flag is set before the possibly blocking login, so it covers the whole request; each
        // early return below resets it before replying.
        bindInProgress = true;
        if (!ensureLoggedIn()) {
            bindInProgress = false;
            ServantManager.replyResult(new BundleArgs.BindResultArgs(), 520, 0, WnsError.getErrorMessage(520), pushCallback);
            return;
        }

        // Reads the RequestTimeout setting in milliseconds, defaulting to 60000, and narrows the
        // long to int.
        int timeout = (int) ConfigManager.getInstance().getConfig().getLong("RequestTimeout", 60 * 1000);
        BindUidRequest req = new BindUidRequest(getAccountId(), account, cmd, timeout);
        req.setPriority((byte) 5);
        req.setCallback(new BindCallback(this, account, cmd, pushCallback));
        if (!PushDispatcher.getInstance().sendRequest(req)) {
            bindInProgress = false;
            ServantManager.replyResult(new BundleArgs.BindResultArgs(), 605, 0, WnsError.getErrorMessage(605), pushCallback);
        }
    }

    public static BizServant create(ServantManager service, long l, boolean flag) {
        return new BizServant(service, l, flag);
    }

    /**
     * Parses a string written by toString. For example "42;;true;tok;" splits into ["42", "",
     * "true", "tok"], because split drops the trailing empty field. Returns null if construction
     * throws. A servant whose fields fail to parse is still returned, with ready set to false.
     */
    public static BizServant recover(ServantManager service, String s) {

        BizServant biz = null;
        try {
            String[] strs = s.split(";");

            biz = new BizServant(service, strs);
        } catch (Exception e) {
            Logger.info("AbstractBizServant", "BizServant Recovery Failed", e);
        }
        return biz;
    }

    /**
     * Throttles attempts. lastAttemptTime is stamped by LoginCallback on error 2103, and if the
     * previous stamp is under 60 s old this method sleeps for the rest of the minute on the
     * invoker thread. For example, a stamp 20 s ago gives a sleep of 60000 - 20000 = 40000 ms.
     */
    private void requestB2Login(long userId) {
        assertOnInvokerThread();
        long interval = 1000 * 60;
        long now = System.currentTimeMillis();

        if (now - lastAttemptTime < interval) {
            try {
                Thread.sleep(60 * 1000 - System.currentTimeMillis() + lastAttemptTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        int timeout = (int) ConfigManager.getInstance().getConfig().getLong("RequestTimeout", 60 * 1000);
        // The result of sendRequest is not checked here. ensureLoggedIn waits on b2LoginDone,
        // which only the callback sets.
        GetWidRequest r = new GetWidRequest(userId, null);
        r.setTimeout(timeout);
        r.setCallback(new LoginCallback(this));
        PushDispatcher.getInstance().sendRequest(r);
    }

    /**
     * Follows the same pattern as dispatchBind, guarded by pushRegistering and sending subAccount
     * with the request; PushRegisterCallback clears the flag.
     */
    final void requestPushRegister(final boolean enable,
            final IRemoteCallback pushCallback) {
        assertOnInvokerThread();
        if (pushRegistering) {
            ServantManager.replyResult(new BundleArgs.RegPushResultArgs(), 605, 0, WnsError.getErrorMessage(605), pushCallback);
            return;
        }
        pushRegistering = true;
        if (!ensureLoggedIn()) {
            pushRegistering = false;
            ServantManager.replyResult(new BundleArgs.RegPushResultArgs(), 520, 0, WnsError.getErrorMessage(520),
                    pushCallback);
            return;
        }

        int timeout = (int) ConfigManager.getInstance().getConfig().getLong("RequestTimeout", 60 * 1000);
        PushRegisterRequest req = new PushRegisterRequest(getAccountId(), enable, 0, null,
                (short) 0, subAccount);
        req.setTimeout(timeout);
        req.setPriority((byte) 5);
        req.setCallback(new PushRegisterCallback(this, enable, pushCallback));
        if (!PushDispatcher.getInstance().sendRequest(req)) {
            pushRegistering = false;
            ServantManager.replyResult(new BundleArgs.RegPushResultArgs(), 605, 0, WnsError.getErrorMessage(605), pushCallback);
        }
    }

    /**
     * Posts message 0, so MessageHandler runs ensureLoggedIn on the invoker as soon as the servant
     * is constructed.
     */
    private void init() {
        sendEmptyTask();
    }

    /**
     * Logs, then throws IllegalStateException when called from any thread other than the invoker.
     * The methods that call it touch the request flags or block on login.
     */
    private void assertOnInvokerThread() {
        if (Thread.currentThread() != invoker.getThread()) {
            IllegalStateException exception = new IllegalStateException(
                    "must run on bizInvoker thread");
            Logger.info(logTag, "", exception);
            throw exception;
        }
    }

    public static boolean checkId(String str) {
        return true;
    }

    /**
     * Field initializers run before the constructor bodies, so this callback already exists when
     * the constructors pass it to the ThreadHandler.
     */
    protected Handler.Callback handlerCallback = new MessageHandler(this);

    protected String logTag = "Biz.X";
    /**
     * Push-enabled state: written by setOpened and restoreFrom, and read by pushMessages and
     * toString.
     */
    protected volatile boolean opened = false;
    protected long accountId = 0;

    protected ServantManager service;
    protected ThreadHandler invoker;
    /**
     * When true, onStatus, sendCommand, onB2LoginEnd, pushMessages, ensureLoggedIn and
     * TransferTask return early.
     */
    protected volatile boolean stopped = false;
    protected volatile boolean ready = false;
    /**
     * Set by onB2LoginEnd, and reset and awaited by ensureLoggedIn.
     */
    protected volatile boolean b2LoginDone = false;
    protected volatile State state = State.NotDone;
    /**
     * Monitor that ensureLoggedIn waits on and onB2LoginEnd notifies.
     */
    protected final Object loginLock = new Object();

    protected String subAccount = "";

    /**
     * Starts one minute in the past, so now - lastAttemptTime is always at least 60000 and the
     * first login attempt never sleeps.
     */
    volatile long lastAttemptTime = -1 * 60 * 1000;

    volatile boolean pushRegistering = false;
    volatile boolean bindInProgress = false;
    public static volatile boolean enabled = false;

    public BizServant(ServantManager service, long uid, boolean opened) {
        this(service, uid, opened, false);
    }

    /**
     * The invoker is built before init, which posts to it.
     */
    private BizServant(ServantManager service, long uid, boolean opened,
            boolean ready) {
        this.invoker = new ThreadHandler("Wns.Account.Invoker",
                false, 0, handlerCallback);

        setService(service);
        setAccountId(uid);
        this.opened = opened;
        this.ready = ready;

        init();
    }

    /**
     * Rebuilds a servant from persisted fields. ready is true only when restoreFrom parses an
     * account id above 0.
     */
    public BizServant(ServantManager service, String[] strs) {

        invoker = new ThreadHandler("Wns.Account.Invoker", false, 0, handlerCallback);

        setService(service);

        ready = restoreFrom(strs);

        init();
    }

    public void onStatus(int code, byte status) {
        if (stopped) {
            return;
        }
    }

    public long getAccountId() {
        return accountId;
    }

    /**
     * Also rebuilds logTag; for example, uid 42 gives "Biz.42".
     */
    public void setAccountId(long uid) {
        accountId = uid;
        logTag = "Biz." + getAccountId();
    }

    public void sendEmptyTask() {
        invoker.getHandler().sendEmptyMessage(0);
    }

    public void postTransfer(BundleArgs.TransferArgs request, IRemoteCallback pushCallback) {
        invoker.getHandler().post(new TransferTask(this, pushCallback, request));
    }

    public void setService(ServantManager service) {
        this.service = service;
    }

    /**
     * Packs the command and uid into message 2 with the callback as obj; dispatchBind handles it
     * later on the invoker.
     */
    public void sendBindMessage(String uid, boolean bind, IRemoteCallback callback) {
        String Args = bind ? "wnscloud.bind" : "wnscloud.unbind";
        Bundle bundle = new Bundle();
        bundle.putString("cmd", Args);
        bundle.putString("uid", uid);
        Message msg = invoker.getHandler().obtainMessage(2, callback);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Throws when no business type is configured. IM and SIMPLE both log out through
     * PushDispatcher, and other types are only logged.
     */
    public void logout(boolean refreshPush) {
        BusinessType businessType = ServiceConfig.getInstance().getBusinessType();
        Logger.info(logTag, "Logout of " + getAccountId() + ", tellServer = " + refreshPush
                + ", businessType=" + businessType);
        if (businessType == null) {
            throw new RuntimeException("must set businessType");
        }
        switch (businessType) {
            case IM:
                PushDispatcher.getInstance().logout(getAccountId(), refreshPush, true);
                break;
            case SIMPLE:
                PushDispatcher.getInstance().logout(getAccountId(), refreshPush, true);
                break;
            default:
                Logger.error(logTag, "unknown business type");
                break;
        }
    }

    /**
     * Writes opened while holding this object's monitor.
     */
    public void setOpened(boolean opened, int pushTime) {
        synchronized (this) {
            this.opened = opened;
        }
    }

    /**
     * Sends message 1 carrying push_enable; requestPushRegister handles it on the invoker.
     */
    public void sendPushEnable(boolean pushEnable, IRemoteCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("push_enable", pushEnable);
        Message msg = invoker.getHandler().obtainMessage(1, callback);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Returns false when stopped, otherwise whatever HeartbeatManager returns. The invoker's
     * handler is passed along with the command.
     */
    public boolean sendCommand(byte cmdId) {
        if (stopped == false) {
            return HeartbeatManager.getInstance().sendCommand(cmdId, invoker.getHandler(), this);
        }
        return false;
    }

    /**
     * LoginCallback calls this on both success and error. Setting the flag before notifyAll lets a
     * waiter that wakes, or one that checks before waiting, see that login ended. Always returns
     * true.
     */
    public boolean onB2LoginEnd(int result) {
        if (!stopped) {
            Logger.info(logTag, "END B2Login of " + getAccountId() + ", ret = " + result);

            b2LoginDone = true;

            // 发消息给请求中的线程（等待后继续执行）
            synchronized (loginLock) {
                loginLock.notifyAll();
            }
        }
        return true;
    }

    /**
     * Copies fields b and e of each STMsg into a new PushData and forwards the whole array.
     * Returns false when stopped, when push is not opened, or when the list is null or empty.
     */
    public boolean pushMessages(List data) {
        if (stopped || !getOpened()) {
            return false;
        }
        int size = (data == null ? 0 : data.size());
        if (size < 1) {
            return false;
        }
        PushData[] msgs = new PushData[size];
        for (int i = 0; i < size; i++) {
            msgs[i] = PushData.create();
            msgs[i].setData(((STMsg) data.get(i)).b);
            msgs[i].setMsgTag(((STMsg) data.get(i)).e);
        }
        PushForwarder.forward(msgs);
        return true;
    }

    /**
     * Expects at least three fields: account id, sub-account and opened, with an optional fourth
     * holding the push token. Any text other than "true" gives opened false. A parse or index
     * failure is logged and returns false.
     */
    public boolean restoreFrom(String[] data) {
        try {
            setAccountId(Long.valueOf(data[0]));
            subAccount = data[1];
            opened = Boolean.valueOf(data[2]);
            if (data.length > 3) {
                SessionInfo.pushToken = data[3];
            }
            return getAccountId() > 0;
        } catch (Exception e) {
            Logger.info(logTag, "BizServant Recovery Failed", e);
            return false;
        }
    }

    /**
     * Returns whether a ticket exists once it finishes. After a 90 s timeout or an interrupt, the
     * result is simply the ticket check at that moment.
     */
    public boolean ensureLoggedIn() {
        if (stopped) {
            return false;
        }
        assertOnInvokerThread();

        if(!PushDispatcher.getInstance().isSessionOpen()) {
            Logger.info(logTag, "BEGIN OpenSession For It's not opened");
            PushDispatcher.getInstance().openSession(getAccountId());
        }
        if (!TicketManager.hasTicket(String.valueOf(getAccountId()),
                    getAccountId())) {
            Logger.warn(logTag, "BEGIN B2Login for <" + accountId + "> ...");
            // Reset before sending, so a callback that arrives during requestB2Login is seen by
            // the checks below.
            b2LoginDone = false;
            requestB2Login(getAccountId());
            // The wait is capped at 90 s. The flag is checked again under the lock, so a notify
            // that lands between the first check and wait() is not missed.
            if (!b2LoginDone) {
                synchronized (loginLock) {
                    try {
                        if (!b2LoginDone) loginLock.wait(90000);
                    } catch (InterruptedException e) {
                    }
                }
            } else {
                // The callback has already run before the wait was reached, so no wait is needed.
                Logger.warn(logTag, "B2Login Lock Detected, Callback got before Call");
            }
        }
        return TicketManager.hasTicket(String.valueOf(getAccountId()),
                getAccountId());
    }

    /*heartbeat to update login state*/
    public void sendLoginHeartbeat() {
        Logger.info(logTag, "heartbeat to update login state");
        sendCommand((byte) 7);
    }

    /*heartbeat to notify entering foreground*/
    public void sendForegroundHeartbeat() {
        Logger.info(logTag, "heartbeat to notify entering foreground");
        sendCommand((byte) 5);
    }

    /*heartbeat to notify entering background*/
    public void sendBackgroundHeartbeat() {
        Logger.info(logTag, "heartbeat to notify entering background");
        sendCommand((byte) 6);
    }

    /**
     * Always false, so TransferTask always calls ensureLoggedIn first.
     */
    public boolean isDisconnected() {
        return false;
    }

    /**
     * Produces the format recover reads: id, sub-account, opened and push token, each followed by
     * ";". For example 42, "", true and "t" give "42;;true;t;". The push token is the shared
     * static value.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("").append(accountId);
        sb.append(";").append((subAccount == null ? "" : subAccount));
        sb.append(";").append(opened);
        sb.append(";").append(SessionInfo.pushToken);
        sb.append(";");
        return sb.toString();
    }

    public boolean getOpened() {
        return opened;
    }

}
