/*
 * Base response holding a Status, extended by the masterdata_1 response classes that add their own
 * elements.
 */
package com.norlaria.gwis.data.base_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;

import java.io.Serializable;

public class DefaultRes implements Serializable{
	private static final long		serialVersionUID	= -1L;
	@Element
	@Order(0)
	public Status					status;
}
