-- 考勤定制的建模表（MariaDB / MySQL）。日期为 yyyy-MM-dd 字符串，与 e-cology 建模表一致。

-- 排班计划：zzqlx 0 日 / 1 周 / 2 月 / 3 年；pbfs 0 标准班次 / 1 候选班组；
-- jjrcl、gxrcl 0 用公休班次 gbbc（为空则休息）/ 1 休息 / 2 按循环班次
CREATE TABLE IF NOT EXISTS uf_jcl_kq_glpb (
    id INT AUTO_INCREMENT PRIMARY KEY,
    zzqlx INT, qyrl INT, jjrcl INT, gxrcl INT, pbfs INT, gbbc INT,
    bdate VARCHAR(10), edate VARCHAR(10)
) DEFAULT CHARSET = utf8mb4;

-- 排班计划明细：日 ksts-jsts，周 ksxq-jsxq（周一 0 至周日 6），月 ksr-jsr，年 ksrq-jsrq（M-d）
CREATE TABLE IF NOT EXISTS uf_jcl_kq_glpb_dt1 (
    id INT AUTO_INCREMENT PRIMARY KEY,
    mainid INT,
    ksts INT, jsts INT, ksxq INT, jsxq INT, ksr INT, jsr INT,
    ksrq VARCHAR(5), jsrq VARCHAR(5),
    hxbz INT, bcmc INT
) DEFAULT CHARSET = utf8mb4;

-- 适用组织：dxlx 0 人员 / 1 人员分组 / 2 部门 / 3 分部，dx 为 "id-名称"
CREATE TABLE IF NOT EXISTS uf_syzz (
    id INT AUTO_INCREMENT PRIMARY KEY,
    modeid INT, dataid INT, dxlx INT, dx VARCHAR(200), aqjb INT
) DEFAULT CHARSET = utf8mb4;

-- 日历信息：rlmc 日历，nd 年度，rqlx 日期类型（0、4 按循环；1；2、3）
CREATE TABLE IF NOT EXISTS uf_jcl_kq_rlxx (
    id INT AUTO_INCREMENT PRIMARY KEY,
    rlmc INT, nd INT, rq VARCHAR(10), rqlx INT
) DEFAULT CHARSET = utf8mb4;

-- 企业日历明细
CREATE TABLE IF NOT EXISTS uf_qyrl_dt1 (
    id INT AUTO_INCREMENT PRIMARY KEY,
    mainid INT, rq VARCHAR(10), mc VARCHAR(100), rqlx INT, xq INT, sc DECIMAL(10, 2)
) DEFAULT CHARSET = utf8mb4;

-- 排班结果
CREATE TABLE IF NOT EXISTS uf_pbjg (
    id INT AUTO_INCREMENT PRIMARY KEY,
    pbtj INT, pbgl INT, dxlx INT,
    pbdxry INT, pbdxryfz INT, pbdxbm INT, pbdxfb INT,
    bcrq VARCHAR(10), rqlx INT, sfxx INT, sfdkpp INT, bcxx INT, hxbz INT,
    pbrq VARCHAR(10), pbsj VARCHAR(8),
    formmodeid INT, modedatacreater INT, modedatacreatertype INT,
    modedatacreatedate VARCHAR(10), modedatacreatetime VARCHAR(8), modeuuid VARCHAR(100)
) DEFAULT CHARSET = utf8mb4;

-- 人员分组及其成员：empid 人员，或 filters（hrmresource 上的条件）
CREATE TABLE IF NOT EXISTS uf_ryqz (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(100)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uf_ryqz_dt1 (
    id INT AUTO_INCREMENT PRIMARY KEY,
    mainid INT, empid INT, filters VARCHAR(1000), bdate VARCHAR(10), edate VARCHAR(10)
) DEFAULT CHARSET = utf8mb4;

-- 班次信息、候选班组
CREATE TABLE IF NOT EXISTS uf_jcl_kq_bcxx (
    id INT AUTO_INCREMENT PRIMARY KEY,
    mc VARCHAR(100)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uf_jcl_kq_hxbz (
    id INT AUTO_INCREMENT PRIMARY KEY,
    mc VARCHAR(100)
) DEFAULT CHARSET = utf8mb4;

-- 考勤项目：tyxm 1 通用项目；xmlx 项目类型（3 旷工，AttendanceItemTypeEnum）；
-- zysd 作用时段（1 工作时段，WorkForTimeEnum）；zxhsl < 时长 <= zdhsl
CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqxm (
    id INT AUTO_INCREMENT PRIMARY KEY,
    mc VARCHAR(100), tyxm INT, xmlx VARCHAR(10), zysd VARCHAR(10), zxhsl INT, zdhsl INT
) DEFAULT CHARSET = utf8mb4;

-- 考勤方案及其考勤项目
CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqfa (
    id INT AUTO_INCREMENT PRIMARY KEY,
    mc VARCHAR(100)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqfa_dt1 (
    id INT AUTO_INCREMENT PRIMARY KEY,
    mainid INT, kqxm INT
) DEFAULT CHARSET = utf8mb4;

-- 出勤结果：ygid 员工，rq 日期，xm1-xm8 考勤项目
CREATE TABLE IF NOT EXISTS uf_jcl_kq_cqjg (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ygid INT, rq VARCHAR(10), bc INT,
    xm1 INT, xm2 INT, xm3 INT, xm4 INT, xm5 INT, xm6 INT, xm7 INT, xm8 INT,
    j1 VARCHAR(8), c1 VARCHAR(8), j2 VARCHAR(8), c2 VARCHAR(8), j3 VARCHAR(8), c3 VARCHAR(8), j4 VARCHAR(8), c4 VARCHAR(8),
    j5 VARCHAR(8), c5 VARCHAR(8), j6 VARCHAR(8), c6 VARCHAR(8), j7 VARCHAR(8), c7 VARCHAR(8), j8 VARCHAR(8), c8 VARCHAR(8)
) DEFAULT CHARSET = utf8mb4;
