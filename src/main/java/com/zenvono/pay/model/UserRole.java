/*
 * Holds the role and zone ids and names plus the numeric role level; being Serializable, it can be
 * put into an Intent or Bundle.
 */
package com.zenvono.pay.model;

import java.io.Serializable;

/**
 * The game role the player plays, as reported by the game.
 */
public class UserRole implements Serializable {
    public String roleId;
    public String roleName;
    public int roleLevel;
    public String roleLevelName;
    public String zoneId;
    public String zoneName;
}
