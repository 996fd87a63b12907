/*
 * Roles onto which UserShared.getRoleType maps the stored role strings.
 */
package com.brivivo.delivery.place.core;

public enum RoleType {
    DELIVERY, operationMan, operationManager, MANAGER_BOSS;

}
