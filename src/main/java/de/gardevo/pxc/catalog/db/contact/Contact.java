/*
 * ORMLite entity whose fields map to the columns of the contacts table. Extending BaseDaoEnabled
 * lets an instance create, update or refresh itself once a DAO is attached. The locale fields have
 * setters only: they are written for new rows and read back only through queries on their columns.
 */
package de.gardevo.pxc.catalog.db.contact;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The head office contact for one locale. ContactManager looks rows up by the languageCode and
 * countryCode columns. The address holds its rows each followed by ";".
 */
@DatabaseTable(tableName = "contacts")
public class Contact extends BaseDaoEnabled<Contact, Integer> {

    /**
     * Assigned by the database on insert; it is null until the row has been created.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * The column names are given explicitly and match the field names, so queries can name these
     * columns as plain strings.
     */
    @DatabaseField(columnName = "languageCode")
    private String languageCode;

    @DatabaseField(columnName = "countryCode")
    private String countryCode;

    /**
     * Fields without columnName use ORMLite's default column name, which is the field name itself.
     */
    @DatabaseField
    private String email;

    @DatabaseField
    private String phone;

    @DatabaseField
    private String fax;

    @DatabaseField
    private String company;

    /**
     * Stored as one string with ";" after each row, so two rows read, for example, "Street 1;12345
     * City;".
     */
    @DatabaseField
    private String address;

    @DatabaseField
    private String visitSiteUrl;

    @DatabaseField
    private String visitSiteHeading;

    public Contact() {
        /* Nothing to do here just ORMLite needs the empty constructor */
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVisitSiteUrl() {
        return visitSiteUrl;
    }

    public void setVisitSiteUrl(String visitSiteUrl) {
        this.visitSiteUrl = visitSiteUrl;
    }

    public String getVisitSiteHeading() {
        return visitSiteHeading;
    }

    public void setVisitSiteHeading(String visitSiteHeading) {
        this.visitSiteHeading = visitSiteHeading;
    }
}
