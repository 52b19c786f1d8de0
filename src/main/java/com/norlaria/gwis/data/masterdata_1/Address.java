/*
 * Postal address of a contact, with four name lines, two street and two city lines, zip and post
 * box data, country, state, phone and fax; Contact embeds one.
 */
package com.norlaria.gwis.data.masterdata_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;

import java.io.Serializable;

public class Address implements Serializable {
	private static final long	serialVersionUID	= -1L;
	@Element
	@Order(0)
	public String	addressType;
	@Element
	@Order(1)
	public String	addressId;
	@Element
	@Order(2)
	public String	name1;
	@Element
	@Order(3)
	public String	name2;
	@Element
	@Order(4)
	public String	name3;
	@Element
	@Order(5)
	public String	name4;
	@Element
	@Order(6)
	public String	street1;
	@Element
	@Order(7)
	public String	street2;
	@Element
	@Order(8)
	public String	zipCode;
	@Element
	@Order(9)
	public String	postBox;
	@Element
	@Order(10)
	public String	zipCodePostBox;
	@Element
	@Order(11)
	public String	city1;
	@Element
	@Order(12)
	public String	city2;
	@Element
	@Order(13)
	public String	country;
	@Element
	@Order(14)
	public String	phoneNumber;
	@Element
	@Order(15)
	public String	faxNumber;
	/**
	 * The element is called default, which is a Java keyword, so the field carries an underscore
	 * and the element name is set explicitly.
	 */
	@Element(name = "default")
	@Order(16)
	public Boolean	_default;
	@Element
	@Order(17)
	public String	state;
}
