/*
 * A single cancel call used to abandon a pending token request.
 */
package com.ralsadex.account.sdk;

public interface Cancellable {
	
	void cancel() ;

}
