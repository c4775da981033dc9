/*
 * Stand-in of the platform: a condition on a property, and the conditions and-ed to it. It becomes
 * SQL whose values go in as parameters.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * This stub offers only and-chaining of conditions; the platform's QFilter also joins
     * conditions with or.
     */
    public QFilter and(QFilter filter) {
        if (filter != null) {
            ands.add(filter);
        }
        return this;
    }

    /** The condition as SQL over the property names; its values are appended to params. */
    public String toSql(List<Object> params) {
        StringBuilder sql = new StringBuilder("(");
        if ("in".equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            if (values.isEmpty()) {
                sql.append("1=0");
            } else {
                sql.append(property).append(" IN (").append(String.join(",", java.util.Collections.nCopies(values.size(), "?"))).append(')');
                params.addAll(values);
            }
        } else {
            sql.append(property).append(' ').append(cp).append(" ?");
            params.add(value);
        }
        for (QFilter filter : ands) {
            sql.append(" AND ").append(filter.toSql(params));
        }
        return sql.append(')').toString();
    }

    @Override
    public String toString() {
        Object shown = value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value instanceof Date ? new Timestamp(((Date) value).getTime()) : value;
        StringBuilder text = new StringBuilder(property + " " + cp + " " + (shown instanceof String ? "'" + shown + "'" : shown));
        for (QFilter filter : ands) {
            text.append(" AND ").append(filter);
        }
        return text.toString();
    }
}
