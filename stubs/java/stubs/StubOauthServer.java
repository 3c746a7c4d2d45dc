package stubs;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.auth.persistence.entity.AuthApiInvokePo;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.AccessTokenVo;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.cloud.oauth.server.service.ITokenService;
import com.lc.ibps.cloud.oauth.server.service.IUserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the OAuth server and the platform grant service that a host hands in, kept in memory.
 * Clients, users, grants, anonymous URIs and call limits come from the "stub.*" properties; tokens
 * are random.
 */
@Component
@ConfigurationProperties(prefix = "stub")
public class StubOauthServer implements ITokenService, IUserService, com.lc.ibps.platform.api.IAuthApiGrantService,
		com.lc.ibps.common.api.IAuthApiGrantService {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	// client id -> secret
	private final Map<String, String> clients = new HashMap<>();
	// account -> password, super, org-id, org-name, position-id, position-name, tenant-id, tenant-ids
	private final Map<String, Map<String, String>> users = new HashMap<>();
	// uri -> granted accounts and client ids
	private final Map<String, List<String>> grants = new HashMap<>();
	private final List<String> anonymous = new ArrayList<>();
	// uri -> calls allowed
	private final Map<String, Integer> limits = new HashMap<>();
	private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
	// token -> grant type, client id, account (client id for a client token)
	private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
	private final List<AuthApiInvokePo> invokeLogs = new CopyOnWriteArrayList<>();

	@Override
	public APIResult<TokenEntity> accessToken(AccessTokenVo vo) {
		APIResult<TokenEntity> result = new APIResult<>();
		boolean secretMatches = vo.getClientSecret() != null && vo.getClientSecret().equals(clients.get(vo.getClientId()));
		Map<String, String> user = users.get(vo.getUsername());
		boolean clientGrant = "client_credentials".equals(vo.getGrantType());
		if (secretMatches && (clientGrant || "password_credentials".equals(vo.getGrantType()) && user != null
				&& vo.getPassword() != null && vo.getPassword().equals(user.get("password")))) {
			TokenEntity token = new TokenEntity();
			token.setAccess_token(UUID.randomUUID().toString());
			tokens.put(token.getAccess_token(), new String[] { vo.getGrantType(), vo.getClientId(), clientGrant ? vo.getClientId() : vo.getUsername() });
			result.setData(token);
		} else {
			result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
			result.setCause("Bad credentials or grant type");
		}
		return result;
	}

	@Override
	public APIResult<String> verify(String accessToken) {
		APIResult<String> result = new APIResult<>();
		String[] token = tokens.get(accessToken);
		if (token == null) {
			result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			result.setCause("Unknown access token");
			return result;
		}
		result.setData(token[2]);
		result.addVariable("grant.type", token[0]);
		result.addVariable("clientId", token[1]);
		return result;
	}

	@Override
	public APIResult<Map<String, Object>> context(String accessToken, String username) {
		APIResult<Map<String, Object>> result = new APIResult<>();
		String[] token = tokens.get(accessToken);
		Map<String, String> user = users.get(username);
		if (token == null || user == null || !username.equals(token[2])) {
			result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			result.setCause("No context for " + username);
			return result;
		}
		Map<String, Object> data = new HashMap<>();
		data.put("user", party("account", username, "isSuper", user.getOrDefault("super", "N")));
		data.put("org", party("id", user.get("org-id"), "name", user.get("org-name")));
		data.put("position", party("id", user.get("position-id"), "name", user.get("position-name")));
		data.put("tenantId", user.get("tenant-id"));
		data.put("tenantIds", user.get("tenant-ids"));
		result.setData(data);
		return result;
	}

	private Map<String, String> party(String key1, String value1, String key2, String value2) {
		Map<String, String> party = new HashMap<>();
		party.put(key1, value1);
		party.put(key2, value2);
		return party;
	}

	@Override
	public APIResult<Boolean> hasAnonymousApiGrant(String uri) {
		return grant(uri, anonymous.contains(uri), true);
	}

	@Override
	public APIResult<Boolean> hasApiGrant(String uri, String clientId, String account) {
		List<String> granted = grants.getOrDefault(uri, Collections.emptyList());
		return grant(uri, granted.contains(account) || granted.contains(clientId), false);
	}

	/**
	 * Counts a granted call; once the URI's limit is used up the result carries the variable
	 * "limit" and data dataWhenLimited.
	 */
	private APIResult<Boolean> grant(String uri, boolean granted, boolean dataWhenLimited) {
		APIResult<Boolean> result = new APIResult<>();
		result.setData(granted);
		Integer limit = limits.get(uri);
		if (granted && limit != null && calls.computeIfAbsent(uri, k -> new AtomicInteger()).incrementAndGet() > limit) {
			result.setData(dataWhenLimited);
			result.setCause("Call limit of " + uri + " used up");
			result.addVariable("limit", limit);
		}
		return result;
	}

	@Override
	public void logApiInvoke(AuthApiInvokePo po) {
		invokeLogs.add(po);
		logger.info("api invoke {}", JacksonUtil.toJsonString(po));
	}

	public List<AuthApiInvokePo> getInvokeLogs() {
		return invokeLogs;
	}

	public Map<String, String> getClients() {
		return clients;
	}

	public Map<String, Map<String, String>> getUsers() {
		return users;
	}

	public Map<String, List<String>> getGrants() {
		return grants;
	}

	public List<String> getAnonymous() {
		return anonymous;
	}

	public Map<String, Integer> getLimits() {
		return limits;
	}
}
