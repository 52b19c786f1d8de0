/*
 * Saves contacts and looks one up by locale through a DAO fetched from the shared database helper
 * in the constructor.
 */
package de.gardevo.pxc.catalog.db.contact;

import com.j256.ormlite.dao.Dao;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;

import java.sql.SQLException;
import java.util.Locale;

public class ContactManager {
	
	private Dao<Contact, Integer> mDao;
	
	public ContactManager () {
		try {
			mDao = DatabaseHelperFactory.getHelper().getContactDao();
		} catch (SQLException e) {
			//should never happen
			throw new RuntimeException(e);
		}
	}
	
	public boolean addContact (Contact contact) {
		try {
			mDao.createOrUpdate(contact);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
	
	/**
	 * Both the language code and the country code must match; the first matching row is returned,
	 * or null when no row matches.
	 */
	public Contact getContact (Locale locale) {
		try {
			return mDao.queryBuilder().where()
					.eq("languageCode", locale.getLanguage())
					.and()
					.eq("countryCode", locale.getCountry())
					.queryForFirst();
			
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
