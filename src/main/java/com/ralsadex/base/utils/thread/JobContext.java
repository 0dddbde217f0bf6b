package com.ralsadex.base.utils.thread;

/**
 * Context handed to a running {@code Job}.
 */
public interface JobContext {
}
