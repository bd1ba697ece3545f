/*
 * Builds MD5 hex digests, including a salted digest over a timestamp, the device id, a product id
 * and that product's unlocked flag.
 */
package com.belberio.equalizerplus.store.product;

import android.content.Context;

import com.belberio.equalizerplus.utils.DeviceUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils {

	private static final String[] randoms = {
			"SALT_PLACEHOLDER_0",
			"SALT_PLACEHOLDER_1",
			"SALT_PLACEHOLDER_2",
			"SALT_PLACEHOLDER_3",
			"SALT_PLACEHOLDER_4" };

	/**
	 * Returns the digest as 32 lowercase hex digits, or null if MD5 is not available; the input is
	 * turned into bytes with the platform's default charset.
	 */
	public static String MD5(String md5) {
		try {
			MessageDigest md = MessageDigest
					.getInstance("MD5");
			byte[] array = md.digest(md5.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing 0x100 forces three hex digits, so the substring keeps two zero-padded
				// ones: byte 0x0A gives "10a" and then "0a".
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
						.substring(1, 3));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return null;
	}

	public static String generateHash(Context context, long currentTime,
			Product product) {

		return generateHash(context, currentTime, product.getId(),
				product.isUnlocked());

	}

	public static String generateHash(Context context, long currentTime,
			String productId, boolean isUnlocked) {

		String deviceId = DeviceUtils.getDeviceId(context);

		// Each input sits between fixed salt strings in a set order, so the same inputs always
		// give the same hash, and changing any one of them, such as the unlocked flag, changes it.
		return (MD5(randoms[0] + currentTime + randoms[1] + deviceId
				+ randoms[2] + productId + randoms[3] + isUnlocked + randoms[4]));
	}
}
