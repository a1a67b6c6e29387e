package th.co.jalnevia.vpn4game.core;

import android.app.Application;

import io.requery.Persistable;
import io.requery.android.sqlite.DatabaseSource;
import io.requery.sql.EntityDataStore;

import th.co.jalnevia.vpn4game.model.Models;

/**
 * Application named in the manifest; it owns the one entity store that every screen and task
 * reaches through getData().
 */
public class VPNApplication extends Application {
    /**
     * Raising this makes the database helper take its upgrade path on databases already on the
     * device.
     */
    private static final int DATABASE_VERSION = 1;

    private EntityDataStore<Persistable> mDataStore;

    /**
     * Built on first use, so the database is opened only once per process.
     */
    public EntityDataStore<Persistable> getData() {
        if (mDataStore == null) {
            DatabaseSource source = new DatabaseSource(this, Models.DEFAULT, DATABASE_VERSION);
            mDataStore = new EntityDataStore<>(source.getConfiguration());
        }
        return mDataStore;
    }
}
