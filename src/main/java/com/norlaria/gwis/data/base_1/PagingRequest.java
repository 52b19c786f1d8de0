/*
 * Paging and sort settings for a contact search: start row, row count, sort field and sort
 * direction.
 */
package com.norlaria.gwis.data.base_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;

import java.io.Serializable;

// CHECKSTYLE:OFF Data class
public class PagingRequest implements Serializable{
	private static final long	serialVersionUID	= -1L;
	/**
	 * Integer rather than int, so an unset value stays null instead of becoming zero.
	 */
	@Element
	@Order(0)
	public Integer				startRow;
	@Element
	@Order(1)
	public Integer				requestRowCount;
	@Element
	@Order(2)
	public String				sortField;
	@Element
	@Order(3)
	public String				sortDirection;
}
// CHECKSTYLE:ON Data class
