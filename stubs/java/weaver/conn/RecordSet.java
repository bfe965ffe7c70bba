package weaver.conn;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * e-cology 平台 RecordSet 的替身（stand-in）：在 MariaDB 上用 JDBC 执行 SQL。
 * 连接取自系统属性 db.url / db.user / db.password，默认指向本机的 ecology 库。
 * 查询结果一次读入内存，用 next() 逐行读取。
 */
public class RecordSet {
    private static final Logger log = LoggerFactory.getLogger(RecordSet.class);

    private final List<String> columnNames = new ArrayList<>();
    private final List<String[]> rows = new ArrayList<>();
    private int cursor = -1;

    private static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(
                System.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/ecology"),
                System.getProperty("db.user", "ecology"),
                System.getProperty("db.password", "ecology"));
    }

    private static void bind(PreparedStatement ps, List<?> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
    }

    /**
     * 执行查询，参数按顺序绑定到 ?
     */
    public boolean executeQuery(String sql, Object... params) {
        columnNames.clear();
        rows.clear();
        cursor = -1;
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            bind(ps, Arrays.asList(params));
            try (ResultSet resultSet = ps.executeQuery()) {
                ResultSetMetaData meta = resultSet.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    columnNames.add(meta.getColumnLabel(i));
                }
                while (resultSet.next()) {
                    String[] row = new String[columnNames.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = resultSet.getString(i + 1);
                    }
                    rows.add(row);
                }
            }
            return true;
        } catch (SQLException e) {
            log.error("executeQuery failed: {}", sql, e);
            return false;
        }
    }

    /**
     * 执行 insert / update / delete
     */
    public boolean executeUpdate(String sql, Object... params) {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            bind(ps, Arrays.asList(params));
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            log.error("executeUpdate failed: {}", sql, e);
            return false;
        }
    }

    /**
     * 批量执行，每个 List 是一行参数
     */
    public boolean executeBatchSql(String sql, List<List> paramsList) {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (List params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            ps.executeBatch();
            return true;
        } catch (SQLException e) {
            log.error("executeBatchSql failed: {}", sql, e);
            return false;
        }
    }

    public boolean next() {
        return ++cursor < rows.size();
    }

    public int getColCounts() {
        return columnNames.size();
    }

    /**
     * @param index 从 1 开始
     */
    public String getColumnName(int index) {
        return columnNames.get(index - 1);
    }

    /**
     * @param index 从 1 开始；NULL 返回 ""
     */
    public String getString(int index) {
        String value = rows.get(cursor)[index - 1];
        return value == null ? "" : value;
    }

    public String getDBType() {
        // Always "mysql" in this stub, whatever database db.url names; the platform's RecordSet
        // reports the type of the database it is actually connected to.
        return "mysql";
    }
}
