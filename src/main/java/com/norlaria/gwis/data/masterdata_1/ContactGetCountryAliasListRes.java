/*
 * Response holding the inherited Status followed by a list of CountryAlias entries, each with an
 * alias, a language and an ISO code.
 */
package com.norlaria.gwis.data.masterdata_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;
import com.norlaria.gwis.data.base_1.DefaultRes;

import java.io.Serializable;
import java.util.List;

public class ContactGetCountryAliasListRes extends DefaultRes implements Serializable {
	private static final long	serialVersionUID	= -1L;
	@Element
	@Order(0)
	public List<CountryAlias>		countryAlias;
}
