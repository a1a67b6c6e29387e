/*
 * Maps one row of the ServerPort table to a requery entity that is also a data-binding observable
 * and an Android Parcelable. Static QueryAttribute constants describe each column, each holding a
 * Property that reads and writes the backing field and a second Property for that field's
 * PropertyState; $TYPE collects them into the entity type. Each instance owns an EntityProxy built
 * from $TYPE, and every public getter and setter goes through that proxy, so the store sees each
 * read and change; setters then fire a binding notification. Equality, hashing, text form and
 * parceling all delegate to the proxy or to an EntityParceler built on $TYPE.
 */
package th.co.jalnevia.vpn4game.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.os.Parcel;
import android.os.Parcelable;

import io.requery.CascadeAction;
import io.requery.Persistable;
import io.requery.ReferentialAction;
import io.requery.android.EntityParceler;
import io.requery.meta.Attribute;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.Cardinality;
import io.requery.meta.QueryAttribute;
import io.requery.meta.QueryExpression;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

import th.co.jalnevia.vpn4game.BR;

/**
 * Generated implementation of the {@link ServerPort} entity interface.
 */
public class ServerPortEntity extends BaseObservable implements ServerPort, Persistable, Parcelable {

    /**
     * Primary key column, filled in by the store on insert, read-only to callers and never null.
     * IntProperty adds getInt and setInt so requery can move the value as a primitive int; get and
     * set box and unbox it for the generic path.
     */
    public static final QueryAttribute<ServerPortEntity, Integer> ID =
        new AttributeBuilder<ServerPortEntity, Integer>("id", int.class)
            .setProperty(new IntProperty<ServerPortEntity>() {
                @Override
                public Integer get(ServerPortEntity entity) {
                    // Reads the field directly: routing this through $proxy would call back into
                    // this same Property.
                    return entity.id;
                }

                @Override
                public void set(ServerPortEntity entity, Integer value) {
                    entity.id = value;
                }

                @Override
                public int getInt(ServerPortEntity entity) {
                    return entity.id;
                }

                @Override
                public void setInt(ServerPortEntity entity, int value) {
                    entity.id = value;
                }
            })
            .setPropertyName("getId")
            .setPropertyState(new Property<ServerPortEntity, PropertyState>() {
                @Override
                public PropertyState get(ServerPortEntity entity) {
                    return entity.$id_state;
                }

                @Override
                public void set(ServerPortEntity entity, PropertyState value) {
                    entity.$id_state = value;
                }
            })
            .setKey(true)
            .setGenerated(true)
            .setReadOnly(true)
            .setLazy(false)
            .setNullable(false)
            .setUnique(false).build();

    /**
     * Nullable and indexed; four of the queries in ServerPortUtils filter on this column.
     */
    public static final QueryAttribute<ServerPortEntity, String> SERVER_IP =
        new AttributeBuilder<ServerPortEntity, String>("serverIp", String.class)
            .setProperty(new Property<ServerPortEntity, String>() {
                @Override
                public String get(ServerPortEntity entity) {
                    return entity.serverIp;
                }

                @Override
                public void set(ServerPortEntity entity, String value) {
                    entity.serverIp = value;
                }
            })
            .setPropertyName("getServerIp")
            .setPropertyState(new Property<ServerPortEntity, PropertyState>() {
                @Override
                public PropertyState get(ServerPortEntity entity) {
                    return entity.$serverIp_state;
                }

                @Override
                public void set(ServerPortEntity entity, PropertyState value) {
                    entity.$serverIp_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .setIndexed(true)
            .setIndexNames("").build();

    /**
     * Expression over the same "server" column as SERVER, but typed as the raw int foreign key and
     * given no Property, so it has no backing field or state; it is added with addExpression
     * rather than addAttribute and lets queries compare the stored key value directly.
     */
    public static final QueryExpression<Integer> SERVER_ID =
        new AttributeBuilder<ServerPortEntity, Integer>("server", int.class)
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .setForeignKey(true)
            .setReferencedClass(ServerEntity.class)
            .setReferencedAttribute(new Supplier<Attribute>() {
                @Override
                public Attribute get() {
                    // The Supplier defers reading ServerEntity.ID until requery asks for it, so
                    // building this class's static fields does not touch ServerEntity's static
                    // fields mid-initialization.
                    return ServerEntity.ID;
                }
            })
            .setDeleteAction(ReferentialAction.CASCADE)
            .setUpdateAction(ReferentialAction.CASCADE)
            .setCascadeAction(CascadeAction.SAVE)
            .setMappedAttribute(new Supplier<Attribute>() {
                @Override
                public Attribute get() {
                    // Names the attribute on ServerEntity that forms the other end of this link.
                    return ServerEntity.PORT;
                }
            }).build();

    /**
     * Many-to-one link to the owning server, stored in the "server" column. Delete and update
     * cascade at the database level, so removing a server removes its port rows and changing its
     * key updates them; CascadeAction.SAVE makes saving a port also save the server object it
     * holds.
     */
    public static final QueryAttribute<ServerPortEntity, Server> SERVER =
        new AttributeBuilder<ServerPortEntity, Server>("server", Server.class)
            .setProperty(new Property<ServerPortEntity, Server>() {
                @Override
                public Server get(ServerPortEntity entity) {
                    return entity.server;
                }

                @Override
                public void set(ServerPortEntity entity, Server value) {
                    entity.server = value;
                }
            })
            .setPropertyName("getServer")
            .setPropertyState(new Property<ServerPortEntity, PropertyState>() {
                @Override
                public PropertyState get(ServerPortEntity entity) {
                    return entity.$server_state;
                }

                @Override
                public void set(ServerPortEntity entity, PropertyState value) {
                    entity.$server_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .setForeignKey(true)
            .setReferencedClass(ServerEntity.class)
            .setReferencedAttribute(new Supplier<Attribute>() {
                @Override
                public Attribute get() {
                    return ServerEntity.ID;
                }
            })
            .setDeleteAction(ReferentialAction.CASCADE)
            .setUpdateAction(ReferentialAction.CASCADE)
            .setCascadeAction(CascadeAction.SAVE)
            .setCardinality(Cardinality.MANY_TO_ONE)
            .setMappedAttribute(new Supplier<Attribute>() {
                @Override
                public Attribute get() {
                    return ServerEntity.PORT;
                }
            }).build();

    /**
     * Free text and nullable; ServerPortUtils defines "udp" and "tcp" for it, but nothing here
     * restricts the values stored.
     */
    public static final QueryAttribute<ServerPortEntity, String> PROTO =
        new AttributeBuilder<ServerPortEntity, String>("proto", String.class)
            .setProperty(new Property<ServerPortEntity, String>() {
                @Override
                public String get(ServerPortEntity entity) {
                    return entity.proto;
                }

                @Override
                public void set(ServerPortEntity entity, String value) {
                    entity.proto = value;
                }
            })
            .setPropertyName("getProto")
            .setPropertyState(new Property<ServerPortEntity, PropertyState>() {
                @Override
                public PropertyState get(ServerPortEntity entity) {
                    return entity.$proto_state;
                }

                @Override
                public void set(ServerPortEntity entity, PropertyState value) {
                    entity.$proto_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false).build();

    /**
     * The one non-key column that may not be null; ServerPortUtils sorts and filters on it.
     */
    public static final QueryAttribute<ServerPortEntity, Integer> PORT =
        new AttributeBuilder<ServerPortEntity, Integer>("port", int.class)
            .setProperty(new IntProperty<ServerPortEntity>() {
                @Override
                public Integer get(ServerPortEntity entity) {
                    // Auto-boxes the int field for the generic getter; getInt below avoids that.
                    return entity.port;
                }

                @Override
                public void set(ServerPortEntity entity, Integer value) {
                    entity.port = value;
                }

                @Override
                public int getInt(ServerPortEntity entity) {
                    return entity.port;
                }

                @Override
                public void setInt(ServerPortEntity entity, int value) {
                    entity.port = value;
                }
            })
            .setPropertyName("getPort")
            .setPropertyState(new Property<ServerPortEntity, PropertyState>() {
                @Override
                public PropertyState get(ServerPortEntity entity) {
                    return entity.$port_state;
                }

                @Override
                public void set(ServerPortEntity entity, PropertyState value) {
                    entity.$port_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(false)
            .setUnique(false).build();

    /**
     * Plain nullable text column with no index; like the other string columns below it, it is only
     * read and written through its field and state.
     */
    public static final QueryAttribute<ServerPortEntity, String> COUNTRY_NAME =
        new AttributeBuilder<ServerPortEntity, String>("countryName", String.class)
            .setProperty(new Property<ServerPortEntity, String>() {
                @Override
                public String get(ServerPortEntity entity) {
                    return entity.countryName;
                }

                @Override
                public void set(ServerPortEntity entity, String value) {
                    entity.countryName = value;
                }
            })
            .setPropertyName("getCountryName")
            .setPropertyState(new Property<ServerPortEntity, PropertyState>() {
                @Override
                public PropertyState get(ServerPortEntity entity) {
                    return entity.$countryName_state;
                }

                @Override
                public void set(ServerPortEntity entity, PropertyState value) {
                    entity.$countryName_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false).build();

    public static final QueryAttribute<ServerPortEntity, String> COUNTRY_ABBR =
        new AttributeBuilder<ServerPortEntity, String>("countryAbbr", String.class)
            .setProperty(new Property<ServerPortEntity, String>() {
                @Override
                public String get(ServerPortEntity entity) {
                    return entity.countryAbbr;
                }

                @Override
                public void set(ServerPortEntity entity, String value) {
                    entity.countryAbbr = value;
                }
            })
            .setPropertyName("getCountryAbbr")
            .setPropertyState(new Property<ServerPortEntity, PropertyState>() {
                @Override
                public PropertyState get(ServerPortEntity entity) {
                    return entity.$countryAbbr_state;
                }

                @Override
                public void set(ServerPortEntity entity, PropertyState value) {
                    entity.$countryAbbr_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false).build();

    /**
     * Nullable text, not indexed, so filtering on it would scan the table.
     */
    public static final QueryAttribute<ServerPortEntity, String> SERVER_NAME =
        new AttributeBuilder<ServerPortEntity, String>("serverName", String.class)
            .setProperty(new Property<ServerPortEntity, String>() {
                @Override
                public String get(ServerPortEntity entity) {
                    return entity.serverName;
                }

                @Override
                public void set(ServerPortEntity entity, String value) {
                    entity.serverName = value;
                }
            })
            .setPropertyName("getServerName")
            .setPropertyState(new Property<ServerPortEntity, PropertyState>() {
                @Override
                public PropertyState get(ServerPortEntity entity) {
                    return entity.$serverName_state;
                }

                @Override
                public void set(ServerPortEntity entity, PropertyState value) {
                    entity.$serverName_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false).build();

    public static final QueryAttribute<ServerPortEntity, String> FILE_NAME =
        new AttributeBuilder<ServerPortEntity, String>("fileName", String.class)
            .setProperty(new Property<ServerPortEntity, String>() {
                @Override
                public String get(ServerPortEntity entity) {
                    return entity.fileName;
                }

                @Override
                public void set(ServerPortEntity entity, String value) {
                    entity.fileName = value;
                }
            })
            .setPropertyName("getFileName")
            .setPropertyState(new Property<ServerPortEntity, PropertyState>() {
                @Override
                public PropertyState get(ServerPortEntity entity) {
                    return entity.$fileName_state;
                }

                @Override
                public void set(ServerPortEntity entity, PropertyState value) {
                    entity.$fileName_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false).build();

    /**
     * Kept as a string; nothing in this class parses or compares it as a time.
     */
    public static final QueryAttribute<ServerPortEntity, String> UPDATED =
        new AttributeBuilder<ServerPortEntity, String>("updated", String.class)
            .setProperty(new Property<ServerPortEntity, String>() {
                @Override
                public String get(ServerPortEntity entity) {
                    return entity.updated;
                }

                @Override
                public void set(ServerPortEntity entity, String value) {
                    entity.updated = value;
                }
            })
            .setPropertyName("getUpdated")
            .setPropertyState(new Property<ServerPortEntity, PropertyState>() {
                @Override
                public PropertyState get(ServerPortEntity entity) {
                    return entity.$updated_state;
                }

                @Override
                public void set(ServerPortEntity entity, PropertyState value) {
                    entity.$updated_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false).build();

    /**
     * Also held as plain text, separate from UPDATED, with no ordering or format enforced here.
     */
    public static final QueryAttribute<ServerPortEntity, String> CONFIG_UPDATED =
        new AttributeBuilder<ServerPortEntity, String>("configUpdated", String.class)
            .setProperty(new Property<ServerPortEntity, String>() {
                @Override
                public String get(ServerPortEntity entity) {
                    return entity.configUpdated;
                }

                @Override
                public void set(ServerPortEntity entity, String value) {
                    entity.configUpdated = value;
                }
            })
            .setPropertyName("getConfigUpdated")
            .setPropertyState(new Property<ServerPortEntity, PropertyState>() {
                @Override
                public PropertyState get(ServerPortEntity entity) {
                    return entity.$configUpdated_state;
                }

                @Override
                public void set(ServerPortEntity entity, PropertyState value) {
                    entity.$configUpdated_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false).build();

    /**
     * Registers the entity under the name "ServerPort" with the ServerPort interface as base type,
     * so queries against ServerPort.class, such as the count in ServerPortUtils, resolve to this
     * class. Cacheable lets the store reuse instances by key; not stateless means the
     * PropertyState fields are tracked for every attribute.
     */
    public static final Type<ServerPortEntity> $TYPE =
        new TypeBuilder<>(ServerPortEntity.class, "ServerPort")
            .setBaseType(ServerPort.class)
            .setCacheable(true)
            .setImmutable(false)
            .setReadOnly(false)
            .setStateless(false)
            .setView(false)
            .setFactory(new Supplier<ServerPortEntity>() {
                // Used by requery to create a blank instance before filling its fields from a row.
                @Override
                public ServerPortEntity get() {
                    return new ServerPortEntity();
                }
            })
            .setProxyProvider(new Function<ServerPortEntity, EntityProxy<ServerPortEntity>>() {
                @Override
                public EntityProxy<ServerPortEntity> apply(ServerPortEntity entity) {
                    // Gives requery the proxy of any instance without reflection.
                    return entity.$proxy;
                }
            })
            .addAttribute(SERVER_IP)
            .addAttribute(COUNTRY_ABBR)
            .addAttribute(PORT)
            .addAttribute(PROTO)
            .addAttribute(SERVER)
            .addAttribute(UPDATED)
            .addAttribute(COUNTRY_NAME)
            .addAttribute(ID)
            .addAttribute(SERVER_NAME)
            .addAttribute(CONFIG_UPDATED)
            .addAttribute(FILE_NAME)
            .addExpression(SERVER_ID).build();

    @Override
    public int getId() {
        // Reads through the proxy; the Integer it returns is unboxed to int.
        return $proxy.get(ID);
    }

    /**
     * Backing field written by the ID Property; the getter never reads it directly.
     */
    private int id;

    @Bindable
    @Override
    public String getServerIp() {
        return $proxy.get(SERVER_IP);
    }

    /**
     * Holds the value only; the proxy decides when it is valid through $serverIp_state.
     */
    private String serverIp;

    @Override
    public void setServerIp(String serverIp) {
        // The proxy sets the value and marks it modified before the notification, so a bound view
        // that reads the getter in response already sees the new value.
        $proxy.set(SERVER_IP, serverIp);
        // The BR field is the binding id tied to this property.
        notifyPropertyChanged(BR.serverIp);
    }

    @Bindable
    @Override
    public Server getServer() {
        // Returns the related server held in the field; whether it is loaded depends on the proxy
        // and $server_state.
        return $proxy.get(SERVER);
    }

    private Server server;

    @Override
    public void setServer(Server server) {
        // Changes the foreign key held in the "server" column, the same column SERVER_ID reads.
        $proxy.set(SERVER, server);
        notifyPropertyChanged(BR.server);
    }

    @Bindable
    @Override
    public String getProto() {
        return $proxy.get(PROTO);
    }

    private String proto;

    @Override
    public void setProto(String proto) {
        $proxy.set(PROTO, proto);
        notifyPropertyChanged(BR.proto);
    }

    @Bindable
    @Override
    public int getPort() {
        // Unboxed from the proxy's Integer; the column is declared not nullable.
        return $proxy.get(PORT);
    }

    private int port;

    @Override
    public void setPort(int port) {
        // Boxed to Integer on the way into the proxy; the attribute's IntProperty stores it back
        // as int.
        $proxy.set(PORT, port);
        notifyPropertyChanged(BR.port);
    }

    @Bindable
    @Override
    public String getCountryName() {
        return $proxy.get(COUNTRY_NAME);
    }

    private String countryName;

    @Override
    public void setCountryName(String countryName) {
        $proxy.set(COUNTRY_NAME, countryName);
        notifyPropertyChanged(BR.countryName);
    }

    @Bindable
    @Override
    public String getCountryAbbr() {
        return $proxy.get(COUNTRY_ABBR);
    }

    private String countryAbbr;

    @Override
    public void setCountryAbbr(String countryAbbr) {
        $proxy.set(COUNTRY_ABBR, countryAbbr);
        notifyPropertyChanged(BR.countryAbbr);
    }

    @Bindable
    @Override
    public String getServerName() {
        return $proxy.get(SERVER_NAME);
    }

    private String serverName;

    @Override
    public void setServerName(String serverName) {
        $proxy.set(SERVER_NAME, serverName);
        notifyPropertyChanged(BR.serverName);
    }

    @Bindable
    @Override
    public String getFileName() {
        return $proxy.get(FILE_NAME);
    }

    private String fileName;

    @Override
    public void setFileName(String fileName) {
        $proxy.set(FILE_NAME, fileName);
        notifyPropertyChanged(BR.fileName);
    }

    @Bindable
    @Override
    public String getUpdated() {
        return $proxy.get(UPDATED);
    }

    private String updated;

    @Override
    public void setUpdated(String updated) {
        $proxy.set(UPDATED, updated);
        notifyPropertyChanged(BR.updated);
    }

    @Bindable
    @Override
    public String getConfigUpdated() {
        return $proxy.get(CONFIG_UPDATED);
    }

    private String configUpdated;

    @Override
    public void setConfigUpdated(String configUpdated) {
        $proxy.set(CONFIG_UPDATED, configUpdated);
        notifyPropertyChanged(BR.configUpdated);
    }

    /**
     * Transient so Java serialization skips it; parceling uses PARCELER instead. It is built per
     * instance from $TYPE, which is already set because all static fields are initialised before
     * any instance is created.
     */
    private final transient EntityProxy<ServerPortEntity> $proxy =
        new EntityProxy<>(this, $TYPE);
    
    /**
     * One state per mapped attribute, touched only by the state Properties above; SERVER_ID has
     * none since it has no Property.
     */
    private PropertyState $id_state;
    private PropertyState $serverIp_state;
    private PropertyState $server_state;
    private PropertyState $proto_state;
    private PropertyState $port_state;
    private PropertyState $countryName_state;
    private PropertyState $countryAbbr_state;
    private PropertyState $serverName_state;
    private PropertyState $fileName_state;
    private PropertyState $updated_state;
    private PropertyState $configUpdated_state;

    /**
     * @return a string representation of the entity.
     */
    @Override
    public String toString() {
        // The proxy builds the text from the attribute values.
        return $proxy.toString();
    }

    /**
     * @return a hash code of the entity.
     */
    @Override
    public int hashCode() {
        // Taken from the proxy, matching equals below so the two stay consistent.
        return $proxy.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        // Other classes, and null, fail the instanceof test and give false; two entities are equal
        // only when their proxies say so.
        return obj instanceof ServerPortEntity &&
            ((ServerPortEntity) obj).$proxy.equals($proxy);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are ignored; EntityParceler writes the attributes listed in $TYPE.
        PARCELER.writeToParcel(this, dest);
    }

    public static final Creator<ServerPortEntity> CREATOR = new Creator<ServerPortEntity>() {
        @Override
        public ServerPortEntity createFromParcel(Parcel source) {
            // Rebuilds an entity from data written by writeToParcel, in the same attribute layout.
            return PARCELER.readFromParcel(source);
        }

        @Override
        public ServerPortEntity[] newArray(int size) {
            // Required by Parcelable.Creator; the array starts with every slot null.
            return new ServerPortEntity[size];
        }
    };
    
    /**
     * Declared after $TYPE because static fields initialise in text order; placed above it, the
     * parceler would be built with a null type. CREATOR uses it only inside its methods, so its
     * earlier position is fine.
     */
    private static final EntityParceler<ServerPortEntity> PARCELER =
        new EntityParceler<ServerPortEntity>($TYPE);

}
