package com.ralsadex.account.activity.storage;

import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.SpaceInfo;

/**
 * Posted under "getspaceinfo"; spaceInfo and verified are set only on success.
 */
public class SpaceEvent extends ResponseData {
	public SpaceInfo spaceInfo;
	public boolean verified;
}
