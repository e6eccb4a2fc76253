/*
 * Owns a HandlerThread and a Handler on its looper, plus an optional Messenger. These are created
 * lazily, and ensureStarted checks them again whenever getHandler or getMessenger is called.
 * Messages arriving on that thread reach handleMessage here, which forwards them to the
 * caller-supplied callback.
 */
package ralraro.shell;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import ralraro.log.Logger;

public class ThreadHandler implements Handler.Callback {

    private String name = null;

    private int priority = 0;

    private HandlerThread thread = null;

    private Handler handler = null;

    private Handler.Callback callback = null;

    private Messenger messenger = null;

    private boolean withMessenger = false;

    public ThreadHandler(String n, boolean enableMessenger, int p, Handler.Callback c) {
        // Name, messenger flag and priority are set before ensureStarted, because it reads them to
        // build the thread and decide whether to make a Messenger.
        setName(n);
        setMessengerEnabled(enableMessenger);
        setPriority(p);
        setCallback(c);

        this.ensureStarted();
    }

    public Handler getHandler() {
        ensureStarted();

        return handler;
    }

    protected synchronized void ensureStarted() {
        boolean needNew = false;

        do {
            if (this.thread == null) {
                needNew = true;
                break;
            }

            if (!(this.thread.isAlive())) {
                needNew = true;
                break;
            }

            if (this.handler == null) {
                needNew = true;
                break;
            }

            // Without a messenger, a live thread and handler are enough.
            if (!(this.withMessenger)) {
                break;
            }

            if (this.messenger == null) {
                needNew = true;
                break;
            }
        } while (false);

        if (needNew == false) {
            return;
        }

        if (this.thread == null) {
            this.thread = new HandlerThread(getName(), getPriority());
        }

        // start throws for a thread that has already run and ended; that exception is logged and
        // the handler is left as it was.
        if (!(this.thread.isAlive())) {
            try {
                this.thread.start();
            } catch (IllegalThreadStateException e) {
                Logger.error("HandlerThreadEx", "thread start", e);
            }
        }

        if (this.thread.isAlive()) {
            // getLooper waits until the new thread has prepared its looper; passing this as the
            // callback routes every message to handleMessage below.
            this.handler = new Handler(this.thread.getLooper(), this);
        }

        if (this.withMessenger && this.handler != null) {
            this.messenger = new Messenger(this.handler);
        }
    }

    public void setPriority(int p) {
        // Priority is read only when the thread is created, so later changes do not affect a
        // running thread.
        this.priority = p;
    }

    public void setCallback(Handler.Callback c) {
        this.callback = c;
    }

    public void setName(String n) {
        this.name = n;

        if (this.thread != null) {
            // A running thread is renamed at once; a thread not yet created takes the name when
            // ensureStarted builds it.
            if (this.thread.isAlive()) {
                this.thread.setName(n);
            }
        }
    }

    protected void setMessengerEnabled(boolean yes) {
        this.withMessenger = yes;
    }

    public Messenger getMessenger() {
        this.ensureStarted();
        return this.messenger;
    }

    public String getName() {
        return this.name;
    }

    public int getPriority() {
        return this.priority;
    }

    public Thread getThread() {
        return this.thread;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = false;

        // Returning false when there is no callback lets Handler fall back to its own
        // handleMessage.
        if (this.callback != null) {
            ret = this.callback.handleMessage(msg);
        }

        return ret;
    }
}
