package tests;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

import stubs.ExampleApplication;

/**
 * authorization.enable=false: a request without a token passes as the default user.
 */
@SpringBootTest(classes = ExampleApplication.class, properties = "authorization.enable=false")
class DisabledAuthorizationTest extends HostTest {

	@Test
	void defaultUser() throws Exception {
		get("/api/context", null).andExpect(status().isOk()).andExpect(jsonPath("$.user.account").value("admin"))
				.andExpect(jsonPath("$.clientId").value("web"));
	}
}
