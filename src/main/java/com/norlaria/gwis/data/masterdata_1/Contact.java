/*
 * One contact returned by a criteria search: type, key, gender, title and names, one embedded
 * Address, a list of communication entries, then company, job, link, image and classification
 * strings.
 */
package com.norlaria.gwis.data.masterdata_1;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;

import java.io.Serializable;
import java.util.List;

public class Contact implements Serializable {
	private static final long		serialVersionUID	= -1L;
	@Element
	@Order(0)
	public String					contactType;
	@Element
	@Order(1)
	public String					contactKey;
	@Element
	@Order(2)
	public String					contactGender;
	@Element
	@Order(3)
	public String					contactTitle;
	@Element
	@Order(4)
	public String					contactLastName;
	@Element
	@Order(5)
	public String					contactFirstName;
	@Element
	@Order(6)
	public Address					contactAddress;
	/**
	 * Holds any number of ContactCommunication type/id pairs, unlike the single address above.
	 */
	@Element
	@Order(7)
	public List<ContactCommunication>contactCommunication;
	@Element
	@Order(8)
	public String					companyName;
	@Element
	@Order(9)
	public String					jobDescription;
	@Element
	@Order(10)
	public String					jobTitle;
	@Element
	@Order(11)
	public String					presentationLink;
	@Element
	@Order(12)
	public String					websiteLink;
	@Element
	@Order(13)
	public String					managementBoardMembers;
	@Element
	@Order(14)
	public String					imageUrl;
	@Element
	@Order(15)
	public String					salutation;
	@Element
	@Order(16)
	public String					taxNumbers;
	@Element
	@Order(17)
	public String					unitName;
	@Element
	@Order(18)
	public String					unitType;
	@Element
	@Order(19)
	public String					personType;
	/**
	 * contactId comes last in element order, well after contactKey at position 1; a new field
	 * needs an order number above 20 to leave the existing positions unchanged.
	 */
	@Element
	@Order(20)
	public String					contactId;
}
