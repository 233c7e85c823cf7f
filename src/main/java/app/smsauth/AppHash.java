/*
 * The 11-character hash that an SMS for this app ends with: the first 9 bytes of SHA-256 over the
 * package name, a space and the signing certificate, in Base64 without padding. Null when the app
 * has no signing certificate.
 */
package app.smsauth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class AppHash {
	private AppHash() {
	}

	public static String of(Context context) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
		String packageName = context.getPackageName();
		Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
		if (signatures == null || signatures.length == 0) return null;
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hash = digest.digest((packageName + " " + signatures[0].toCharsString()).getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(Arrays.copyOf(hash, 9), Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11);
	}
}
