/*
 * Lets code add or replace request headers on top of a wrapped servlet request; an added header
 * wins over the original in every header lookup.
 */
package com.lc.ibps.base.web.request.wrapper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 可添加请求头的请求包装类
 */
public class HeaderRequestWrapper extends HttpServletRequestWrapper {

	/**
	 * Case-insensitive keys, so a header added as X-Foo is also found by getHeader("x-foo"), as
	 * HTTP header names require.
	 */
	private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public HeaderRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	@Override
	public String getHeader(String name) {
		return headers.containsKey(name) ? headers.get(name) : super.getHeader(name);
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		// An added header hides every original value of that name and yields only the one added
		// value.
		return headers.containsKey(name) ? Collections.enumeration(Collections.singletonList(headers.get(name))) : super.getHeaders(name);
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		// Added names come first; the set compares names exactly, so an original name that differs
		// from an added one only in case is listed twice.
		Set<String> names = new LinkedHashSet<>(headers.keySet());
		names.addAll(Collections.list(super.getHeaderNames()));
		return Collections.enumeration(names);
	}
}
