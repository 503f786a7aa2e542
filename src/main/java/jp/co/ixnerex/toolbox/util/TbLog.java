package jp.co.ixnerex.toolbox.util;

import android.util.Log;

/**
 * Log出力のための支援を行うライブラリです。
 */
public class TbLog {

	/**
	 * タグ文字列
	 */
	public final String tag;

	/**
	 * コンストラクタ
	 * @param tag タグ文字列
	 */
	public TbLog(String tag) { this.tag = tag; }

	/**
	 * オブジェクトからログ領域を生成します。
	 * @param object 任意のオブジェクト
	 * @return 生成したログ領域
	 */
	public static TbLog from(Object object) {
		Class<?> clazz = object.getClass();
		String name = clazz.getSimpleName();
		// A null object throws here. The tag is the class name plus the hex identity hash, e.g.
		// "Foo@1b6d3586".
		return from(name == null ? clazz.getName() : name, object);
	}

	/**
	 * オブジェクトからログ領域を生成します。
	 * @param name ベースとなる識別子
	 * @param object 任意のオブジェクト
	 * @return 生成したログ領域
	 */
	public static TbLog from(String name, Object object) {
		return new TbLog(name + '@' + getAddressText(object));
	}

	/**
	 * オブジェクトからアドレス文字列を生成します。
	 * @param object 任意のオブジェクト
	 * @return 生成したアドレス文字列
	 */
	public static String getAddressText(Object object) {
		// This uses the identity hash, so an overridden hashCode has no effect and separate
		// instances get separate tags.
		return Integer.toString(System.identityHashCode(object), 16);
	}

	/**
	 * Android標準機能:Log.d を実行します。
	 */
	public int d(String msg) { return Log.d(tag, msg); }

	/**
	 * Android標準機能:Log.d を実行します。
	 */
	public int d(String msg, Throwable tr) { return Log.d(tag, msg, tr); }

	/**
	 * Android標準機能:Log.e を実行します。
	 */
	public int e(String msg) { return Log.e(tag, msg); }

	/**
	 * Android標準機能:Log.e を実行します。
	 */
	public int e(String msg, Throwable tr) { return Log.e(tag, msg, tr); }

	/**
	 * Android標準機能:Log.i を実行します。
	 */
	public int i(String msg) { return Log.i(tag, msg); }

	/**
	 * Android標準機能:Log.i を実行します。
	 */
	public int i(String msg, Throwable tr) { return Log.i(tag, msg, tr); }

	/**
	 * 呼び出し元のメソッド名を Log.v で出力します。
	 */
	public int v() { return Log.v(tag, new Throwable().getStackTrace()[1].getMethodName()); }

	/**
	 * Android標準機能:Log.v を実行します。
	 */
	public int v(String msg) { return Log.v(tag, msg); }

	/**
	 * Android標準機能:Log.v を実行します。
	 */
	public int v(String msg, Throwable tr) { return Log.v(tag, msg, tr); }

	/**
	 * Android標準機能:Log.w を実行します。
	 */
	public int w(String msg) { return Log.w(tag, msg); }

	/**
	 * Android標準機能:Log.w を実行します。
	 */
	public int w(String msg, Throwable tr) { return Log.w(tag, msg, tr); }

}
