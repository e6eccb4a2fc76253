/*
 * Encodes and decodes JCE structs with UTF-8 strings, and keeps the last error recorded by the
 * WupErrorHandler that encodeStruct attaches to each output stream. pendingError is written by
 * that handler and read by takePendingError, both under the JceCodec class lock.
 */
package ralraro.packet;

import com.qq.taf.jce.JceDecodeException;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class JceCodec {
    static String pendingError = null;
    /**
     * Returns null for a null or empty buffer, and when instantiation or decoding throws one of
     * the caught exceptions.
     */
    public static <T extends JceStruct> T decodeStruct(Class<T> clazz, byte[] buffer) {
         
         T object = null;
         if (buffer == null || buffer.length <= 0) {
             return null;
         }
         
         try {
             object = clazz.newInstance();
             JceInputStream is = new JceInputStream(buffer);
             is.setServerEncoding("UTF-8");
             object.readFrom(is);
         } catch (IllegalAccessException e) {
             return null;
         } catch (InstantiationException e) {
             return null;
         } catch (JceDecodeException e) {
             return null;
         }
         return object;
    }
    
    /**
     * Returns and clears the recorded error; a single space means none was recorded.
     */
    public static  String takePendingError(){
        synchronized(JceCodec.class){
            String ret = pendingError;
            pendingError = null;
            return ret == null ? " " : ret;
        }
    }
    
    public static byte[] encodeStruct(final JceStruct object) {
        
         if (object == null)
             return null;
        
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding("UTF-8");
        os.a(new WupErrorHandler());
        object.writeTo(os);
        return os.toByteArray();
    }
}
