package weaver.hrm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * e-cology 平台登录校验的替身（stand-in）：登录不在此重建，总是交给代码同一个用户（简体中文，语言 7）。
 */
public class HrmUserVarify {

    public static User getUser(HttpServletRequest request, HttpServletResponse response) {
        // The request and session are ignored, so this never gives null, unlike the platform,
        // which gives null when nobody is logged in.
        return new User(7);
    }
}
