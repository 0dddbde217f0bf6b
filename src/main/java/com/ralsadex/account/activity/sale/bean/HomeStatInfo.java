/*
 * Serializable value holder for a place record: address parts, a latitude/longitude pair and
 * service contact fields, with a hash code derived from every field.
 */
package com.ralsadex.account.activity.sale.bean;

import java.io.Serializable;

public class HomeStatInfo implements Serializable{

	private static final long serialVersionUID = 6365109792653201137L;
	
	public String address;
	public String city;
	public String district;
	public double lat;
	public double lng;
	public String province;
	public String serviceAddr;
	public String servicePhone;
	public String title;
	
	/**
	 * Folds each field in as result = 31 * result + fieldHash, starting from 1. A null string adds
	 * 0, and each double is hashed by XORing the high and low 32 bits of its bit pattern, so 0.0
	 * and -0.0 hash differently.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;  
	    int result = 1;  
	    result = prime * result  
	            + ((address == null) ? 0 : address.hashCode());  
	    result = prime * result + ((city == null) ? 0 : city.hashCode());  
	    result = prime * result + ((district == null) ? 0 : district.hashCode());  
	    long temp;  
	    temp = Double.doubleToLongBits(lat);  
	    result = prime * result + (int) (temp ^ (temp >>> 32));  
	    temp = Double.doubleToLongBits(lng);  
	    result = prime * result + (int) (temp ^ (temp >>> 32));  
	    result = prime * result + ((province == null) ? 0 : province.hashCode());  
	    result = prime * result  
	            + ((serviceAddr == null) ? 0 : serviceAddr.hashCode());  
	    result = prime * result  
	            + ((servicePhone == null) ? 0 : servicePhone.hashCode());  
	    result = prime * result + ((title == null) ? 0 : title.hashCode());  
	    return result;  
	}

	

}
