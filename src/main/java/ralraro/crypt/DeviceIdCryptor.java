/*
 * Encrypts and decrypts through ByteCipher with a 16-byte key. The key comes from the constructor
 * argument or, failing that, from the device's ANDROID_ID setting, and falls back to a built-in
 * default; null input returns null.
 */
package ralraro.crypt;

import android.provider.Settings;

import ralraro.codec.ByteCipher;
import ralraro.log.Logger;

import com.tencent.base.Global;

/*
 * 基于devideid的加密算法
 */
public class DeviceIdCryptor extends BaseCryptor{
	private final static byte[] DEFAULT_KEY ={
		0,0,0,0,0,0,0,0,
		0,0,0,0,0,0,0,0
	};
	public DeviceIdCryptor(){
		super((byte) 6, null);
	}
	public DeviceIdCryptor(byte[] keyResult){
		super((byte) 6, keyResult);
	}
	
	
	
	@Override
	public byte[] encrypt(byte[] src) {
		if (src== null){
			return null;
		}
		
		return ByteCipher.encrypt(src, 0, src.length, this.getSecretKey());
	}

	@Override
	public byte[] decrypt(byte[] src) {
		if (src == null){
			return null;
		}
		
		return ByteCipher.decrypt(src, 0, src.length, this.getSecretKey());
	}
	
	private byte[] getSecretKey(){
		
		byte[] result=DEFAULT_KEY;
		
		try{
			byte[] temKey=this.getKey();
			if (temKey==null){
				temKey=this.getDeviceKey();
			}
			
			if(temKey==null){
				result=DEFAULT_KEY;
			}else if (temKey.length!=16){
				// 只去一部分
				result=new byte[16];
				// Other lengths are cut or zero-padded to 16: a 10-byte key becomes those 10 bytes
				// plus 6 zeros, and a 20-byte key keeps its first 16.
				for (int i=0;i<result.length;i++){
                    int idx = i;
					if (idx<temKey.length){
						result[i]=temKey[idx];
					}else{
						result[i]=0;
					}
				}
			}else{
				result=temKey;
			}
		}catch(Exception ex){
			// An exception during lookup falls back to the default key, so encrypt and decrypt
			// always get a 16-byte key.
			result=DEFAULT_KEY;
			Logger.error("cryptor", "getSecretKey failed,do something", ex);
		}
		
		return result;
	}
	

	
	
	private byte[] getDeviceKey(){
		byte[] result=null;
		try{
			String deviceId= Settings.Secure.getString(Global.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			
			if (deviceId!=null){
				// String.getBytes uses the platform default charset; the resulting length decides
				// the trim or pad in getSecretKey.
				result=deviceId.getBytes();
			}
			
		}catch(Exception ex){
			result=null;
			Logger.error("cryptor", "getDeviceKey failed,do something", ex);
		}
		
		return result;
	}
	
}
