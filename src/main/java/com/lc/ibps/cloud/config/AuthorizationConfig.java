/*
 * Holds the settings bound from the authorization prefix: switches for the token-generation,
 * token-validation and permission filters, default credentials and client, how token requests are
 * sent, and lists of URLs that skip checks. Nested Service subclasses describe the gateway, token
 * and context services. The getHttp*Url methods join a service's serviceUrl with its endpoint
 * path. isIgnoreUrl and isIgnorePermissionUrl share one matcher that compares paths segment by
 * segment, where "{name}" and "*" segments accept any single segment.
 */
package com.lc.ibps.cloud.config;

import cn.hutool.core.text.StrSpliter;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringValidator;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

/**
 * 授权配置
 */
@Component
@ConfigurationProperties(prefix = "authorization")
public class AuthorizationConfig {
	
	/**
	 * Created from getClass(), so a subclass logs under its own class name; in this class it is
	 * used only for the debug lines written when a URL matches.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Accepted values for requestType, which defaults to the Feign one.
	 */
	public static final String REQUEST_TYPE_HTTPCLIENT = "httpclient";
	public static final String REQUEST_TYPE_FEIGNCLIENT = "feignclient";
	
	/**
	 * Master switch, on by default like the three per-filter switches below; this class only
	 * stores it.
	 */
	private boolean enable = true;
	// token生成环节过滤器开关
	private boolean generatorFilterEnable = true;
	// token校验环节过滤器开关
	private boolean validatorFilterEnable = true;
	// 权限检查过滤器开关
	private boolean permissionFilterEnable = true;

	// 默认用户名
	private String defaultUsername = "admin";
	
	// 默认密码
	private String defaultPassword = "1";
	
	// 默认客户端
	private String defaultClient;
	
	// 默认客户端密钥
	private String defaultSecret;
	
	// request-type类型
	private String requestType = REQUEST_TYPE_FEIGNCLIENT;
	
	// http请求方式
	private String requestMethod = HttpMethod.GET.name();
	
	/**
	 * 无需校验的地址
	 */
	private final List<String> ignoreUrls = new ArrayList<>();
	
	/**
	 * 无需校验权限的地址
	 */
	private final List<String> ignorePermissionUrls = new ArrayList<>();
	
	/**
	 * 客户端IP白名单，为空时不校验
	 */
	private final List<String> whiteIps = new ArrayList<>();

	/**
	 * Bound like the lists above, through its getter only, so it must stay a mutable, non-null
	 * list; nothing in this class reads it.
	 */
	private final List<String> contextUrls = new ArrayList<>();

	/**
	 * Gateway, context and token stay null until their property sections are bound, which is why
	 * the URL getters below check them first.
	 */
	private Gateway gateway;

	private Context context;

	private Token token;

	
	public void setGateway(Gateway gateway) {
		this.gateway = gateway;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setToken(Token token) {
		this.token = token;
	}

	public Gateway getGateway() {
		return gateway;
	}

	public Context getContext() {
		return context;
	}

	public Token getToken() {
		return token;
	}
	
	/**
	 * Joins the token service's base address and generation path with no separator added, e.g.
	 * serviceUrl "base" and url "/token" give "base/token"; without a token section it returns an
	 * empty string.
	 */
	public String getHttpAccessTokenUrl() {
		if(BeanUtils.isNotEmpty(getToken())){
			return getToken().getServiceUrl() + getToken().getUrl();
		}
		return "";
	}
	
	/**
	 * Same joining as above, but with the verification path.
	 */
	public String getHttpAccessTokenVerifyUrl() {
		if(BeanUtils.isNotEmpty(getToken())){
			return getToken().getServiceUrl() + getToken().getVerifyUrl();
		}
		return "";
	}
	
	
	/**
	 * Same joining for the context service, returning an empty string when no context section is
	 * bound.
	 */
	public String getHttpContextUrl() {
		if(BeanUtils.isNotEmpty(getContext())){
			return getContext().getServiceUrl() + getContext().getUrl();
		}
		return "";
	}
	
	/**
	 * Checks ignoreUrls only, not ignorePermissionUrls.
	 */
	public boolean isIgnoreUrl(String url) {
		return isIgnore(ignoreUrls, url);
	}
	
	/**
	 * A URL exempt from all checks is also exempt from the permission check, so ignoreUrls is
	 * tested first and then ignorePermissionUrls.
	 */
	public boolean isIgnorePermissionUrl(String url) {
		return isIgnore(ignoreUrls, url) || isIgnore(ignorePermissionUrls, url);
	}
	
	private boolean isIgnore(List<String> ignoreUrls, String url){
		if(ignoreUrls.contains(url)){
			logger.debug("ignore url: {} match {}.", url, url);
			return true;
		}
		
		// The URL is split once, outside the loop, while each pattern is split again on every
		// call.
		String[] urlArray = StrSpliter.splitPathToArray(url);
		for (String ignoreUrl : ignoreUrls) {
			String[] ignoreUrlArray = StrSpliter.splitPathToArray(ignoreUrl);
			// Patterns with a different segment count can never match, so they are skipped before
			// any comparison.
			if(urlArray.length != ignoreUrlArray.length){
				continue;
			}
			
			String urlEle = null;
			String ignoreUrlEle = null;
			// A segment counts as a wildcard when it is a path variable such as "{id}", or a literal
			// "*".
			String pattern = "^\\{.*\\}$";
			// Starts true so that a pattern and a URL that both have zero segments match; the
			// first differing literal segment sets it false and ends the comparison.
			boolean isMatch = true;
			for (int i = 0, len = urlArray.length; i < len; i ++){
				urlEle = urlArray[i];
				ignoreUrlEle = ignoreUrlArray[i];
				// A wildcard segment accepts whatever the URL has in that position, so the loop
				// moves on without comparing.
				if(StringValidator.valid(pattern, ignoreUrlEle) || "*".equals(ignoreUrlEle)){
					isMatch = true;
					continue;
				}
				if(ignoreUrlEle.equals(urlEle)){
					isMatch = true;
				} else {
					isMatch = false;
					break;
				}
			}
			
			// Returns on the first pattern that matches and logs which pattern it was.
			if(isMatch){
				logger.debug("ignore url: {} match {}.", url, ignoreUrl);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the live list, so anything a caller adds to it changes what isIgnore sees.
	 */
	public List<String> getIgnoreUrls() {
		return ignoreUrls;
	}
	
	public List<String> getContextUrls() {
		return contextUrls;
	}
	
	public List<String> getIgnorePermissionUrls() {
		return ignorePermissionUrls;
	}
	
	public List<String> getWhiteIps() {
		return whiteIps;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isGeneratorFilterEnable() {
		return generatorFilterEnable;
	}

	public void setGeneratorFilterEnable(boolean generatorFilterEnable) {
		this.generatorFilterEnable = generatorFilterEnable;
	}

	public boolean isValidatorFilterEnable() {
		return validatorFilterEnable;
	}

	public void setValidatorFilterEnable(boolean validatorFilterEnable) {
		this.validatorFilterEnable = validatorFilterEnable;
	}

	public boolean isPermissionFilterEnable() {
		return permissionFilterEnable;
	}

	public void setPermissionFilterEnable(boolean permissionFilterEnable) {
		this.permissionFilterEnable = permissionFilterEnable;
	}

	public String getDefaultUsername() {
		return defaultUsername;
	}

	public void setDefaultUsername(String defaultUsername) {
		this.defaultUsername = defaultUsername;
	}

	public String getDefaultPassword() {
		return defaultPassword;
	}

	public void setDefaultPassword(String defaultPassword) {
		this.defaultPassword = defaultPassword;
	}

	public String getDefaultClient() {
		return defaultClient;
	}

	public void setDefaultClient(String defaultClient) {
		this.defaultClient = defaultClient;
	}

	public String getDefaultSecret() {
		return defaultSecret;
	}

	public void setDefaultSecret(String defaultSecret) {
		this.defaultSecret = defaultSecret;
	}


	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}


	/**
	 * Fields shared by the external services. Only serviceUrl is used by the URL getters above;
	 * serviceId and profix are stored but not read in this class.
	 */
	public static class Service {
		// 服务名称
		protected String serviceId;
		// 如果没有服务名称，则填写服务地址。
		protected String serviceUrl;
		// 服务前缀匹配
		protected String profix;

		public String getServiceId() {
			return serviceId;
		}

		public void setServiceId(String serviceId) {
			this.serviceId = serviceId;
		}

		public String getServiceUrl() {
			return serviceUrl;
		}

		public void setServiceUrl(String serviceUrl) {
			this.serviceUrl = serviceUrl;
		}

		public String getProfix() {
			return profix;
		}

		public void setProfix(String profix) {
			this.profix = profix;
		}
	}
	
	/**
	 * Adds nothing to Service.
	 */
	public static class Gateway extends Service {

	}
	
	/**
	 * url and verifyUrl are appended to serviceUrl by getHttpAccessTokenUrl and
	 * getHttpAccessTokenVerifyUrl.
	 */
	public static class Token extends Service {
		// 生成token地址接口
		private String url;
		// 校验token地址接口
		private String verifyUrl;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getVerifyUrl() {
			return verifyUrl;
		}

		public void setVerifyUrl(String verifyUrl) {
			this.verifyUrl = verifyUrl;
		}

	}
	
	/**
	 * url is appended to serviceUrl by getHttpContextUrl.
	 */
	public static class Context extends Service {
		// 当前上下文获取地址接口
		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

	}
}
