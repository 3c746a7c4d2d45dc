package tests;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.jayway.jsonpath.JsonPath;

import javax.servlet.Filter;
import javax.servlet.ServletException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Requests to a host of the filters, through MockMvc.
 */
@AutoConfigureMockMvc
abstract class HostTest {

	@Autowired
	protected MockMvc mvc;

	/**
	 * A token from POST /oauth/token: password_credentials of client web, or client_credentials
	 * when no username is given.
	 */
	protected String token(String clientId, String secret, String username, String password) throws Exception {
		// Without a username the client_credentials grant is used, and no user fields are sent.
		MockHttpServletRequestBuilder request = post("/oauth/token").param("client_id", clientId).param("client_secret", secret)
				.param("grant_type", username == null ? "client_credentials" : "password_credentials");
		if (username != null) {
			request.param("username", username).param("password", password);
		}
		// Reads data.access_token from the APIResult body of the token endpoint.
		return JsonPath.read(mvc.perform(request).andReturn().getResponse().getContentAsString(), "$.data.access_token");
	}

	/**
	 * Users of client web have the password <account>-pass, for example alice / alice-pass.
	 */
	protected String token(String username) throws Exception {
		return token("web", "web-secret", username, username + "-pass");
	}

	/**
	 * GET with the token (if any) and header name, value pairs.
	 */
	protected ResultActions get(String uri, String token, String... headers) throws Exception {
		MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get(uri);
		if (token != null) {
			request.header("X-Authorization-access_token", token);
		}
		// headers holds name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return mvc.perform(request);
	}

	/**
	 * Runs the filter alone on a request it lets pass, with a chain that fails as an API would:
	 * the failure must leave the filter unchanged.
	 */
	protected void assertApiFailurePasses(Filter filter, MockHttpServletRequest request) {
		// Binds the same request the filter receives, so lookups through RequestContextHolder see
		// it; finally unbinds it even when the assertion fails.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		try {
			ServletException failure = new ServletException("API failed");
			// assertSame requires that the filter rethrows the very exception from the chain,
			// neither wrapped nor replaced.
			assertSame(failure, assertThrows(ServletException.class, () -> filter.doFilter(request, new MockHttpServletResponse(), (req, res) -> {
				throw failure;
			})));
		} finally {
			RequestContextHolder.resetRequestAttributes();
		}
	}
}
