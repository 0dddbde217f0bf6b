package com.ralsadex.base.request;

import java.util.Map;

public class ResultEvent extends ResponseData {
	public Map<String, Object> data;
	public Map<String, Object> extras;
}
