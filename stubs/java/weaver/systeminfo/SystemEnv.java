package weaver.systeminfo;

import weaver.conn.RecordSet;

/**
 * e-cology 平台多语言标签的替身（stand-in）：从 htmllabelinfo 表读取标签名。
 */
public class SystemEnv {

    public static String getHtmlLabelName(int labelId, int languageId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select labelname from htmllabelinfo where indexid=? and languageid=?", labelId, languageId);
        return rs.next() ? rs.getString(1) : "";
    }
}
