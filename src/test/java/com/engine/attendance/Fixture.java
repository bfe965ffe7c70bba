/*
 * Test support shared by the attendance tests. SQL helpers fail the test when a statement is
 * rejected, and a fixed organization tree gives known ids. Date strings are relative to today. An
 * HTTP helper starts an embedded Jetty host on first use and calls its /api endpoints, parsing
 * each answer as JSON.
 */
package com.engine.attendance;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.engine.common.util.DbTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import standin.EcologyHost;
import weaver.conn.RecordSet;

/**
 * 测试用：本机 MariaDB 上的数据，和以 /api 提供接口的宿主
 */
public class Fixture {
    /**
     * Started by the first call and kept for the rest of the JVM, so every test class shares one
     * host.
     */
    private static Server server;

    public static void exec(String sql, Object... params) {
        // The SQL doubles as the assertion message, which names the failing statement.
        assertTrue(DbTools.update(new RecordSet(), sql, params), sql);
    }

    public static void clear(String... tables) {
        for (String table : tables) {
            // Deletes every row. Table names are concatenated into the SQL, so only literal names
            // from the tests belong here.
            exec("delete from " + table);
        }
    }

    public static List<Map<String, Object>> rows(String sql, Object... params) {
        return DbTools.getSqlToList(sql, params);
    }

    public static String day(int offset) {
        // An ISO date relative to today; for example, day(-1) is yesterday. Tests compare these
        // strings with stored dates.
        return LocalDate.now().plusDays(offset).toString();
    }

    /**
     * 分部 1、2；部门 1 <- 3 <- 5（分部 1），部门 7（分部 2）；人员 10（部门 5）、11（部门 7）、12（部门 3）
     */
    public static void organization() {
        // Clearing first keeps the fixed ids repeatable across tests.
        clear("hrmsubcompany", "hrmdepartment", "hrmresource");
        exec("insert into hrmsubcompany values (1,'总部'),(2,'华南分部')");
        // Columns are id, name, parent department and subcompany; 0 marks a top department.
        exec("insert into hrmdepartment values (1,'总经办',0,1),(3,'研发部',1,1),(5,'研发一组',3,1),(7,'销售部',0,2)");
        // Columns are id, name, department and subcompany.
        exec("insert into hrmresource values (10,'张三',5,1),(11,'李四',7,2),(12,'王五',3,1)");
    }

    /**
     * 接口返回的 data 中每行 column 的值，以空格分隔
     */
    public static String column(JSONObject answer, String column) {
        StringBuilder values = new StringBuilder();
        for (Object row : answer.getJSONArray("data")) {
            // A missing value is appended as "null". Trimming drops the final space, and an empty
            // data array gives "".
            values.append(((JSONObject) row).getString(column)).append(' ');
        }
        return values.toString().trim();
    }

    /**
     * 请求宿主的 /api，返回 JSON；form 不为 null 时以表单 POST
     */
    public static JSONObject call(String path, String form) throws Exception {
        if (server == null) {
            // Port 0 lets Jetty pick a free port, which is read back from the first connector.
            server = EcologyHost.start(0);
        }
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api" + path).openConnection();
        // setDoOutput turns the request into a POST with the form as body; without a form it stays
        // a GET.
        if (form != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws IOException on an HTTP error status, so such an answer fails the
        // test instead of being parsed.
        try (InputStream in = conn.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return JSON.parseObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
    }
}
