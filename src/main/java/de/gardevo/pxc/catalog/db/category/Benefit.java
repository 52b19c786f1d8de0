/*
 * Maps one benefit text row in the benefits table to the ProductResource it belongs to. The
 * foreign flags make OrmLite insert an unsaved resource when the benefit is created and load the
 * resource's fields when a benefit is read.
 */
package de.gardevo.pxc.catalog.db.category;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "benefits")
public class Benefit extends BaseDaoEnabled<Benefit, Integer>
{
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String data;

    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public ProductResource productResource;

    public Benefit()
    {
        // for ORMLite
    }

    public Benefit(String data)
    {
        this.data = data;
    }

    public String getData()
    {
        return data;
    }
}
