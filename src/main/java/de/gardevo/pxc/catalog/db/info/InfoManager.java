/*
 * Keeps the localized imprint and privacy texts, each in its own table reached through a DAO taken
 * from the shared database helper in the constructor. The bulk add methods save entries one by one
 * and ignore failures. Each getter looks up the locale's language, falls back to English rows, and
 * returns the first match.
 */
package de.gardevo.pxc.catalog.db.info;

import com.j256.ormlite.dao.Dao;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;
import de.gardevo.pxc.catalog.db.info.domain.Imprint;
import de.gardevo.pxc.catalog.db.info.domain.Privacy;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class InfoManager {

    public static final Locale LOCALE_EN = Locale.ENGLISH;
    public static final Locale LOCALE_DE = Locale.GERMAN;

    private Dao<Imprint, Integer> mImprintDao;
    private Dao<Privacy, Integer> mPrivacyDao;

    public InfoManager() {
        try {
            mImprintDao = DatabaseHelperFactory.getHelper().getImprintDao();
            mPrivacyDao = DatabaseHelperFactory.getHelper().getPrivacyDao();
        } catch (SQLException e) {
            // should never happen
            throw new RuntimeException(e);
        }

    }

    public void addAllImprints(List<Imprint> imprints) {

        for (Imprint imprint : imprints) {
            addImprint(imprint);
        }
    }

    public boolean addImprint(Imprint imprint) {
        try {
            mImprintDao.createOrUpdate(imprint);
            return true;
        } catch (SQLException e) {
            return false;
        }

    }

    public Imprint getImprint(Locale locale) {
        try {
            // Only the language part of the locale is matched, so Locale.GERMANY and Locale.GERMAN
            // find the same rows.
            List<Imprint> imprint = mImprintDao.queryForEq("lang", locale.getLanguage());
            if (imprint == null || imprint.isEmpty()) {
                imprint = mImprintDao.queryForEq("lang", LOCALE_EN);
            }

            // Returns null only when neither the requested language nor English has an imprint;
            // when one language has several rows, the first one returned wins.
            return imprint.isEmpty() ? null : imprint.get(0);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    public void addAllPrivacy(List<Privacy> privacyList) {
        for (Privacy privacy : privacyList) {
            addPrivacy(privacy);
        }
    }

    public boolean addPrivacy(Privacy privacy) {
        try {
            mPrivacyDao.createOrUpdate(privacy);
            return true;
        } catch (SQLException e) {
            return false;
        }

    }

    public Privacy getPrivacy(Locale locale) {
        try {
            List<Privacy> privacyList = mPrivacyDao.queryForEq("lang", locale.getLanguage());
            if (privacyList == null || privacyList.isEmpty()) {
                privacyList = mPrivacyDao.queryForEq("lang", LOCALE_EN);
            }
            // Works like getImprint: Locale("fr") with no French rows returns the first English
            // privacy entry, or null if there is no English entry either.
            return privacyList.isEmpty() ? null : privacyList.get(0);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

}
