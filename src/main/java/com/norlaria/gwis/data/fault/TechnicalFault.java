/*
 * Fault payload bound to a root element in the contact_1 namespace, named for the
 * getContactsByCriteria fault, with error code, message and category in that order.
 */
package com.norlaria.gwis.data.fault;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;
import com.leansoft.nano.annotation.RootElement;

import java.io.Serializable;

@RootElement(name = "getContactsByCriteriaFault1_technicalFault", namespace = "http://gwis.norlaria.com/service/masterdata/contact_1")
public class TechnicalFault implements Serializable{
	private static final long serialVersionUID = -1L;

	@Element @Order(0) public String errorCode;
	@Element @Order(1) public String errorMessage;
	@Element @Order(2) public String errorCategory;
}
