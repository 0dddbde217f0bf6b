package com.ralsadex.account.activity.picc.brokenscreen;

import com.ralsadex.base.request.ResponseData;

/**
 * Result of PiccInitRequest, posted under "initPiccIfDisplay": hasItems tells whether the
 * broken-screen insurance is offered for this phone model.
 */
public class PiccInitResult extends ResponseData {

    public boolean hasItems;

}
