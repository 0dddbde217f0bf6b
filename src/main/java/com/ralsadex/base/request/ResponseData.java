package com.ralsadex.base.request;

/**
 * Base of every request result. errorCode: 0 success, -5 cancelled, -4 parse or IO failure, -6 no
 * network, any other value an error code of the request.
 */
public class ResponseData {
	public int errorCode;
}
