/* Stand-in of the platform: whether a report shows as a tree, and which column expands. */
package kd.bos.report.events;

public class TreeReportListEvent {

    private boolean treeReportList;
    private String treeExpandColId;

    public boolean isTreeReportList() {
        return treeReportList;
    }

    public void setTreeReportList(boolean treeReportList) {
        this.treeReportList = treeReportList;
    }

    public String getTreeExpandColId() {
        return treeExpandColId;
    }

    public void setTreeExpandColId(String treeExpandColId) {
        this.treeExpandColId = treeExpandColId;
    }
}
