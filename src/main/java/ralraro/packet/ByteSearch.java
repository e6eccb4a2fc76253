/*
 * Searches byte buffers for a pattern case-insensitively with a prefix-table scan, and checks a
 * buffer for an HTTP status line or a fixed four-byte prefix. findPattern, findHeaderEnd and
 * findPatternEnd all reduce to indexOfPattern, which builds the failure table and then scans the
 * data once.
 */
package ralraro.packet;

import ralraro.log.Logger;

public class ByteSearch {
	private static String tag = "BufferUtil";
	private static final byte[] MAGIC = new byte[]{0x77, 0x6E, 0x73, 0x00};
	
	public static int findPattern(byte[] databuffer,  byte[] patternbuffer) {
		Logger.debug(tag, "findFormByte recvData");
        return findPatternEnd(databuffer, patternbuffer);
    }
    
    /**
     * Two letters 32 apart also count as equal, so 'A' (65) matches 'a' (97); every comparison in
     * the search goes through here.
     */
    public static boolean bytesEqualIgnoreCase(final byte a, final byte b) {
        return a == b || Character.isLetter((char) a) && Character.isLetter((char) b)
                && Math.abs(a - b) == 32;
    }
    
    public static boolean isHttpResponse(byte[] data) {
        if (data == null || data.length < 4) {
            return false;
        }
        String sData = new String(data).substring(0,4).toUpperCase();
        return data != null && sData.charAt(0)=='H'&&sData.charAt(1)=='T'&&
                sData.charAt(2)=='T'&& sData.charAt(3)=='P';
    }
	
    /**
     * Returns the offset just past the first match, or -1; CRLFCRLF in "HTTP/1.1 200\r\n\r\nbody"
     * starts at 12, so 16 is returned, where the body begins.
     */
    public static int findPatternEnd(final byte[] wholeData, final byte[] dataToFind) {
    	
        final int index = indexOfPattern(wholeData, dataToFind);
        return index == -1 ? index : index + dataToFind.length;
    }
    
    public static boolean hasMagic(byte[] data) {
    	return !(data==null || data.length < MAGIC.length)
    			&& data[0]==MAGIC[0] 
    			&& data[1]==MAGIC[1]
    			&& data[2]==MAGIC[2]
    			&& data[3]==MAGIC[3];
    }
    
    public static int findHeaderEnd(byte[] httpData) {
        return findPattern(httpData, new byte[] { 0x0d, 0x0a, 0x0d, 0x0a });
    }

    /**
     * Both arrays must be non-null; an empty pattern yields -1 because buildFailureTable returns
     * null for it.
     */
    public static int indexOfPattern(final byte[] wholeData, final byte[] dataToFind) {
        final int wholeLength = wholeData.length;
        final int findLength = dataToFind.length;
        if (wholeLength < findLength) {
            return -1;
        }
        final int[] fail = buildFailureTable(dataToFind);
        if (fail == null) {
            return -1;
        }

        int i = 0;
        int j = 0;
        while (i < wholeLength && j < findLength) {
            if (bytesEqualIgnoreCase(wholeData[i], dataToFind[j])) {
                i++;
                j++;
            } else if (j == 0) {
                i++;
            } else {
                // After j matched bytes, fall back to the longest matched prefix that is also a
                // suffix, keeping i where it is.
                j--;
                j = fail[j] + 1;
            }
        }
        return j == findLength ? i - j : -1;
    }

    /**
     * fail[i] is the last index of the longest proper prefix that also ends at i, or -1; for
     * "abab" the table is [-1, -1, 0, 1].
     */
    private static int[] buildFailureTable(final byte[] dataToFind) {
        final int findLength = dataToFind.length;
        if (findLength == 0) {
            return null;
        }
        final int[] fail = new int[findLength];
        fail[0] = -1;
        for (int i = 1; i < findLength; i++) {
            int j = fail[i - 1];
            while (j >= 0 && !bytesEqualIgnoreCase(dataToFind[i], dataToFind[j + 1])) {
                j = fail[j];
            }
            if (bytesEqualIgnoreCase(dataToFind[i], dataToFind[j + 1])) {
                fail[i] = j + 1;
            } else {
                fail[i] = -1;
            }
        }
        return fail;
    }
    
 
}
