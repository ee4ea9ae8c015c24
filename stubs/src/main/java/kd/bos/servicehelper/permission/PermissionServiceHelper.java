/*
 * Stand-in for the host platform's permission service: the orgs each user was granted. A user who
 * was granted nothing holds no org.
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    private static final Map<Long, HasPermOrgResult> GRANTS = new ConcurrentHashMap<>();

    public static HasPermOrgResult getAllPermOrgs(long userId) {
        return GRANTS.getOrDefault(userId, new HasPermOrgResult(false, new ArrayList<>()));
    }

    /** Grants the user the given orgs, or all orgs, as an administrator would. */
    public static void grant(long userId, HasPermOrgResult permOrgs) {
        GRANTS.put(userId, permOrgs);
    }
}
