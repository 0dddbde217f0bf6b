/*
 * Event posted when a SaleRequest ends, carrying its retcode and version.
 */
package com.ralsadex.account.activity.sale.homestat;

import com.ralsadex.base.request.ResponseData;

public class SaleEvent  extends ResponseData {
	public String status;
	public String version;
}
