/*
 * Fixed status codes and English texts that API results carry in their state field; SUCCESS is 200
 * and every failure code is in the 4000 range.
 */
package com.lc.ibps.api.base.constants;

/**
 * 接口返回状态
 */
public enum StateEnum {

	SUCCESS(200, "Success"),
	ILLEGAL_REQUEST(4000, "Illegal request"),
	ILLEGAL_TOKEN(4001, "Illegal access token"),
	ILLEGAL_PERMISSION(4003, "No permission"),
	ILLEGAL_PERMISSION_LIMIT(4029, "Permission call limit exceeded");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
