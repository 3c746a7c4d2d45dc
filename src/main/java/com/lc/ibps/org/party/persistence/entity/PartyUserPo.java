/*
 * User bean parsed from JSON by fromJsonString; isSuper stays N unless the JSON sets it, and
 * ContextUtil.isSuper treats only Y as a super user.
 */
package com.lc.ibps.org.party.persistence.entity;

import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * 用户
 */
public class PartyUserPo {

	private String account;
	// 是否超级用户，Y/N
	private String isSuper = "N";

	public static PartyUserPo fromJsonString(String json) {
		return JacksonUtil.getDTO(json, PartyUserPo.class);
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getIsSuper() {
		return isSuper;
	}

	public void setIsSuper(String isSuper) {
		this.isSuper = isSuper;
	}
}
