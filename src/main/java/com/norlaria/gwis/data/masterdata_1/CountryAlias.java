/*
 * One alias name for a country, with a language field and an ISO code field that match the two
 * fields of the alias list request.
 */
package com.norlaria.gwis.data.masterdata_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;

import java.io.Serializable;

public class CountryAlias implements Serializable {
	private static final long	serialVersionUID	= -1L;
	@Element
	@Order(0)
	public String               countryAlias;
	@Element
	@Order(1)
	public String               language;
	@Element
	@Order(2)
	public String               isoCode;
}
