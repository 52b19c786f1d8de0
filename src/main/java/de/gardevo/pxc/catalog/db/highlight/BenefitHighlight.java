/*
 * Holds a single benefit text stored in highlight_benefits, linked to its owning highlight through
 * a foreign key column.
 */
package de.gardevo.pxc.catalog.db.highlight;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "highlight_benefits")
public class BenefitHighlight extends BaseDaoEnabled<BenefitHighlight, Integer> {

	
	@DatabaseField(generatedId=true)
    private Integer id;
    
    /**
     * Saving a benefit also inserts a highlight that has no id yet, and reading a benefit loads
     * the highlight's fields along with it.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public Highlight highlight;
    
    @DatabaseField
    private String data;

    public BenefitHighlight () {}
    
    public BenefitHighlight (String data) {
        this.data = data;
    }
    

    public String getData() {
        return data;
    }
    
}
