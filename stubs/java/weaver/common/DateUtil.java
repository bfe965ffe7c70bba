package weaver.common;

import java.time.LocalDate;

/**
 * e-cology 平台 DateUtil 的替身（stand-in）。
 */
public class DateUtil {

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String getCurrentDate() {
        return LocalDate.now().toString();
    }
}
