/*
 * Starts ExampleApplication with authorization.enable=false and checks the context echoed by
 * /api/context: the default user is admin and the client id is web. HostTest's get helper takes
 * the path and a token, where null sends no token.
 */
package tests;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import javax.servlet.Filter;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;

import stubs.ExampleApplication;

/**
 * authorization.enable=false: a request without a token passes as the default user.
 */
@SpringBootTest(classes = ExampleApplication.class, properties = "authorization.enable=false")
class DisabledAuthorizationTest extends HostTest {

	@Autowired
	private Filter accessTokenGeneratorFilter;

	@Test
	void defaultUser() throws Exception {
		get("/api/context", null).andExpect(status().isOk()).andExpect(jsonPath("$.user.account").value("admin"))
				.andExpect(jsonPath("$.clientId").value("web"));
		// Also hands the accessTokenGeneratorFilter bean and a bare GET /api/context request to
		// HostTest's assertApiFailurePasses.
		assertApiFailurePasses(accessTokenGeneratorFilter, new MockHttpServletRequest("GET", "/api/context"));
	}
}
