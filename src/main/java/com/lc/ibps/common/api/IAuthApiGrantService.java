/*
 * Host-supplied sink that stores one API invocation log record per call.
 */
package com.lc.ibps.common.api;

import com.lc.ibps.auth.persistence.entity.AuthApiInvokePo;

/**
 * 接口调用日志服务，由宿主应用提供实现。
 */
public interface IAuthApiGrantService {

	void logApiInvoke(AuthApiInvokePo po);
}
