/*
 * Partner login details built on BaseEntityHttpResult. The private fields are read through getters
 * that return "" when ProveUtil.isTextEmpty reports the value empty. paramsJson parses JSON text
 * straight into an instance, inherited state and messageContent included.
 */
package com.brivivo.delivery.place.bean;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brivivo.delivery.place.utils.ProveUtil;

public class LoginEntity extends BaseEntityHttpResult {
	private String partnerId;
	private String token;
	private String contactPosition;
	private String name;
	private String image;
	private String id;
	private String contactMobile;
	private String contactEmail;
	private String userRole;
	/**
	 * These public fields have no getters, so unlike the private fields above they reach callers
	 * exactly as stored, and null when absent.
	 */
	public String financeTel;
	public String siteId;
	public String fzzTel;
	public String isFirstPartner;
	public String icbcStatus;

	/**
	 * The only getter of a private field here that has no empty-text fallback, so it can return
	 * null.
	 */
	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public String getId() {
		return ProveUtil.isTextEmpty(id) ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The fallback applies only on read: setters store whatever they get, so the field itself can
	 * stay empty while this returns "".
	 */
	public String getToken() {
		return ProveUtil.isTextEmpty(token) ? "" : token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getContactEmail() {
		return ProveUtil.isTextEmpty(contactEmail) ? "" : contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getName() {
		return ProveUtil.isTextEmpty(name) ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPartnerId() {
		return ProveUtil.isTextEmpty(partnerId) ? "" : partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getContactPosition() {
		return ProveUtil.isTextEmpty(contactPosition) ? "" : contactPosition;
	}

	public void setContactPosition(String contactPosition) {
		this.contactPosition = contactPosition;
	}

	public String getImage() {
		return ProveUtil.isTextEmpty(image) ? "" : image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContactMobile() {
		return ProveUtil.isTextEmpty(contactMobile) ? "" : contactMobile;
	}

	public void setContactMobile(String contactMobile) {
		this.contactMobile = contactMobile;
	}

	/**
	 * fastjson fills the private fields through the public setters; malformed text raises
	 * JSONException.
	 */
	public static LoginEntity paramsJson(String str) throws JSONException {
		return JSONObject.parseObject(str, LoginEntity.class);
	}


}
