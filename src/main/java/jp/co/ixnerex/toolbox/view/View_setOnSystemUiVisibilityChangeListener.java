/*
 * Finds View's nested OnSystemUiVisibilityChangeListener class by simple name, from Honeycomb
 * onward, and registers a dynamic Proxy of it on a view through reflection. The proxy's handler
 * forwards visibility changes to the library's own listener interface. Without the class or a
 * view, setListener does nothing.
 */
package jp.co.ixnerex.toolbox.view;

import android.os.Build;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jp.co.ixnerex.toolbox.lang.reflect.TbRuntimeMethod;

/**
 * SystemUiVisibilityが変更されたことをリフレクション経由で受け取ります。
 */
public class View_setOnSystemUiVisibilityChangeListener {

	private final Class<?> listenerClass;

	public View_setOnSystemUiVisibilityChangeListener() {
		listenerClass = findListenerClass();
	}

	private static Class<?> findListenerClass() {
		// Below Honeycomb the search is skipped and listenerClass stays null, which turns
		// setListener into a no-op.
		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
			for (Class<?> clazz: View.class.getDeclaredClasses() ) {
				if ("OnSystemUiVisibilityChangeListener".equals(clazz.getSimpleName())) {
					return clazz;
				}
			}
		}
		return null;
	}

	public void setListener(View view, View_OnSystemUiVisibilityChangeListener listener) {
		if (listenerClass == null || view == null) {
			return;
		}
		// A null listener registers null, which replaces any earlier proxy with no listener.
		Object proxy =
			listener == null ?
			null :
			Proxy.newProxyInstance(listenerClass.getClassLoader(),
			                       new Class<?>[]{ listenerClass },
			                       new SystemUiVisibilityHandler(listener));
		new TbRuntimeMethod<Void>(
			view,
			"setOnSystemUiVisibilityChangeListener",
			listenerClass).apply(proxy);
	}

	static final class SystemUiVisibilityHandler implements InvocationHandler {

		final View_OnSystemUiVisibilityChangeListener listener;

		SystemUiVisibilityHandler(View_OnSystemUiVisibilityChangeListener actual) {
			this.listener = actual;
		}

		@Override
		public final Object invoke(Object proxy, Method method, Object[] args)
			throws IllegalAccessException, InvocationTargetException {
				// Only onSystemUiVisibilityChange with an int first parameter is forwarded; the
				// flags arrive boxed in args[0] and are unboxed for the call.
				if ("onSystemUiVisibilityChange".equals(method.getName())) {
					Class<?>[] params = method.getParameterTypes();
					if(0 < params.length &&
					   int.class.equals(params[0])) {
						listener.onSystemUiVisibilityChange((Integer)args[0]);
					}
				}
				return null;
		}

	}

}
