/*
 * Receives one downstream packet and reports whether it was consumed.
 */
package ralraro.push;

import QMF_PROTOCAL.QmfDownstream;

/**
 * 推送数据处理的抽象接口.
 * 
 */
public abstract interface PushReceiver2 {
	public abstract boolean onPush(QmfDownstream downstream);
}
