package tests;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.lc.ibps.api.base.constants.StateEnum;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

import stubs.ExampleApplication;

/**
 * The example host behind a gateway, with a white list, tenant mode and no permission check.
 */
@SpringBootTest(classes = ExampleApplication.class, properties = { "authorization.gateway.profix=/security",
		"authorization.white-ips=127.0.0.1", "tenant.enable=true", "authorization.permission-filter-enable=false" })
class HostSettingsTest extends HostTest {

	// Without the header, or with another prefix such as /other, alice is refused with
	// ILLEGAL_REQUEST, 4000; the exact prefix or the inner marker passes.
	@Test
	void gatewayCheck() throws Exception {
		String alice = token("alice");
		get("/api/context", alice).andExpect(status().isUnauthorized())
				.andExpect(jsonPath("$.state").value(StateEnum.ILLEGAL_REQUEST.getCode()));
		get("/api/context", alice, "X-Forwarded-Prefix", "/other").andExpect(status().isUnauthorized());
		get("/api/context", alice, "X-Forwarded-Prefix", "/security").andExpect(status().isOk());
		get("/api/context", alice, "X-Authorization-inner", "Y").andExpect(status().isOk());
	}

	@Test
	void whiteIpCheck() throws Exception {
		get("/api/context", token("alice"), "X-Forwarded-Prefix", "/security", "X-Forwarded-For", "192.0.2.9")
				.andExpect(status().isUnauthorized()).andExpect(jsonPath("$.state").value(StateEnum.ILLEGAL_REQUEST.getCode()));
	}

	// With tenant.enable=true, alice's context carries tenant t1 and the id list as the single
	// string t1,t2.
	@Test
	void tenantContext() throws Exception {
		get("/api/context", token("alice"), "X-Forwarded-Prefix", "/security").andExpect(jsonPath("$.tenantId").value("t1"))
				.andExpect(jsonPath("$.tenantIds").value("t1,t2"));
	}

	// bob, refused for /api/context in FilterChainTest, passes here because the permission filter
	// is switched off.
	@Test
	void permissionSwitchOff() throws Exception {
		get("/api/context", token("bob"), "X-Forwarded-Prefix", "/security").andExpect(status().isOk())
				.andExpect(jsonPath("$.user.account").value("bob"));
	}
}
