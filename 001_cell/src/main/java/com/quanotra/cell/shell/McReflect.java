package com.quanotra.cell.shell;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Creates and calls a class or an object by reflection (hidden platform classes).
 */
public class McReflect {
	private static final String TAG = McReflect.class.getSimpleName();

	private Class<?> mClass;
	private Object mInstance;

	public McReflect(Context context, String className) {
		try {
			// An unknown class leaves mClass null; every later generateInstance and doMethod then
			// returns null.
			mClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Class not found: " + className);
		}
	}

	public McReflect(Context context, Object instance) {
		mInstance = instance;
		mClass = instance != null ? instance.getClass() : null;
	}

	/**
	 * Creates the instance that later doMethod calls use.
	 */
	public Object generateInstance(Class<?>[] parameterTypes, Object... args) {
		if (mClass == null) {
			return null;
		}
		try {
			// getDeclaredConstructor sees only this class's constructors, and the types must match
			// exactly; setAccessible reaches non-public ones.
			Constructor<?> constructor = mClass.getDeclaredConstructor(parameterTypes);
			constructor.setAccessible(true);
			mInstance = constructor.newInstance(args);
		} catch (Exception e) {
			Log.e(TAG, "Cannot create " + mClass.getName() + ": " + e);
			// On failure any earlier instance is dropped, so later calls act on no instance.
			mInstance = null;
		}
		return mInstance;
	}

	public Object doMethod(String name) {
		return doMethod(name, new Class[0]);
	}

	/**
	 * Calls the method on the instance (a static method when there is none); null when it fails.
	 */
	public Object doMethod(String name, Class<?>[] parameterTypes, Object... args) {
		if (mClass == null) {
			return null;
		}
		try {
			Method method = findMethod(mClass, name, parameterTypes);
			method.setAccessible(true);
			// A null instance invokes the method statically, and an instance method then fails. A
			// void method also returns null, like a failure.
			return method.invoke(mInstance, args);
		} catch (Exception e) {
			Log.e(TAG, "Cannot call " + mClass.getName() + "." + name + ": " + e);
			return null;
		}
	}

	private static Method findMethod(Class<?> cls, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
		// Walks up the superclasses because getDeclaredMethod finds only a class's own methods,
		// including non-public ones.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, parameterTypes);
			} catch (NoSuchMethodException e) {
				// look in the super class
			}
		}
		// The last try finds public methods from interfaces; it throws when the name matches
		// nothing.
		return cls.getMethod(name, parameterTypes);
	}
}
