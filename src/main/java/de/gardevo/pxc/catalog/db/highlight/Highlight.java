/*
 * Holds one highlight row (an image, a language, a headline, a summary and a benefits headline
 * under a pcck value) together with a lazily loaded collection of its benefits. Rows are built
 * with the full constructor and saved by the highlights manager, which also queries them by the id
 * column named here.
 */
package de.gardevo.pxc.catalog.db.highlight;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "highlights")
public class Highlight extends BaseDaoEnabled<Highlight, Integer> {

	/**
	 * Shared with the manager's id query, so the column name is spelled in one place.
	 */
	static final String COLUMN_NAME_ID = "id";


	@DatabaseField(generatedId = true, columnName = COLUMN_NAME_ID)
	private Integer id;
	
	@DatabaseField
	private String pcck;

	@DatabaseField
	private String urlImage;

	@DatabaseField
	private String lang;

	@DatabaseField
	private String headline;
	
	@DatabaseField
	private String summary;
	
	@DatabaseField
	private String benefitsHeadline;
	
	/**
	 * ORMLite fills this from the highlight_benefits rows whose foreign key points at this
	 * highlight; because eager is false, those rows are fetched from the database while the
	 * collection is iterated.
	 */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<BenefitHighlight> benefits;
	
	public Highlight () { 
		//Nothing to do here just for ORMlite
	}
	
	/**
	 * The id is left for the database to assign.
	 */
	public Highlight (String pcck, String urlImage, String language, String headline, String summary, String benefitsHeadline) {
	    this.pcck = pcck;
	    this.urlImage = urlImage;
	    this.lang = language;
	    this.headline = headline;
	    this.summary = summary;
	    this.benefitsHeadline = benefitsHeadline;
	}

    public void setPcck(String pcck) {
        this.pcck = pcck;
    }
    
    public String getPcck() {
		return pcck;
	}

	public String getUrlImage() {
		return urlImage;
	}

	public String getLang() {
		return lang;
	}

	public String getHeadline() {
		return headline;
	}

	public String getSummary() {
		return summary;
	}

	public Integer getId() {
		return id;
	}

	public String getBenefitsHeadline() {
		return benefitsHeadline;
	}

	public ForeignCollection<BenefitHighlight> getBenefits() {
		return benefits;
	}
}
