/*
 * Base request shape: a calling context followed by a list of organizational context entries,
 * extended by the contact search and country alias requests.
 */
package com.norlaria.gwis.data.base_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;

import java.io.Serializable;
import java.util.List;

public class DefaultReq implements Serializable{
	private static final long		serialVersionUID	= -1L;
	@Element
	@Order(0)
	public CallingContext			callingContext;
	@Element
	@Order(1)
	public List<OrganizationalContext>	organizationalContext;
}
