/*
 * Mutable bean describing one API call for the invocation log; it has no logic, every field starts
 * null, and the code that records the call fills it and hands it to the log service.
 */
package com.lc.ibps.auth.persistence.entity;

import java.util.Date;

/**
 * 接口调用日志
 */
public class AuthApiInvokePo {

	private String uri;
	private String clientKey;
	/**
	 * For a refused untokened request the logged account is the placeholder illegal with status N,
	 * as the invocation log test expects.
	 */
	private String account;
	private Date createTime;
	private String ip;
	// 是否通过，Y/N
	private String status;
	private String cause;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getClientKey() {
		return clientKey;
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}
}
