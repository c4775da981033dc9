/* Stand-in of the platform: a report column showing one field. */
package kd.bos.entity.report;

public class ReportColumn extends AbstractReportColumn {

    private final String fieldKey;
    private boolean hide;

    public ReportColumn(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
