package com.ralsadex.base.request;

import java.io.File;
import java.util.Map;

/**
 * Sent as multipart/form-data: params as text parts, entities and files as binary parts.
 */
public interface MultipartRequest extends EntityRequest {
	Map<String, byte[]> getPostEntities();

	Map<String, File> getPostFiles();
}
