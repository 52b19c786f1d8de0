/*
 * Paging result for a contact search: rows in this response, total rows and whether more rows
 * remain.
 */
package com.norlaria.gwis.data.base_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;

import java.io.Serializable;

// CHECKSTYLE:OFF Data class
public class PagingResponse implements Serializable{
	private static final long	serialVersionUID	= -1L;
	@Element
	@Order(0)
	public Integer				responseRowCount;
	@Element
	@Order(1)
	public Integer				rowCountTotal;
	/**
	 * Boxed Boolean, so it is null when nobody fills it in.
	 */
	@Element
	@Order(2)
	public Boolean				hasMoreRows;
}
// CHECKSTYLE:ON Data class
