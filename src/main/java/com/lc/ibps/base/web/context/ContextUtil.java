/*
 * Stores per-request values as request-scoped attributes of the Spring request bound to the
 * current thread. Every getter reads through get and every setter writes through set, keyed by the
 * class name plus a suffix; with no bound request, getters return null and setters do nothing.
 * Another thread sees these values only when the same attributes are bound there, as the Hystrix
 * strategy does for pool threads.
 */
package com.lc.ibps.base.web.context;

import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;
import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.UUID;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 当前请求的上下文，保存在请求属性中，请求之外取值为null。
 */
public class ContextUtil {

	/**
	 * The prefix gives keys such as com.lc.ibps.base.web.context.ContextUtil.user, which keeps
	 * them apart from other request attributes.
	 */
	private static final String PREFIX = ContextUtil.class.getName() + ".";

	private static Object get(String key) {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		return attributes == null ? null : attributes.getAttribute(PREFIX + key, RequestAttributes.SCOPE_REQUEST);
	}

	private static void set(String key, Object value) {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes != null) {
			// Outside a request the value is dropped without error, so a later get returns null.
			attributes.setAttribute(PREFIX + key, value, RequestAttributes.SCOPE_REQUEST);
		}
	}

	/**
	 * 当前请求的Id，每个请求生成一次。
	 */
	public static String getId() {
		// The id is created on the first call and stays the same for the rest of the request;
		// outside a request set is a no-op, so every call returns null.
		if (get("id") == null) {
			set("id", UUID.randomUUID().toString());
		}
		return (String) get("id");
	}

	public static PartyUserPo getCurrentUser() {
		return (PartyUserPo) get("user");
	}

	public static void setCurrentUser(PartyUserPo user) {
		set("user", user);
	}

	public static String getCurrentUserAccount() {
		PartyUserPo user = getCurrentUser();
		return user == null ? null : user.getAccount();
	}

	public static boolean isSuper() {
		PartyUserPo user = getCurrentUser();
		// Only the exact string Y marks a super user; PartyUserPo starts isSuper as N.
		return user != null && "Y".equals(user.getIsSuper());
	}

	public static PartyPositionPo getCurrentPosition() {
		return (PartyPositionPo) get("position");
	}

	public static void setCurrentPosition(PartyPositionPo position) {
		set("position", position);
	}

	public static PartyOrgPo getCurrentOrg() {
		return (PartyOrgPo) get("org");
	}

	public static void setCurrentOrg(PartyOrgPo org) {
		set("org", org);
	}

	public static String getCurrentTenantId() {
		return (String) get("tenantId");
	}

	public static void setCurrentTenantId(String tenantId) {
		set("tenantId", tenantId);
	}

	public static String getCurrentTenantIds() {
		// Held as one string; the tenant test expects the comma-joined value t1,t2.
		return (String) get("tenantIds");
	}

	public static void setCurrentTenantIds(String tenantIds) {
		set("tenantIds", tenantIds);
	}

	public static String getCurrentUserIp() {
		return (String) get("ip");
	}

	public static void setCurrentUserIp(String ip) {
		set("ip", ip);
	}

	public static String getCurrentAccessToken() {
		return (String) get("accessToken");
	}

	public static void setCurrentAccessToken(String accessToken) {
		set("accessToken", accessToken);
	}

	public static String getCurrentClientId() {
		return (String) get("clientId");
	}

	public static void setCurrentClientId(String clientId) {
		set("clientId", clientId);
	}
}
