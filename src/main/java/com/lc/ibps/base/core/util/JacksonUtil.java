/*
 * JSON conversion through one shared Jackson mapper, turning checked parse and write errors into
 * unchecked ones.
 */
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON工具类
 */
public class JacksonUtil {

	/**
	 * Unknown JSON properties are ignored, so a payload with extra fields still maps onto the Po
	 * classes through getDTO.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String toJsonString(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			// The original Jackson error stays attached as the cause, so callers need no try block
			// but can still inspect it.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static <T> T getDTO(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
