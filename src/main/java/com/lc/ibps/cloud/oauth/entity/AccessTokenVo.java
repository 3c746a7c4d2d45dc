/*
 * Immutable holder of the parameters of a token request passed to ITokenService.accessToken; every
 * value is fixed by the constructor and any of them may be null.
 */
package com.lc.ibps.cloud.oauth.entity;

/**
 * 获取Token的请求参数
 */
public class AccessTokenVo {

	private final String grantType;
	private final String clientId;
	private final String clientSecret;
	private final String username;
	private final String password;
	private final String refreshToken;
	private final String authorizeCode;
	private final String redirectUri;

	/**
	 * Eight string arguments of the same type, so swapped arguments still compile; callers must
	 * keep the order grant type, client id, secret, username, password, refresh token, code,
	 * redirect URI.
	 */
	public AccessTokenVo(String grantType, String clientId, String clientSecret, String username, String password,
			String refreshToken, String authorizeCode, String redirectUri) {
		this.grantType = grantType;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.username = username;
		this.password = password;
		this.refreshToken = refreshToken;
		this.authorizeCode = authorizeCode;
		this.redirectUri = redirectUri;
	}

	public String getGrantType() {
		return grantType;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
