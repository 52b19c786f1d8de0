/*
 * Holds one localized privacy text, read from a resource element's lang attribute and summary
 * element and stored in the privacy table under an id the database assigns.
 */
package de.gardevo.pxc.catalog.db.info.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "privacy")
@Root(name = "resource", strict = false)
public class Privacy extends BaseDaoEnabled<Privacy, Integer> {

    @Attribute(name = "lang")
    @DatabaseField
    private String lang;

    /**
     * Required here, unlike in Imprint, so a resource without a summary fails to parse.
     */
    @Element(name = "summary")
    @DatabaseField
    private String summary;

    @DatabaseField(generatedId = true)
    private Integer id;

    public Privacy() {
        /* Nothing to do here just ORMLite */
    }

    public String getSummary() {
        return summary;
    }
}
