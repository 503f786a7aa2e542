package jp.co.ixnerex.toolbox.lang;

/**
 * int 値を一意に保持するオブジェクトを作成するためのヘルパ。<br>
 * 自分の実装する enum は、下記インタフェースを実装すると、このクラスの便利メソッドを利用できる。
 */
public class TbToInt {
    private TbToInt() {
        super();
    }

    /** int 値を提供できる */
    public interface Tb_toInt {
        int toInt();
    }

    /** 指定した値に対応する T を見つける。ただしそのような値がなければ null を返す */
    public static <T extends Tb_toInt> T find(T[] values, int subject) {
        return find(values, subject, null);
    }

    /** 指定した値に対応する T を見つける。ただしそのような値がなければ defaultValue を返す */
    public static <T extends Tb_toInt> T find(T[] values, int subject, T defaultValue) {
        // Linear scan. When several values return the same int, the first in the array wins.
        for (T value : values) {
            if (subject == value.toInt()) {
                return value;
            }
        }

        return defaultValue;
    }
}
