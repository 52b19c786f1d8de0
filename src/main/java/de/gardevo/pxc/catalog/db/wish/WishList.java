package de.gardevo.pxc.catalog.db.wish;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.utils.Constants;

import java.util.Date;

/**
 * A named wish list. Two instances are equal when they stand for the same row, so a list loaded
 * through a product's foreign key equals the same list loaded from the wishlist table.
 */
@DatabaseTable(tableName = Constants.Wish.TABLE_NAME)
public class WishList extends BaseDaoEnabled<WishList, Integer> {

    @DatabaseField(generatedId = true, columnName = Constants.Wish.COLUMN_NAME_ID)
    private Integer id;

    @DatabaseField(columnName = Constants.Wish.COLUMN_NAME_NAME)
    private String name;

    @DatabaseField(columnName = Constants.Wish.COLUMN_NAME_DATE_CREATED, dataType = DataType.DATE)
    private Date dateCreated;

    @DatabaseField(columnName = Constants.Wish.COLUMN_NAME_COMMENT)
    private String comment;

    /**
     * The WishListProduct rows whose wishList column points at this row. It is lazy, so every
     * iteration reads the current rows.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<WishListProduct> products;

    public WishList() {
        /* Nothing to do here just ORMLite needs the empty constructor */
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public ForeignCollection<WishListProduct> getProducts() {
        return products;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WishList other = (WishList) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
