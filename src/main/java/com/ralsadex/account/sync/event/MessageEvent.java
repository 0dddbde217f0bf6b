/*
 * Pairs an integer code with a text message; BaseTask posts these to the notification center.
 */
package com.ralsadex.account.sync.event;

public class MessageEvent{

	   public int code;
	   public String message;
	   
	   public MessageEvent(int code, String message) {
		   this.code = code;
		   this.message = message;
	   }
}
