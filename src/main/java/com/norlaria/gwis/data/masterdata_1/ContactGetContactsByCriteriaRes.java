/*
 * Search result: the inherited Status, then the matching contacts and the paging data that reports
 * how many rows came back and whether more remain.
 */
package com.norlaria.gwis.data.masterdata_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;
import com.norlaria.gwis.data.base_1.DefaultRes;
import com.norlaria.gwis.data.base_1.PagingResponse;

import java.io.Serializable;
import java.util.List;

public class ContactGetContactsByCriteriaRes extends DefaultRes implements Serializable {
	private static final long	serialVersionUID	= -1L;
	@Element
	@Order(0)
	public List<Contact>		contacts;
	@Element
	@Order(1)
	public PagingResponse		pagingResponse;
}
