package com.ralsadex.base.request;

import org.apache.http.HttpEntity;

/**
 * A request that reads the raw reply body itself.
 */
public interface EntityRequest extends Request {
	int parse(HttpEntity entity);
}
