/*
 * Pins how AuthorizationConfig matches its ignore lists: * and {id} stand for a path part such as
 * 42 or 7, and URLs ignored for authentication are also ignored for permission checks, but not the
 * reverse.
 */
package com.lc.ibps.cloud.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * 忽略地址的匹配规则
 */
class AuthorizationConfigTest {

	@Test
	void ignoreRules() {
		AuthorizationConfig config = new AuthorizationConfig();
		config.getIgnoreUrls().add("/oauth/token");
		config.getIgnoreUrls().add("/files/*/download");
		config.getIgnoreUrls().add("/users/{id}/avatar");
		config.getIgnorePermissionUrls().add("/api/public");

		assertTrue(config.isIgnoreUrl("/oauth/token"));
		assertTrue(config.isIgnoreUrl("/files/42/download"));
		assertFalse(config.isIgnoreUrl("/files/42/upload"));
		// The pattern must cover the whole path, so an extra trailing segment does not match.
		assertFalse(config.isIgnoreUrl("/files/42/download/all"));
		assertTrue(config.isIgnoreUrl("/users/7/avatar"));
		assertFalse(config.isIgnoreUrl("/api/public"));

		assertTrue(config.isIgnorePermissionUrl("/api/public"));
		// Matched through the general ignore list, not the permission list.
		assertTrue(config.isIgnorePermissionUrl("/files/7/download"));
		assertFalse(config.isIgnorePermissionUrl("/api/context"));
	}
}
