package com.ralsadex.account.sync.event;

/**
 * Parent class of events.
 */
public class BaseEvent {
}
