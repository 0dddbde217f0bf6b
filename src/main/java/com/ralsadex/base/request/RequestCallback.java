package com.ralsadex.base.request;

/**
 * A request whose JSON reply is parsed by parseResponse.
 */
public interface RequestCallback extends Request, ResponseParser {
}
