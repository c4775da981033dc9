/* Stand-in of the platform: the parameters of one report query. */
package kd.bos.entity.report;

public class ReportQueryParam {

    private FilterInfo filter = new FilterInfo();

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }
}
