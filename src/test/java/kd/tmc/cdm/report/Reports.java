/*
 * Prepares the in-memory database and the filter values for report tests, then picks rows out of
 * the result. open resets the database and runs samples/<data>.sql. It then builds the values from
 * samples/<report>.properties plus the "field=value" overrides and passes them to
 * ReportStart.open. row and assertAmount then read the opened report. Because load calls DB.reset
 * first, each open starts from the schema plus one sample script, with no rows left from an
 * earlier test.
 */
package kd.tmc.cdm.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.Row;
import kd.bos.db.DB;

/** Opens a report on a sample data script the way the start does, with changed filter values. */
final class Reports {

    private Reports() {
    }

    static Map<String, String> values(String sample, String... changes) throws Exception {
        Map<String, String> values = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Path.of("samples", sample + ".properties"))) {
            // Each kept line is split at its first '=', so a value may contain further '=' signs.
            // A line with no '=' makes substring throw, and a key that appears again overwrites
            // the earlier value.
            if (!line.isBlank() && !line.startsWith("#")) {
                values.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            }
        }
        for (String change : changes) {
            // Removing the key before putting it moves the key to the end of the order. For a
            // repeated key the last change wins; for example, finorg then nonfinorginfo leaves
            // nonfinorginfo. An empty value such as "filter_sumtype=" stores "".
            values.remove(change.substring(0, change.indexOf('=')));
            values.put(change.substring(0, change.indexOf('=')), change.substring(change.indexOf('=') + 1));
        }
        return values;
    }

    static ReportStart.OpenedReport open(String data, String report, String... changes) throws Throwable {
        // The data is loaded before the report is opened, so the report reads the fresh tables.
        load(data);
        return ReportStart.open(report, values(report, changes));
    }

    static void load(String data) throws Exception {
        DB.reset();
        DB.runScript(Files.readString(Path.of("samples", data + ".sql")));
    }

    static List<Row> rows(ReportStart.OpenedReport opened) {
        List<Row> rows = new ArrayList<>();
        // If the report stopped with a tip, rows is null and this throws a NullPointerException.
        opened.rows.forEach(rows::add);
        return rows;
    }

    /** The first row whose columns hold the given values, as "column=value" pairs. */
    static Row row(ReportStart.OpenedReport opened, String... matches) {
        for (Row row : rows(opened)) {
            boolean found = true;
            for (String match : matches) {
                // The limit of 2 lets the value contain '='. A match with no '=' has no pair[1]
                // and throws.
                String[] pair = match.split("=", 2);
                // String.valueOf turns a missing value into "null", so "column=null" matches an
                // empty column.
                found &= Objects.equals(pair[1], String.valueOf(row.get(pair[0])));
            }
            if (found) {
                return row;
            }
        }
        // The message lists every row so that a failed match shows what the report gave.
        throw new AssertionError("no row " + String.join(",", matches) + " in " + rows(opened));
    }

    static void assertAmount(String expected, Object actual) {
        // compareTo ignores scale, so "0.5" equals 0.50. A null actual value becomes "null", which
        // BigDecimal rejects with a NumberFormatException.
        assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(String.valueOf(actual))), "expected " + expected + " but was " + actual);
    }
}
