/*
 * Passes ReceiveBuffer events to the owning Session's RequestManager, zeroing its read-timeout
 * count on every packet, and turns buffer timeouts into onTimeOut calls of type 530, which only
 * adjust that request's timeout.
 */
package ralraro.session;

class SessionReceiver implements ReceiveListener {
  final Session session;

  SessionReceiver(Session session) {
    this.session = session;
  }

  @Override
  public boolean onPacket(boolean firstFlag, boolean secondFlag, int value, byte[] data)
  {
    session.mReadTimeoutCount = 0;
    return session.mPacketDispatcher.onTlvRecv(firstFlag, secondFlag, value, data);
  }

  @Override
  public boolean onReceive(byte[] data) {
    session.mReadTimeoutCount = 0;
    return session.mPacketDispatcher.onRecv(data);
  }

  @Override
  public boolean onTimeout(int packetSeqNo) {
    return session.onTimeOut(packetSeqNo, 530);
  }
}
