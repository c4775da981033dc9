/*
 * Stand-in of the platform: org views. bos_org_structure holds one row per org in a view, with its
 * parent in that view (null for the root).
 */
package kd.bos.servicehelper.org;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;

public class OrgUnitServiceHelper {

    private static final String VIEW_ROWS = "SELECT s.org, s.parent FROM bos_org_structure s JOIN bos_org_view v ON v.id = s.viewid WHERE v.number = ?";

    public static List<Long> getAllOrg(String viewNumber) {
        return DB.rows(VIEW_ROWS, List.of(viewNumber)).stream().map(row -> ((Number) row.get("org")).longValue()).collect(Collectors.toList());
    }

    /** The root of the view, or null when the view has none. */
    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        for (Map<String, Object> row : DB.rows(VIEW_ROWS, List.of(param.getOrgViewNumber()))) {
            if (row.get("parent") == null) {
                return new TreeNode(String.valueOf(row.get("org")));
            }
        }
        return null;
    }
}
