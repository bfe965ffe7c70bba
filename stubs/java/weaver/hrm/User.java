package weaver.hrm;

/**
 * e-cology 平台登录用户的替身（stand-in）：只带本项目读取的语言。
 */
public class User {
    private final int language;

    public User(int language) {
        this.language = language;
    }

    public int getLanguage() {
        return language;
    }
}
