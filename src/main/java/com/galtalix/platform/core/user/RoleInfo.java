package com.galtalix.platform.core.user;

/**
 * The game's role, handed to every connection by ConnectionManager.onRoleInfoLoaded.
 */
public class RoleInfo {
}
