/*
 * Holds one packet's header fields, each with a fixed default and a plain setter. It also keeps
 * two class-wide values shared by every instance: a default timeout with static accessors, and a
 * service tag read once from the service context when the class loads.
 */
package ralraro.request;

import com.tencent.wns.service.ServiceContext;

public class PacketHeader
{

    public static final byte MAGIC[] = {
        119, 110, 115, 0
    };
    private static String streamTag = "Stream";
    public static int defaultTimeout = ServiceContext.getClient().getAppId();
    protected static String serviceTag = ServiceContext.getServiceTag();
    protected int type;
    protected char flag;
    protected byte encoding;
    protected int length;
    protected long timestamp;
    protected byte extra[];
    protected byte payload[];
    protected String name;

    public static int getDefaultTimeout()
    {
        return defaultTimeout;
    }

    /**
     * Replaces the single shared value, so every later getDefaultTimeout call from any instance
     * sees it.
     */
    public static void setDefaultTimeout(int i)
    {
        defaultTimeout = i;
    }

    public static String getServiceTag()
    {
        return serviceTag;
    }

    /**
     * Encoding starts at 2 rather than 0. Name starts as an empty string, so getName returns null
     * only after setName(null). Extra and payload stay null until set.
     */
    public PacketHeader()
    {
        type = 0;
        flag = '\0';
        encoding = 2;
        length = 0;
        timestamp = 0L;
        extra = null;
        payload = null;
        name = "";
    }

    public int getType()
    {
        return type;
    }

    public void setEncoding(byte byte0)
    {
        encoding = byte0;
    }

    public void setFlag(char c)
    {
        flag = c;
    }

    public void setType(int i)
    {
        type = i;
    }

    public void setTimestamp(long l1)
    {
        timestamp = l1;
    }

    public void setName(String s)
    {
        name = s;
    }

    /**
     * Stores the caller's array itself, not a copy, as setExtra does too, so later changes to that
     * array show through this header.
     */
    public void setPayload(byte abyte0[])
    {
        payload = abyte0;
    }

    public void setExtra(byte abyte0[])
    {
        extra = abyte0;
    }

    public void setLength(int i)
    {
        length = i;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getName()
    {
        return name;
    }

}
