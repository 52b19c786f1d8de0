/*
 * Request for country aliases that carries a language and an ISO code on top of the inherited
 * calling and organizational context.
 */
package com.norlaria.gwis.data.masterdata_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;
import com.norlaria.gwis.data.base_1.DefaultReq;

import java.io.Serializable;

public class ContactGetCountryAliasListReq  extends DefaultReq implements Serializable {
	private static final long	serialVersionUID	= -1L;
	@Element
	@Order(0)
	public String language;
	@Element
	@Order(1)
	public String isoCode;
}
