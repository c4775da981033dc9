/* Stand-in of the platform: the columns a report created for a query. */
package kd.bos.report.events;

import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportQueryParam;

public class CreateColumnEvent {

    private final ReportQueryParam queryParam;
    private final List<AbstractReportColumn> columns;

    public CreateColumnEvent(ReportQueryParam queryParam, List<AbstractReportColumn> columns) {
        this.queryParam = queryParam;
        this.columns = columns;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }
}
