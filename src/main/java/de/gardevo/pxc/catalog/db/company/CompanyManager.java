/*
 * Saves parsed companies and reads them back by language through a DAO that is fetched once from
 * the shared database helper in the constructor. Each entry's category path is checked before it
 * is saved. A lookup falls back to English rows when the requested language has none.
 */
package de.gardevo.pxc.catalog.db.company;

import com.j256.ormlite.dao.Dao;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class CompanyManager {
    private static final String VALIDATE_WORD = "company";

    private Dao<Company, Integer> mDao;

    public CompanyManager() {
        try {
            mDao = DatabaseHelperFactory.getHelper().getCompanyDao();
        } catch (SQLException e) {
            // should never happen
            throw new RuntimeException(e);
        }
    }

    public void addCompanies(List<Company> companies) {
        for (Company company : companies) {
            // Entries that fail the path check are skipped silently, and a failed save does not
            // stop the loop.
            if (validateCompany(company)) {
                addCompany(company);
            }
        }
    }

    public boolean addCompany(Company company) {
        try {
            mDao.createOrUpdate(company);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    public List<Company> getCompanies(String language) {

        try {
            List<Company> companies = mDao.queryForEq("lang", language);
            if (companies == null || companies.isEmpty()) {
                companies = mDao.queryForEq("lang", Locale.ENGLISH);
            }
            return companies;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Accepts a path whose last segment comes at most one step after the first company segment, or
     * at most one step after index 0 when there is no such segment. For example,
     * /es/es/company/x/y splits into six segments, with start 3 and end 5, so the difference is 2
     * and the path is rejected.
     */
    private boolean validateCompany(Company company) {
        String path = company.getCategoryPath();
        String[] segments = path.split("/");

        int startIndex = 0;
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].equals(VALIDATE_WORD)) {
                startIndex = i;
                break;
            }
        }

        int endIndex = segments.length - 1;
        return (endIndex - startIndex) <= 1;   // valid! Example of company path /es/es/company/{{uuid}}
    }

}
