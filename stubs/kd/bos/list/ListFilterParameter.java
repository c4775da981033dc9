/* Stand-in of the platform: the filter a selection list applies to its rows. */
package kd.bos.list;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private QFilter filter;

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
