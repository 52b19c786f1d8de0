/*
 * String values that contact and person type fields are compared against. BaseAdapter implements
 * this interface, so its code can use these names without qualification.
 */
package de.gardevo.pxc.catalog.activities.extended_contacts;

interface Constants {

    interface PersonType {
        String DC_CUSTOMER_SERVICE_CENTER = "DC_CUSTOMER_SERVICE_CENTER";
        String IC_CUSTOMER_SERVICE_CENTER = "IC_CUSTOMER_SERVICE_CENTER";
        String IC_SALES_AGENT = "IC_SALES_AGENT";
        String IC_REGION_SALES_MANAGER = "IC_REGION_SALES_MANAGER";
        String DC_REGION_SALES_MANAGER = "DC_REGION_SALES_MANAGER";
        String DC_SALES_AGENT = "DC_SALES_AGENT";
        String SALES_AGENT = "SALES_AGENT";
    }

    interface ContactType {
        String CONTACT_TYPE_PERSON = "PERSON";
        String CONTACT_TYPE_DISTRIBUTOR = "WHOLESALER";
    }

}
