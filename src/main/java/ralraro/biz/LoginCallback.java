/*
 * Handles the B2 login (GetWidRequest) result for a BizServant. On success it adopts the returned
 * key as the account id, saves the ticket and persists the servants. On error 2103 it stamps
 * lastAttemptTime, which throttles the next requestB2Login. Both paths call onB2LoginEnd to wake
 * ensureLoggedIn.
 */
package ralraro.biz;

import com.tencent.wns.data.B2Ticket;

import ralraro.log.Logger;
import ralraro.request.ResponseCallback;
import ralraro.storage.TicketManager;

class LoginCallback implements ResponseCallback {
    
    final BizServant servant;

    LoginCallback(BizServant servant) {
        this.servant = servant;
    }

    @Override
    public void onBytes(long key, boolean isLastOne, byte data[]) {
    }

    @Override
    public void onError(long key, int errCode, String errMsg) {
        if (errCode == 2103) {
            servant.lastAttemptTime = System.currentTimeMillis();
            Logger.error(servant.logTag, "set " + servant.lastAttemptTime);
        }
        servant.onB2LoginEnd(errCode);
    }

    @Override
    public void onResponse(long key, int result, Object obj, boolean isLastOne) {
        // The request key becomes the account id, which also updates logTag.
        servant.setAccountId(key);
        TicketManager.saveTicket(key, (B2Ticket) obj, true);
        servant.onB2LoginEnd(result);
        servant.service.saveServants();
    }
}
