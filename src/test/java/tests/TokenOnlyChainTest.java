package tests;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.oauth.client.config.AccessTokenFilterInitialConfigure;
import com.lc.ibps.cloud.oauth.client.config.OauthFilterInitialConfigure;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;

import stubs.ExampleController;
import stubs.StubOauthServer;

/**
 * A host that chooses the token-only chain of AccessTokenFilterInitialConfigure.
 */
@SpringBootTest(classes = TokenOnlyChainTest.TokenOnlyHost.class, properties = { "authorization.gateway.profix=/security",
		"authorization.white-ips=127.0.0.1" })
class TokenOnlyChainTest extends HostTest {

	// An empty subclass, so this chain enters the context only through the @Import of
	// TokenOnlyHost, since the scan does not reach this package.
	@Configuration
	static class TokenOnlyFilters extends AccessTokenFilterInitialConfigure {
	}

	@SpringBootConfiguration
	@EnableAutoConfiguration
	@ComponentScan(basePackages = "com.lc.ibps", excludeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = OauthFilterInitialConfigure.class))
	@Import({ TokenOnlyFilters.class, StubOauthServer.class, ExampleController.class })
	static class TokenOnlyHost {
	}

	@Test
	void noPermissionCheck() throws Exception {
		// The stub issues this token only if its properties hold client web with secret web-secret
		// and user bob with password bob-pass. With the token, requests still fail without the
		// /security prefix or when forwarded from 192.0.2.9. Without it they fail as an illegal
		// token, and otherwise they return bob's context.
		String bob = token("bob");
		get("/api/context", bob).andExpect(jsonPath("$.state").value(StateEnum.ILLEGAL_REQUEST.getCode()));
		get("/api/context", bob, "X-Forwarded-Prefix", "/security", "X-Forwarded-For", "192.0.2.9")
				.andExpect(jsonPath("$.state").value(StateEnum.ILLEGAL_REQUEST.getCode()));
		get("/api/context", null, "X-Forwarded-Prefix", "/security").andExpect(jsonPath("$.state").value(StateEnum.ILLEGAL_TOKEN.getCode()));
		get("/api/context", bob, "X-Forwarded-Prefix", "/security").andExpect(status().isOk())
				.andExpect(jsonPath("$.user.account").value("bob"));
	}
}
