package com.belberio.equalizerplus.utils;

public class ClassUtils
{
	private static final String TAG = "ClassUtils";

	/**
	 * Test if a method exist
	 * @param objectClass
	 * @param methodName name of the method we check there is an exist
	 * @param parameters parameters of the method
	 * @return true if the method has been found
	 */
	public static <E> boolean methodExist(Class<E> objectClass, String methodName, Class<?>... parameters) {
		boolean success = true;
		try {
			// Only public methods, inherited ones included, are found. A missing one is logged and
			// reported as false instead of thrown.
			objectClass.getMethod(methodName, parameters);
		} catch (NoSuchMethodException e) {
			LogUtils.logError(TAG, e.getLocalizedMessage());
			success = false;
		}
		return success;
	}
}
