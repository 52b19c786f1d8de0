/*
 * Carries the caller's portal, country, language and user context plus consumer, message,
 * transaction and caller ids as eight string elements, written in the sequence set by the @Order
 * values.
 */
package com.norlaria.gwis.data.base_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;

import java.io.Serializable;

public class CallingContext implements Serializable {
	private static final long	serialVersionUID	= -1L;
	@Element
	@Order(0)
	public String				virtualPortalContext;
	@Element
	@Order(1)
	public String				countryContext;
	@Element
	@Order(2)
	public String				languageContext;
	@Element
	@Order(3)
	public String				userContext;
	@Element
	@Order(4)
	public String				consumerId;
	@Element
	@Order(5)
	public String				messageId;
	@Element
	@Order(6)
	public String				transactionId;
	@Element
	@Order(7)
	public String				callerId;
}
