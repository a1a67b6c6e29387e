/*
 * Wraps a requery data store with the country operations the app needs. These are a store-free
 * check of an abbreviation against a list, existence and lookup by abbreviation, bulk and single
 * insert, update, name-ordered listing, deleting all rows, and a row count. Every store call goes
 * through the one store passed to the constructor.
 */
package th.co.jalnevia.vpn4game.model;

import io.requery.Persistable;
import io.requery.sql.EntityDataStore;

import java.util.List;
import java.util.Set;

public class CountryUtils {

    private EntityDataStore<Persistable> mDataStore;

    public CountryUtils(EntityDataStore<Persistable> dataStore) {
        mDataStore = dataStore;
    }

    /**
     * Returns true only when abbr is non-null and matches none of the given abbreviations,
     * ignoring case. For example, {"TH","JP"} with "th" gives false, with "SG" gives true, and a
     * null abbr gives false.
     */
    public boolean isCountryValid(String[] abbreviations, String abbr) {
        if (abbr != null) {
            for (String abbreviation : abbreviations) {
                if (abbreviation.equalsIgnoreCase(abbr)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isCountryExists(String abbr) {
        // Counts rows whose abbr is exactly equal; get().value() runs the count query.
        int count = mDataStore.count(Country.class)
                .where(CountryEntity.ABBR.eq(abbr))
                .get().value();
        return count > 0;
    }

    public void insertMany(Set<Country> countryList) {
        mDataStore.insert(countryList);
    }

    public CountryEntity getByAbbr(String abbr) {
        return mDataStore
                .select(CountryEntity.class)
                .where(CountryEntity.ABBR.eq(abbr))
                .get()
                .firstOrNull();
    }

    public void insert(Country country) {
        mDataStore.insert(country);
    }

    public void update(Country country) {
        mDataStore.update(country);
    }

    public List<Country> getAll() {
        return mDataStore
                .select(Country.class)
                .orderBy(CountryEntity.NAME.asc())
                .get()
                .toList();
    }

    public void clear() {
        // Calling value() runs the delete, which removes every country row.
        mDataStore.delete(Country.class).get().value();
    }

    public int count() {
        return mDataStore.count(Country.class).get().value();
    }

}
