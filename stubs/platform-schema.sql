-- e-cology 平台表的替身（stand-in）：只含本项目读取的列（MariaDB / MySQL）。

CREATE TABLE IF NOT EXISTS hrmresource (
    id INT PRIMARY KEY,
    lastname VARCHAR(100), departmentid INT, subcompanyid1 INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS hrmdepartment (
    id INT PRIMARY KEY,
    departmentname VARCHAR(100), supdepid INT, subcompanyid1 INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS hrmsubcompany (
    id INT PRIMARY KEY,
    subcompanyname VARCHAR(100)
) DEFAULT CHARSET = utf8mb4;

-- 打卡记录
CREATE TABLE IF NOT EXISTS hrmschedulesign (
    id INT AUTO_INCREMENT PRIMARY KEY,
    userid INT, signdate VARCHAR(10), signtime VARCHAR(8), isincom INT
) DEFAULT CHARSET = utf8mb4;

-- 人力资源自定义字段
CREATE TABLE IF NOT EXISTS cus_formfield (
    fieldid INT, fieldlable INT, ismand INT, dmlurl VARCHAR(200), fieldorder INT, isuse INT, ismodify INT,
    groupid INT, scope VARCHAR(100), scopeid VARCHAR(10)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS cus_formdict (
    id INT PRIMARY KEY,
    fieldname VARCHAR(100), fielddbtype VARCHAR(100), fieldhtmltype VARCHAR(10), type INT
) DEFAULT CHARSET = utf8mb4;

-- 人力资源系统字段
CREATE TABLE IF NOT EXISTS hrm_formfield (
    fieldid INT, fieldname VARCHAR(100), fieldlabel INT, ismand INT, fielddbtype VARCHAR(100),
    fieldhtmltype VARCHAR(10), type INT, dmlurl VARCHAR(200), fieldorder INT, isuse INT, ismodify INT,
    allowmodify INT, groupid INT, allowhide INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS hrm_fieldgroup (
    id INT PRIMARY KEY,
    grouptype VARCHAR(10)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS hrm_selectitem (
    fieldid INT, selectvalue INT, selectname VARCHAR(100)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wf_browser_config (
    type INT, linkurl VARCHAR(200)
) DEFAULT CHARSET = utf8mb4;

-- 多语言标签
CREATE TABLE IF NOT EXISTS htmllabelinfo (
    indexid INT, labelname VARCHAR(200), languageid INT
) DEFAULT CHARSET = utf8mb4;
