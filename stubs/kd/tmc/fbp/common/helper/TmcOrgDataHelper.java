/* Stand-in of the platform: the orgs a user may use a form's function for, from perm_userorg. */
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.db.DB;

public class TmcOrgDataHelper {

    private static final String GRANTS = "SELECT org FROM perm_userorg WHERE userid = ? AND appid = ? AND entity = ? AND permitem = ?";

    public static List<Long> getAuthorizedBankOrgId(long userId, String appId, String entityNum, String permItem) {
        return DB.rows(GRANTS + " ORDER BY id", List.of(userId, appId, entityNum, permItem)).stream()
                .map(row -> ((Number) row.get("org")).longValue()).collect(Collectors.toList());
    }

    /** Throws when the user has no grant for the function on the org. */
    public static void checkFunctionPermission(String appId, long userId, long orgId, String entityNum, String permItem) {
        if (DB.rows(GRANTS + " AND org = ?", List.of(userId, appId, entityNum, permItem, orgId)).isEmpty()) {
            throw new IllegalStateException("No permission on org " + orgId + " for " + entityNum);
        }
    }
}
