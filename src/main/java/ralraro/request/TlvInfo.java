/*
 * Tracks one multi-part TLV transfer: a tag, a part index starting at 1, the time of last
 * activity, the running total length and the per-part length. getKey combines the tag and index
 * into a per-part key, and touch resets the clock that getElapsed measures from.
 */
package ralraro.request;

public class TlvInfo
{

    String tag;
    public int index;
    public long lastTime;
    protected int totalLength;
    protected int tlvPerLength;

    public TlvInfo()
    {
        tag = null;
        index = 1;
        lastTime = System.currentTimeMillis();
        totalLength = 0;
        tlvPerLength = 0;
    }

    public long getElapsed()
    {
        return System.currentTimeMillis() - lastTime;
    }

    public void addLength(int i)
    {
        totalLength = totalLength + i;
    }

    public void setTag(String s)
    {
        tag = s;
    }

    public void nextIndex()
    {
        index = index + 1;
    }

    public void setTlvPerLength(int i)
    {
        tlvPerLength = i;
    }

    public void touch()
    {
        lastTime = System.currentTimeMillis();
    }

    /**
     * Example: tag up with index 3 gives up_tlvIndex3, and a null tag prints as null.
     */
    public String getKey()
    {
        return String.format("%s_tlvIndex%d", new Object[] {
            tag, Integer.valueOf(index)
        });
    }

    public int getTotalLength()
    {
        return totalLength;
    }

    public int getTlvPerLength()
    {
        return tlvPerLength;
    }

    @Override
    public String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(getKey()).append(" ").append("TLV PER LENGTH = ").append(tlvPerLength);
        return stringbuilder.toString();
    }
}
