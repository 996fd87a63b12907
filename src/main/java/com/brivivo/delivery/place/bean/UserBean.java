/*
 * Serves as user record, response wrapper and page at once: data and pageInfo hold further
 * UserBean objects and list holds the page's users, all as public fields with no logic.
 */
package com.brivivo.delivery.place.bean;

import java.util.List;

public class UserBean {
    public String account;

    public UserBean data;



    public String mobile;

    public boolean isSelect;
    //角色
    public String roleName;
    public String groupName;
    public String userId;
    public String userName;
    public List<UserBean> list;
    public UserBean pageInfo;
    //合伙人名称
    public String partnerName;
    //所属站点
    public String siteName;

    public String newPassword;

    public String newPasswordAgain;

    public String oldPassword;
    public String name;

}
