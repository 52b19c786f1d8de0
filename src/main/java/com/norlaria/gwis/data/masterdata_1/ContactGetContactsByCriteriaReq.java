/*
 * Search criteria for contacts: free search string, type, zip code, city, radius, wholesaler name
 * and paging, sent along with the calling and organizational context inherited from DefaultReq.
 */
package com.norlaria.gwis.data.masterdata_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;
import com.norlaria.gwis.data.base_1.DefaultReq;
import com.norlaria.gwis.data.base_1.PagingRequest;

import java.io.Serializable;

public class ContactGetContactsByCriteriaReq extends DefaultReq implements Serializable {
	private static final long	serialVersionUID	= -1L;
	@Element
	@Order(0)
	public String				customerSearchString;
	@Element
	@Order(1)
	public String				contactType;
	@Element
	@Order(2)
	public String				zipCode;
	@Element
	@Order(3)
	public String 				city;
	/**
	 * Double rather than double, so it stays null when no radius is given.
	 */
	@Element
	@Order(4)
	public Double				radius;
	@Element
	@Order(5)
	public String 				wholesalerName;
	@Element
	@Order(6)
	public PagingRequest		pagingRequest;
}
