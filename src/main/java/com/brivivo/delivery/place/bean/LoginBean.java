/*
 * Login response data: user, role, partner and site identifiers, a token and credentials, all as
 * public text fields. partnerLoginInfo nests a LoginEntity, whose getters supply empty-string
 * fallbacks.
 */
package com.brivivo.delivery.place.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {

    public LoginBean data;
    public String partnerName;
    public String userId;
    public String userName;
    public String roleId;
    public String roleName;
    public String roleCode;
    public String partnerId;
    public String token;
    public String groupName;
    public String siteId;
    public String siteName;
    public String newVersion;
    public LoginEntity partnerLoginInfo;
    public String flag;
    public String fzzTel;
    public String siteUserType;
    public String account;
    public String password;
    public String loginAccount;
}
