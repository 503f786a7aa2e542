package jp.co.ixnerex.toolbox.lang.reflect;

import java.lang.reflect.Method;

/**
 * 実行時に公開メソッドを探して呼び出します。
 * メソッドが存在しない環境では apply は何もせず null を返します。
 */
public class TbRuntimeMethod<T> {

	private final Object target;
	private final Method method;

	public TbRuntimeMethod(Object target, String name, Class<?>... parameterTypes) {
		this.target = target;
		Method found = null;
		try {
			found = target.getClass().getMethod(name, parameterTypes);
		} catch (NoSuchMethodException ignore) {
		}
		this.method = found;
	}

	@SuppressWarnings("unchecked")
	public T apply(Object... args) {
		if (method == null) return null;
		try {
			// A single null argument arrives as a null array: pass it on as one null.
			return (T) method.invoke(target, args == null ? new Object[]{ null } : args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
