/*
 * Wraps a requery EntityDataStore with the insert, update, delete, count and select calls made on
 * server port rows. Each method runs its query at once and returns the result directly; the only
 * state is the store passed to the constructor.
 */
package th.co.jalnevia.vpn4game.model;

import io.requery.Persistable;
import io.requery.sql.EntityDataStore;

import java.util.List;
import java.util.Random;

public class ServerPortUtils {

    public static final String PROTO_UDP = "udp";
    public static final String PROTO_TCP = "tcp";

    public static final int DEFAULT_UDP = 1194;

    private EntityDataStore<Persistable> mDataStore;

    public ServerPortUtils(EntityDataStore<Persistable> dataStore) {
        mDataStore = dataStore;
    }

    public void insert(ServerPort port) {
        mDataStore.insert(port);
    }

    public void update(ServerPort port) {
        mDataStore.update(port);
    }

    public void deleteByServer(Server server) {
        // get() builds the delete and value() runs it; the number of rows removed is discarded.
        mDataStore.delete(ServerPortEntity.class).where(ServerPortEntity.SERVER.equal(server)).get().value();
    }

    public int count() {
        return mDataStore.count(ServerPort.class).get().value();
    }

    public List<ServerPortEntity> getAll() {
        return mDataStore.select(ServerPortEntity.class).get().toList();
    }

    public List<ServerPortEntity> getByServerIp(String serverIp) {
        // Sorted by port from highest to lowest; the protocol variant below applies no order.
        return mDataStore.select(ServerPortEntity.class).where(ServerPortEntity.SERVER_IP.eq(serverIp))
                .orderBy(ServerPortEntity.PORT.desc())
                .get().toList();
    }

    public List<ServerPortEntity> getByServerIp(String serverIp, String proto) {
        return mDataStore.select(ServerPortEntity.class).where(ServerPortEntity.SERVER_IP.eq(serverIp).and(ServerPortEntity.PROTO.eq(proto))).get().toList();
    }

    public List<ServerPortEntity> getByServer(ServerEntity server) {
        return mDataStore.select(ServerPortEntity.class).where(ServerPortEntity.SERVER.eq(server)).get().toList();
    }

    public ServerPortEntity getRandomPort(String ip, String proto) {
        Random random = new Random();
        boolean r = random.nextBoolean();
        // A coin flip picks ascending or descending order and takes the first row, so the result
        // is the lowest or highest port, never one between. For ports 443, 1194 and 1195, true
        // gives 443 and false gives 1195. first() is used, not firstOrNull(), so no match does not
        // come back as null.
        return r ? mDataStore.select(ServerPortEntity.class).where(ServerPortEntity.SERVER_IP.eq(ip)).and(ServerPortEntity.PROTO.eq(proto)).orderBy(ServerPortEntity.PORT.asc()).get().first() :
                mDataStore.select(ServerPortEntity.class).where(ServerPortEntity.SERVER_IP.eq(ip)).and(ServerPortEntity.PROTO.eq(proto)).orderBy(ServerPortEntity.PORT.desc()).get().first();

    }

    public ServerPortEntity getByServerIpProtoPort(String ip, String proto, int port) {
        // Matches ip, protocol and port together; if several rows match, whichever the store
        // returns first is used.
        return mDataStore.select(ServerPortEntity.class)
                .where(ServerPortEntity.SERVER_IP.eq(ip))
                .and(ServerPortEntity.PROTO.eq(proto))
                .and(ServerPortEntity.PORT.eq(port))
                .get().first();
    }
}
