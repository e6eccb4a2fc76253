/*
 * Returns a hex string of the digest of the package's signing certificate, taking the first
 * signature whose digest is non-null.
 */
package ralraro.packet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import ralraro.buffer.ByteUtils;

import com.tencent.base.util.DigestUtil;

public class PackageSignature {
	public static String getPackageSignature(Context context, String packageName) {
		String sig = "";
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			if (pkgInfo != null && pkgInfo.signatures != null
					&& pkgInfo.signatures.length > 0) {
				for (Signature signature : pkgInfo.signatures) {
					if (signature != null) {
						byte[] bSig = DigestUtil.digest(signature.toByteArray());
						if (bSig != null) {
							sig = ByteUtils.bytesToHex(bSig);
							break;
						}
					}
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			pkgInfo = null;
		} catch (NullPointerException e) {
			pkgInfo = null;
		}

		// An empty string means the package was not found, a null was hit, or no signature
		// produced a digest.
		return sig;
	}

}
