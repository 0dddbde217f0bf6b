package com.ralsadex.base.request;

import java.util.Map;

/**
 * Sent as multipart/form-data when getPostEntities returns a map.
 */
public interface PostRequest extends RequestCallback {
	Map<String, byte[]> getPostEntities();
}
