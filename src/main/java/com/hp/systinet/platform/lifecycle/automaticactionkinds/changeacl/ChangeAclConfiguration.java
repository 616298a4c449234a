/*
 * Wraps an automatic action's configuration and parses its string parameters on each call. It
 * turns the two permission lists into PrincipalWithActions objects and reads one boolean flag.
 * Nothing is cached, so a parameter change shows in the next call.
 */
package com.hp.systinet.platform.lifecycle.automaticactionkinds.changeacl;

import com.hp.systinet.platform.lifecycle.automaticaction.AutomaticActionConfiguration;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.PrincipalCategory;
import com.hp.systinet.security.acl.PrincipalWithActions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * View of a change-ACL action's parameters. A permissions parameter lists principals separated by
 * ";", each written as CATEGORY:name=ACTION,ACTION, for example "ROLE:Provider=READ,WRITE".
 */
public class ChangeAclConfiguration {

    public static final String PERMISSIONS_TO_REPLACE = "permissionsToReplace";

    public static final String PERMISSIONS_TO_UPDATE = "permissionsToUpdate";

    public static final String LEAVING_STAGE_RESTORATION = "leavingStageRestoration";

    /**
     * Kept by reference, so the view always reads the configuration's current parameter map.
     */
    private final AutomaticActionConfiguration configuration;

    public ChangeAclConfiguration(AutomaticActionConfiguration configuration) {
        this.configuration = configuration;
    }

    public Collection<PrincipalWithActions> getPermissionsToReplace() {
        return getPermissions(PERMISSIONS_TO_REPLACE);
    }

    public Collection<PrincipalWithActions> getPermissionsToUpdate() {
        return getPermissions(PERMISSIONS_TO_UPDATE);
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so a missing parameter
     * reads as false.
     */
    public boolean isLeavingStageRestoration() {
        return Boolean.parseBoolean(configuration.getParameters().get(LEAVING_STAGE_RESTORATION));
    }

    private Collection<PrincipalWithActions> getPermissions(String parameter) {
        List<PrincipalWithActions> permissions = new ArrayList<PrincipalWithActions>();
        String value = configuration.getParameters().get(parameter);
        // A missing parameter gives an empty list, never null.
        if (value == null) {
            return permissions;
        }
        // For "ROLE:Provider=READ,WRITE;USER:admin=READ" the loop builds two entries; blank
        // pieces, such as the one after a trailing ";", are skipped.
        for (String permission : value.split(";")) {
            if (permission.trim().length() == 0) {
                continue;
            }
            // The limit of 2 splits at the first "=" only; a piece with no "=" gets an empty
            // action list.
            String[] principalAndActions = permission.split("=", 2);
            // Only the text before the first ":" is the category, so the name may contain ":"; a
            // piece without ":" makes categoryAndName[1] below throw
            // ArrayIndexOutOfBoundsException.
            String[] categoryAndName = principalAndActions[0].trim().split(":", 2);
            List<Action> actions = new ArrayList<Action>();
            if (principalAndActions.length > 1) {
                for (String action : principalAndActions[1].split(",")) {
                    // Each action is trimmed, then matched exactly by Action.valueOf, which throws
                    // IllegalArgumentException for an unknown or wrongly cased name.
                    actions.add(Action.valueOf(action.trim()));
                }
            }
            // PrincipalCategory.valueOf throws for an unknown category; the name is kept as
            // written, including any spaces right after ":".
            permissions.add(new PrincipalWithActions(PrincipalCategory.valueOf(categoryAndName[0]), categoryAndName[1], actions));
        }
        return permissions;
    }
}
