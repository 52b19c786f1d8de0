/*
 * Outcome of a call, given as return code and message, with message and transaction id fields
 * matching those in CallingContext.
 */
package com.norlaria.gwis.data.base_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;

import java.io.Serializable;

public class Status implements Serializable{
	private static final long	serialVersionUID	= -1L;
	@Element
	@Order(0)
	public String returnCode;
	@Element
	@Order(1)
	public String returnMessage;
	@Element
	@Order(2)
	public String messageId;
	@Element
	@Order(3)
	public String transactionId;
}
