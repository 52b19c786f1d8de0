/*
 * One type/value pair; DefaultReq carries a list of these, so a request can hold several.
 */
package com.norlaria.gwis.data.base_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;

import java.io.Serializable;

public class OrganizationalContext  implements Serializable {
	private static final long	serialVersionUID	= -1L;
	@Element
	@Order(0)
	public String				type;
	@Element
	@Order(1)
	public String				value;
}
