/*
 * Stand-in of the platform: the in-memory database. H2 holds the entity tables (schema.sql on the
 * class path, plus the user's data script) and every DataSet as a table of its own.
 */
package kd.bos.db;

import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.h2.tools.RunScript;

public final class DB {

    private static Connection connection;
    private static int tableSeq;

    private DB() {
    }

    public static synchronized Connection connection() {
        try {
            if (connection == null) {
                connection = DriverManager.getConnection("jdbc:h2:mem:platform;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE;DEFAULT_NULL_ORDERING=HIGH");
                reset();
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops every table and loads the entity schema again. */
    public static void reset() {
        try (InputStream in = DB.class.getResourceAsStream("/schema.sql")) {
            connection().createStatement().execute("DROP ALL OBJECTS");
            connection().createStatement().execute("CREATE ALIAS contains FOR 'kd.bos.db.DB.contains'");
            runScript(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void runScript(String script) {
        try {
            RunScript.execute(connection(), new StringReader(script));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** contains(a, b) in select and filter expressions. */
    public static Boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    /** Runs the select into a new table and returns its name. */
    public static String newTable(String select, List<Object> params) {
        String table = "ds_" + (++tableSeq);
        try (PreparedStatement ps = prepare("CREATE TABLE " + table + " AS " + select, params)) {
            ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return table;
    }

    public static List<Map<String, Object>> rows(String select, List<Object> params) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement ps = prepare(select, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return rows;
    }

    /** Column names and type names of a table, in order. */
    public static Map<String, String> columns(String table) {
        Map<String, String> columns = new LinkedHashMap<>();
        try (PreparedStatement ps = prepare("SELECT * FROM " + table + " WHERE FALSE", Collections.emptyList()); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                columns.put(meta.getColumnLabel(i), meta.getColumnTypeName(i));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return columns;
    }

    /** The table a property of an entity refers to, and whether it is an entry (child rows by parentid). */
    public static String[] reference(String entity, String property) {
        List<Map<String, Object>> rows = rows("SELECT target, isentry FROM meta_ref WHERE entity = ? AND prop = ?", List.of(entity, property));
        return rows.isEmpty() ? null : new String[]{(String) rows.get(0).get("target"), String.valueOf(rows.get(0).get("isentry"))};
    }

    private static PreparedStatement prepare(String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            Object value = params.get(i);
            ps.setObject(i + 1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
        }
        return ps;
    }
}
