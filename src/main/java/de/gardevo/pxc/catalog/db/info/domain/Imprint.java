/*
 * Holds one localized imprint text, which Simple XML parses from a resource element and ORMLite
 * stores in the imprints table.
 */
package de.gardevo.pxc.catalog.db.info.domain;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "imprints")
@Root(name = "resource", strict = false)
public class Imprint extends BaseDaoEnabled<Imprint, Integer> {

    @Attribute(name = "lang")
    @DatabaseField
    private String lang;

    /**
     * This element is required in the XML, so a resource without a headline fails to parse, unlike
     * the optional summary.
     */
    @Element(name = "headline")
    @DatabaseField
    private String headline;

    @Element(name = "summary", required = false)
    @DatabaseField
    private String summary;

    /**
     * Stored as a date column, but it has no XML binding, so parsing does not set it.
     */
    @DatabaseField(dataType = DataType.DATE)
    private Date date;

    @DatabaseField(generatedId = true)
    private Integer id;

    public Imprint() {
        /* Nothing to do here just ORMLite needs the empty constructor */
    }

    public String getHeadline() {
        return headline;
    }

    public String getSummary() {
        return summary;
    }

}
