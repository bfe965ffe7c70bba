package weaver.hrm.company;

import weaver.conn.RecordSet;

/**
 * e-cology 平台部门缓存的替身（stand-in）：沿 hrmdepartment.supdepid 向上查找。
 */
public class DepartmentComInfo {

    /**
     * 每个上级部门在 parentIds 后追加 ",id"
     */
    public String getAllParentDepartId(String departmentId, String parentIds) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select supdepid from hrmdepartment where id=?", departmentId);
        if (!rs.next()) {
            return parentIds;
        }
        String supdepid = rs.getString(1);
        if ("".equals(supdepid) || "0".equals(supdepid)) {
            return parentIds;
        }
        return getAllParentDepartId(supdepid, parentIds + "," + supdepid);
    }
}
