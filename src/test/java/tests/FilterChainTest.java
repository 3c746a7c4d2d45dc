/*
 * Sends requests through the example host's full filter chain with HostTest's get helper and
 * checks the JSON each step produces: token validation, permission and call-limit checks,
 * anonymous access, invocation logging, the Feign interceptor and the Hystrix strategy. Trailing
 * arguments to get are header name and value pairs, and StubOauthServer supplies the recorded
 * invocation logs.
 */
package tests;

import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.web.context.ContextUtil;
import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandProperties;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.Filter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import stubs.ExampleApplication;
import stubs.StubOauthServer;

/**
 * The full chain of OauthFilterInitialConfigure on the example host.
 */
@SpringBootTest(classes = ExampleApplication.class)
class FilterChainTest extends HostTest {

	@Autowired
	private StubOauthServer server;
	@Autowired
	private RequestInterceptor feignInterceptor;
	@Autowired
	private Filter accessTokenValidatorFilter;

	@AfterEach
	void leaveRequest() {
		// The Feign and Hystrix tests bind a mock request to the test thread; resetting it after
		// each test keeps ContextUtil values out of the next test.
		RequestContextHolder.resetRequestAttributes();
	}

	/**
	 * No token gives 401 with ILLEGAL_TOKEN, 4001, and the X-Authorization-anonymous header does
	 * not get around that for /api/context. A user token fills user, org, position, client id and
	 * IP, while the client token of report carries a client id but no user.
	 */
	@Test
	void tokenValidation() throws Exception {
		get("/api/context", null).andExpect(status().isUnauthorized())
				.andExpect(jsonPath("$.state").value(StateEnum.ILLEGAL_TOKEN.getCode()));
		get("/api/context", null, "X-Authorization-anonymous", "/api/context").andExpect(status().isUnauthorized());
		get("/api/context", "unknown").andExpect(jsonPath("$.cause").value("Unknown access token"));
		get("/api/context", token("alice")).andExpect(status().isOk()).andExpect(jsonPath("$.user.account").value("alice"))
				.andExpect(jsonPath("$.org.name").value("Sales")).andExpect(jsonPath("$.position.name").value("Team lead"))
				.andExpect(jsonPath("$.clientId").value("web")).andExpect(jsonPath("$.ip").value("127.0.0.1"))
				.andExpect(jsonPath("$.tenantIds").value(nullValue()));
		get("/api/context", token("report", "report-secret", null, null)).andExpect(status().isOk())
				.andExpect(jsonPath("$.clientId").value("report")).andExpect(jsonPath("$.user").value(nullValue()));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/context");
		request.addHeader("X-Authorization-access_token", token("alice"));
		// The same valid-token case is also handed directly to the validator filter bean.
		assertApiFailurePasses(accessTokenValidatorFilter, request);
	}

	/**
	 * bob lacks the grant for /api/context and gets ILLEGAL_PERMISSION, 4003, unless the call is
	 * marked inner; admin passes, and alice's third call to /api/limited/context exceeds the
	 * stub's limit of two and gets ILLEGAL_PERMISSION_LIMIT, 4029.
	 */
	@Test
	void permissionCheck() throws Exception {
		String alice = token("alice");
		String bob = token("bob");
		get("/api/context", bob).andExpect(status().isUnauthorized())
				.andExpect(jsonPath("$.state").value(StateEnum.ILLEGAL_PERMISSION.getCode()));
		get("/api/context", bob, "X-Authorization-anonymous", "/api/context").andExpect(status().isUnauthorized());
		get("/api/context", bob, "X-Authorization-inner", "Y").andExpect(status().isOk());
		get("/api/context", token("admin")).andExpect(status().isOk());
		get("/api/limited/context", alice).andExpect(status().isOk());
		get("/api/limited/context", alice).andExpect(status().isOk());
		get("/api/limited/context", alice).andExpect(status().isUnauthorized())
				.andExpect(jsonPath("$.state").value(StateEnum.ILLEGAL_PERMISSION_LIMIT.getCode()));
	}

	/**
	 * Three untokened calls to /api/public/context succeed with no user; the fourth is refused
	 * with ILLEGAL_PERMISSION_LIMIT and the JSON reports variables.limit as 3.
	 */
	@Test
	void anonymousApi() throws Exception {
		for (int i = 0; i < 3; i++) {
			get("/api/public/context", null).andExpect(status().isOk()).andExpect(jsonPath("$.user").value(nullValue()));
		}
		get("/api/public/context", null).andExpect(status().isUnauthorized())
				.andExpect(jsonPath("$.state").value(StateEnum.ILLEGAL_PERMISSION_LIMIT.getCode()))
				.andExpect(jsonPath("$.variables.limit").value(3));
	}

	@Test
	void invocationLog() throws Exception {
		get("/api/context", null, "X-Forwarded-For", "192.0.2.7");
		get("/api/context", token("alice"), "X-Forwarded-For", "192.0.2.7");
		List<String> logged = new ArrayList<>();
		for (int i = 0; i < 250 && logged.size() < 2; i++) {
			Thread.sleep(20);
			// Filtering on the X-Forwarded-For address keeps records from other tests out of the
			// list, since the server bean is shared by the context.
			logged = server.getInvokeLogs().stream().filter(po -> "192.0.2.7".equals(po.getIp()))
					.map(po -> po.getAccount() + ":" + po.getStatus()).collect(Collectors.toList());
		}
		assertEquals(List.of("illegal:N", "alice:Y"), logged);
	}

	/**
	 * With no token in the bound request nothing is added; after ContextUtil stores t-1, the same
	 * template gets the token header and X-Authorization-inner=Y, each with exactly one value.
	 */
	@Test
	void feignInterceptor() {
		// ContextUtil keeps values only while request attributes are bound, so a mock request is
		// bound first.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
		RequestTemplate template = new RequestTemplate();
		feignInterceptor.apply(template);
		assertTrue(template.headers().isEmpty());
		ContextUtil.setCurrentAccessToken("t-1");
		feignInterceptor.apply(template);
		assertEquals(List.of("t-1"), new ArrayList<>(template.headers().get("X-Authorization-access_token")));
		assertEquals(List.of("Y"), new ArrayList<>(template.headers().get("X-Authorization-inner")));
	}

	/**
	 * The command runs on a Hystrix pool thread whose name starts with hystrix-, yet it still sees
	 * token t-2 set on the test thread, which shows the strategy carried the request attributes
	 * over.
	 */
	@Test
	void hystrixStrategy() {
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
		ContextUtil.setCurrentAccessToken("t-2");
		// A 10 s timeout instead of Hystrix's default of 1 s keeps a slow first pool start from
		// failing the test.
		String seen = new HystrixCommand<String>(HystrixCommand.Setter.withGroupKey(HystrixCommandGroupKey.Factory.asKey("context"))
				.andCommandPropertiesDefaults(HystrixCommandProperties.Setter().withExecutionTimeoutInMilliseconds(10000))) {
			@Override
			protected String run() {
				return Thread.currentThread().getName() + " " + ContextUtil.getCurrentAccessToken();
			}
		}.execute();
		// The second argument prints the actual value when the match fails.
		assertTrue(seen.matches("hystrix-.* t-2"), seen);
	}
}
