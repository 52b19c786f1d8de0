/*
 * Root element getContactsByCriteriaResponse in the same contact_1 namespace, wrapping one
 * ContactGetContactsByCriteriaRes; TechnicalFault also uses this namespace, with a name tied to
 * this operation.
 */
package com.norlaria.gwis.service.masterdata.contact_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;
import com.leansoft.nano.annotation.RootElement;
import com.norlaria.gwis.data.masterdata_1.ContactGetContactsByCriteriaRes;

import java.io.Serializable;

@RootElement(name = "getContactsByCriteriaResponse", namespace = "http://gwis.norlaria.com/service/masterdata/contact_1")
public class GetContactsByCriteriaResponse implements Serializable {
	private static final long serialVersionUID = -1L;

	@Element @Order(0) public ContactGetContactsByCriteriaRes response;

}
