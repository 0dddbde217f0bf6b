/*
 * Empty JobContext, kept as the pool's shared DEFAULT_CONTEXT instance.
 */
package com.ralsadex.base.utils.thread;

class DefaultJobContext implements JobContext {

}
