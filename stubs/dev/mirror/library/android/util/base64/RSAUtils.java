/*
 * Stand-in for the utility library's RSA helper: encrypts with the public key of the pair whose
 * private half the backend stand-in (com.sydara.backend.Request) holds, RSA/ECB/PKCS1Padding in
 * 117-byte blocks, the cipher text Base64-encoded.
 */
package dev.mirror.library.android.util.base64;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDnAD45AFc0qM9b5qhyATOF0x7fxfAuOI1La+J4Fw2LGQm930+swuAne4QvR28VYb3V35UOhwvNfUJOLiVp/i+an422gcwxEiDQHFqMboGp9TBttzQe3Jo9BBuvMTtGm2fx3TPyZiqp+I1fEeyj3xpT3stxiQh1uWxKf736G+PijwIDAQAB";
	private static final int BLOCK = 117;

	public static String encryptPublicWithBase64(String data) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] in = data.getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i += BLOCK) {
			out.write(cipher.doFinal(in, i, Math.min(BLOCK, in.length - i)));
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
