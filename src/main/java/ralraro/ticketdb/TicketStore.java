/*
 * Abstract contract for reading, saving and removing a login ticket keyed by account string and
 * login type.
 */
package ralraro.ticketdb;

import com.tencent.wns.data.B2Ticket;

public abstract class TicketStore {
	/**
	 * 获得登录票据
	 */
	public abstract B2Ticket getB2Ticket(String uin, int loginType);

	/**
	 * 保存登录票据到数据库
	 */
	public abstract boolean saveB2Ticket(String uin, B2Ticket b2Ticket,
			int loginType);

	public abstract boolean removeB2Ticket(String uid, int loginType);
}
