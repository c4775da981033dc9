package kd.tmc.cdm.report.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

/**
 * 资金组织 权限组织
 */
public class OrgHelper {

    private static final String APP_ID = "cdm";

    /**
     * The orgs (id, number, name) the user is authorized for on the entity's permission item in
     * this app.
     */
    public static DynamicObjectCollection getAuthorizedBankOrg(long userId, String entityName, String permItem) {
        List<Long> orgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(userId, APP_ID, entityName, permItem);
        return QueryServiceHelper.query("bos_org", "id,number,name", new QFilter[]{new QFilter("id", "in", orgIds)});
    }

    /**
     * The id of each record, in order.
     */
    public static List<Long> getIdList(DynamicObjectCollection coll) {
        return coll.stream().map(obj -> obj.getLong("id")).collect(Collectors.toList());
    }
}
