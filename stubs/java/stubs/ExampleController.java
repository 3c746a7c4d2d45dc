package stubs;

import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.service.TokenVerify;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The example host's endpoints: GET /api/context (and /api/{any}/context) answers the current
 * context; POST /oauth/token is the stand-in OAuth server's token endpoint, through TokenVerify.
 */
@RestController
public class ExampleController {

	@Autowired
	private TokenVerify tokenVerify;

	@GetMapping({ "/api/context", "/api/*/context" })
	public Map<String, Object> context() {
		Map<String, Object> context = new LinkedHashMap<>();
		context.put("ip", ContextUtil.getCurrentUserIp());
		context.put("clientId", ContextUtil.getCurrentClientId());
		context.put("user", ContextUtil.getCurrentUser());
		context.put("position", ContextUtil.getCurrentPosition());
		context.put("org", ContextUtil.getCurrentOrg());
		context.put("tenantId", ContextUtil.getCurrentTenantId());
		context.put("tenantIds", ContextUtil.getCurrentTenantIds());
		return context;
	}

	@PostMapping("/oauth/token")
	public APIResult<TokenEntity> token(@RequestParam("grant_type") String grantType, @RequestParam("client_id") String clientId,
			@RequestParam("client_secret") String clientSecret, @RequestParam(required = false) String username,
			@RequestParam(required = false) String password) {
		return tokenVerify.accessToken(grantType, clientId, clientSecret, username, password, null, null, null);
	}
}
