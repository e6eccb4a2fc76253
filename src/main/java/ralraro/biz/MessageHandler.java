/*
 * Dispatches invoker-thread messages to BizServant: what 1 goes to requestPushRegister with
 * push_enable, 2 to dispatchBind with cmd and uid, and 0 to ensureLoggedIn. Each message's obj
 * carries the remote callback. Returning false leaves the Handler free to run its own
 * handleMessage too.
 */
package ralraro.biz;

import android.os.Handler;
import android.os.Message;

import ralraro.ipc.IRemoteCallback;

class MessageHandler implements Handler.Callback {

    final BizServant servant;

    MessageHandler(BizServant servant) {
        this.servant = servant;
    }

    @Override
    public boolean handleMessage(Message message) {

        switch (message.what) {
            case 1:
                servant.requestPushRegister(message.getData().getBoolean("push_enable"),
                        (IRemoteCallback) message.obj);
                break;

            case 2:
                servant.dispatchBind(message.getData().getString("cmd"),
                        message.getData().getString("uid"), (IRemoteCallback) message.obj);
                break;

            case 0:
                servant.ensureLoggedIn();
                break;

            default:
                break;
        }
        return false;
    }
}
