/*
 * Defines the keys and file name for user settings read through SharedUtil, and derives the user's
 * role from the stored role string. Most keys are passed through TransformUtil.encodeStringToHex
 * when the class loads. getRoleType reads USER_ROLE from the FILE_NAME store and compares it with
 * four fixed strings.
 */
package com.brivivo.delivery.place.core;

import com.brivivo.delivery.place.utils.SharedUtil;
import com.brivivo.delivery.place.utils.TransformUtil;

public class UserShared {
    /**
     * Keys are public static and not final, so any code can reassign them. Reads and writes must
     * use the same computed key, and changing a literal here makes values stored under the old key
     * unreachable.
     */
    public static String siteUserType = TransformUtil.encodeStringToHex("siteUserType");
    public static String FILE_NAME = TransformUtil.encodeStringToHex("user_shared");
    public static String USER_ID = TransformUtil.encodeStringToHex("user_id");
    public static String USER_NEW_ID = TransformUtil.encodeStringToHex("user_new_id");

    public static String LAUNCH_STATUS=TransformUtil.encodeStringToHex("launchStatus");
    public static String JOIN_STATUS=TransformUtil.encodeStringToHex("joinStatus");
    public static String USER_ROLE=TransformUtil.encodeStringToHex("user_role");
    public static String isFirstPartner=TransformUtil.encodeStringToHex("isFirstPartner");
    public static String roleCode = TransformUtil.encodeStringToHex("roleCode");

    public static String siteName= TransformUtil.encodeStringToHex("siteName");
    public static String roleName=TransformUtil.encodeStringToHex("roleName");

    public static String newVersion=TransformUtil.encodeStringToHex("newVersion");
    public static String partnerName=TransformUtil.encodeStringToHex("partnerName");
    public static String USER_NAME = TransformUtil.encodeStringToHex("username");
    public static String PARTNER_ID = TransformUtil.encodeStringToHex("partener_id");
    public static String USER_TOKEN = TransformUtil.encodeStringToHex("user_token");
    public static String USER_AVATAR = TransformUtil.encodeStringToHex("user_photo");
    public static String USER_PHONE = TransformUtil.encodeStringToHex("userphone");
    //用户账号
    public static String USER_ACCOUNT = TransformUtil.encodeStringToHex("user_account");
    public static String SITE_ID = TransformUtil.encodeStringToHex("siteId");

    //搜索
    public static String SEARCH_HISTORY = "search_history";

    //搜索，商户
    public static String SEARCH_MERCHANT_HISTORY = "search_merchant_history";

    /**
     * Like the two search keys above it, this name is used as a plain string, without encoding.
     */
    public static String SelectPayMethedFile="SelectPayMethedFile";



    /**
     * Re-reads the role for each comparison, with a default of "", and matching is exact and
     * case-sensitive. For example, "generalManager" gives MANAGER_BOSS, while "", "GeneralManager"
     * or any other value falls through to DELIVERY, the same result as "deliveryman".
     */
    public static RoleType getRoleType() {
        if (SharedUtil.readStringMethod(FILE_NAME, USER_ROLE, "").equals("deliveryman")) {
            return RoleType.DELIVERY;
        } else if (SharedUtil.readStringMethod(FILE_NAME, USER_ROLE, "").equals("generalManager")) {
            return RoleType.MANAGER_BOSS;
        } else if (SharedUtil.readStringMethod(FILE_NAME, USER_ROLE, "").equals("operationManager")) {
            return RoleType.operationManager;
        } else if (SharedUtil.readStringMethod(FILE_NAME, USER_ROLE, "").equals("operationMan")) {
            return RoleType.operationMan;
        } else
            return RoleType.DELIVERY;
    }

}
