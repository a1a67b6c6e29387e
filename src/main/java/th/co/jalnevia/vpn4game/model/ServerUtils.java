/*
 * Thin query helper for server rows over a requery EntityDataStore: insert, update, count, and
 * lookups by IP or country.
 */
package th.co.jalnevia.vpn4game.model;

import android.content.Context;

import io.requery.Persistable;
import io.requery.sql.EntityDataStore;

import java.util.List;

/**
 * Utility class for accessing Server details
 */
public class ServerUtils {

    EntityDataStore<Persistable> mDataStore;

    public ServerUtils(Context context, EntityDataStore<Persistable> data) {
        mDataStore = data;
    }

    public void insert(Server server) {
        mDataStore.insert(server);
    }

    public void update(Server server) {
        mDataStore.update(server);
    }

    public ServerEntity getByIp(String ip) {
        // firstOrNull gives null when no server has that IP; if several match, whichever the store
        // returns first wins.
        return mDataStore.select(ServerEntity.class).where(ServerEntity.IP.eq(ip)).get().firstOrNull();
    }

    public List<ServerEntity> getByCountry(Country country) {
        // Matches on the country relation and returns every server for it, possibly an empty list.
        return mDataStore.select(ServerEntity.class).where(ServerEntity.COUNTRY.eq(country)).get()
                .toList();
    }

    public int count() {
        return mDataStore.count(Server.class).get().value();
    }
}
