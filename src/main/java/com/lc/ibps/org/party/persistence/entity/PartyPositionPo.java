/*
 * Position bean with an id and a name, built from JSON by fromJsonString; unknown properties are
 * ignored and malformed JSON raises IllegalArgumentException.
 */
package com.lc.ibps.org.party.persistence.entity;

import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * 岗位
 */
public class PartyPositionPo {

	private String id;
	private String name;

	public static PartyPositionPo fromJsonString(String json) {
		return JacksonUtil.getDTO(json, PartyPositionPo.class);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
