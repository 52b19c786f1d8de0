/*
 * A typed identifier pair used in Contact's communication list, with type first and id second.
 */
package com.norlaria.gwis.data.masterdata_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;

import java.io.Serializable;

public class ContactCommunication implements Serializable {
	private static final long	serialVersionUID	= -1L;
	@Element
	@Order(0)
	public String				type;
	@Element
	@Order(1)
	public String				id;
}
