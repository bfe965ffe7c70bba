package weaver.general;

/**
 * e-cology 平台 Util 的替身（stand-in）：只含本项目调用的方法。
 */
public class Util {

    public static String null2String(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * 不是整数时返回 -1
     */
    public static int getIntValue(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }
}
