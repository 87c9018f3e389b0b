/*
 * Stand-in for the host platform's permission helper (specific permission items answer from the run's settings). The organisations a user may see for a
 * form come from the run's settings: rows of "host_permorg" {user, entity, org}; a user with no
 * such row for the form has all organisations.
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(long userId, String viewSchema, String appId, String entityNum, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and(new QFilter("entity", "=", entityNum));
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject row : Store.query("host_permorg", new QFilter[]{filter}, null)) {
            orgs.add(row.getLong("org"));
        }
        return new HasPermOrgResult(orgs.isEmpty(), orgs);
    }

    /**
     * Whether the user holds that permission item on the entity: granted unless the run's settings
     * say "false" for "perm.<entity>.<permItemId>" or for "perm.<entity>".
     */
    public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
        String answer = host.Host.setting("perm." + entityNum + "." + permItemId, host.Host.setting("perm." + entityNum, "true"));
        return Boolean.parseBoolean(answer);
    }
}
