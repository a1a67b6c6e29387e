/*
 * Maps one server record for the requery ORM while also serving as an Android data-binding
 * observable and a Parcelable. Each static attribute descriptor pairs accessors that read or write
 * a private field directly with accessors for that field's PropertyState, and $TYPE gathers the
 * descriptors together with a factory and a proxy provider. Instance getters and setters never
 * touch the fields themselves: they go through $proxy, which uses the descriptors and records
 * per-attribute state, and each setter then fires a change notification using its BR id. Equality,
 * hashing, text form and parceling are all derived from the proxy or from $TYPE.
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
import io.requery.meta.ListAttributeBuilder;
import io.requery.meta.QueryAttribute;
import io.requery.meta.QueryExpression;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.BooleanProperty;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

import java.util.List;

import th.co.jalnevia.vpn4game.BR;

/**
 * Entity class Server.
 */
public class ServerEntity extends BaseObservable implements Server, Persistable, Parcelable {

    /**
     * Integer primary key that the database generates and that is read-only, so the class has no
     * setId. The IntProperty offers getInt/setInt so requery can move the value as a primitive,
     * while get/set box it for generic callers.
     */
    public static final QueryAttribute<ServerEntity, Integer> ID = new AttributeBuilder<ServerEntity, Integer>("id", int.class)
        .setProperty(new IntProperty<ServerEntity>() {
            @Override
            public Integer get(ServerEntity entity) {
                return entity.id;
            }
            @Override
            public void set(ServerEntity entity, Integer id) {
                entity.id = id;
            }
            @Override
            public int getInt(ServerEntity entity) {
                return entity.id;
            }
            @Override
            public void setInt(ServerEntity entity, int id) {
                entity.id = id;
            }
        })
        .setPropertyName("getId")
        .setPropertyState(new Property<ServerEntity, PropertyState>() {
            // requery keeps the load or modified state of each attribute in a matching $..._state
            // field, reached only through accessors like this one.
            @Override
            public PropertyState get(ServerEntity entity) {
                return entity.$id_state;
            }
            @Override
            public void set(ServerEntity entity, PropertyState value) {
                entity.$id_state = value;
            }
        })
        .setKey(true)
        .setGenerated(true)
        .setReadOnly(true)
        .setLazy(false)
        .setNullable(false)
        .setUnique(false)
        .build();

    /**
     * Nullable string stored in an index named ip_index, so lookups by address can use that index.
     */
    public static final QueryAttribute<ServerEntity, String> IP = new AttributeBuilder<ServerEntity, String>("ip", String.class)
        .setProperty(new Property<ServerEntity, String>() {
            @Override
            public String get(ServerEntity entity) {
                return entity.ip;
            }
            @Override
            public void set(ServerEntity entity, String ip) {
                entity.ip = ip;
            }
        })
        .setPropertyName("getIp")
        .setPropertyState(new Property<ServerEntity, PropertyState>() {
            @Override
            public PropertyState get(ServerEntity entity) {
                return entity.$ip_state;
            }
            @Override
            public void set(ServerEntity entity, PropertyState value) {
                entity.$ip_state = value;
            }
        })
        .setGenerated(false)
        .setReadOnly(false)
        .setLazy(false)
        .setNullable(true)
        .setUnique(false)
        .setIndexed(true)
        .setIndexNames("ip_index")
        .build();

    /**
     * Second view of the same "country" column, typed as the raw int foreign key and registered
     * through addExpression instead of addAttribute. It has no property accessor, so queries can
     * compare the stored country id without loading a Country object.
     */
    public static final QueryExpression<Integer> COUNTRY_ID = new AttributeBuilder<ServerEntity, Integer>("country", int.class)
        .setGenerated(false)
        .setReadOnly(false)
        .setLazy(false)
        .setNullable(true)
        .setUnique(false)
        .setForeignKey(true)
        .setReferencedClass(CountryEntity.class)
        .setReferencedAttribute(new Supplier<Attribute>() {
            @Override
            public Attribute get() {
                return CountryEntity.ID;
            }
        })
        .setDeleteAction(ReferentialAction.CASCADE)
        .setUpdateAction(ReferentialAction.CASCADE)
        .setCascadeAction(CascadeAction.SAVE)
        .setMappedAttribute(new Supplier<Attribute>() {
            @Override
            public Attribute get() {
                return CountryEntity.SERVER_LIST;
            }
        })
        .build();

    /**
     * Many-to-one link to CountryEntity.ID in the "country" column. CASCADE on delete and update
     * lets the database follow changes to the country row. CascadeAction.SAVE makes saving a
     * server also save its country, and CountryEntity.SERVER_LIST is the inverse side.
     */
    public static final QueryAttribute<ServerEntity, Country> COUNTRY = new AttributeBuilder<ServerEntity, Country>("country", Country.class)
        .setProperty(new Property<ServerEntity, Country>() {
            @Override
            public Country get(ServerEntity entity) {
                return entity.country;
            }
            @Override
            public void set(ServerEntity entity, Country country) {
                entity.country = country;
            }
        })
        .setPropertyName("getCountry")
        .setPropertyState(new Property<ServerEntity, PropertyState>() {
            @Override
            public PropertyState get(ServerEntity entity) {
                return entity.$country_state;
            }
            @Override
            public void set(ServerEntity entity, PropertyState value) {
                entity.$country_state = value;
            }
        })
        .setGenerated(false)
        .setReadOnly(false)
        .setLazy(false)
        .setNullable(true)
        .setUnique(false)
        .setForeignKey(true)
        .setReferencedClass(CountryEntity.class)
        .setReferencedAttribute(new Supplier<Attribute>() {
            @Override
            public Attribute get() {
                return CountryEntity.ID;
            }
        })
        .setDeleteAction(ReferentialAction.CASCADE)
        .setUpdateAction(ReferentialAction.CASCADE)
        .setCascadeAction(CascadeAction.SAVE)
        .setCardinality(Cardinality.MANY_TO_ONE)
        .setMappedAttribute(new Supplier<Attribute>() {
            @Override
            public Attribute get() {
                return CountryEntity.SERVER_LIST;
            }
        })
        .build();

    /**
     * One-to-many list whose owning side is ServerPortEntity.SERVER, so the link lives in each
     * port row and this side is read-only, with no setter. SAVE and DELETE cascade, so saving or
     * deleting a server also saves or deletes its ports.
     */
    public static final Attribute<ServerEntity, List<ServerPort>> PORT = new ListAttributeBuilder<ServerEntity, List<ServerPort>, ServerPort>("port", List.class, ServerPort.class)
        .setProperty(new Property<ServerEntity, List<ServerPort>>() {
            @Override
            public List<ServerPort> get(ServerEntity entity) {
                return entity.port;
            }
            @Override
            public void set(ServerEntity entity, List<ServerPort> port) {
                entity.port = port;
            }
        })
        .setPropertyName("getPort")
        .setPropertyState(new Property<ServerEntity, PropertyState>() {
            @Override
            public PropertyState get(ServerEntity entity) {
                return entity.$port_state;
            }
            @Override
            public void set(ServerEntity entity, PropertyState value) {
                entity.$port_state = value;
            }
        })
        .setGenerated(false)
        .setReadOnly(true)
        .setLazy(false)
        .setNullable(true)
        .setUnique(false)
        .setCascadeAction(CascadeAction.SAVE, CascadeAction.DELETE)
        .setCardinality(Cardinality.ONE_TO_MANY)
        .setMappedAttribute(new Supplier<Attribute>() {
            @Override
            public Attribute get() {
                return ServerPortEntity.SERVER;
            }
        })
        .build();

    /**
     * Non-null int column, so a server row always carries a status number, 0 when it is never set.
     */
    public static final QueryAttribute<ServerEntity, Integer> SERVER_STATUS = new AttributeBuilder<ServerEntity, Integer>("serverStatus", int.class)
        .setProperty(new IntProperty<ServerEntity>() {
            @Override
            public Integer get(ServerEntity entity) {
                return entity.serverStatus;
            }
            @Override
            public void set(ServerEntity entity, Integer serverStatus) {
                entity.serverStatus = serverStatus;
            }
            @Override
            public int getInt(ServerEntity entity) {
                return entity.serverStatus;
            }
            @Override
            public void setInt(ServerEntity entity, int serverStatus) {
                entity.serverStatus = serverStatus;
            }
        })
        .setPropertyName("getServerStatus")
        .setPropertyState(new Property<ServerEntity, PropertyState>() {
            @Override
            public PropertyState get(ServerEntity entity) {
                return entity.$serverStatus_state;
            }
            @Override
            public void set(ServerEntity entity, PropertyState value) {
                entity.$serverStatus_state = value;
            }
        })
        .setGenerated(false)
        .setReadOnly(false)
        .setLazy(false)
        .setNullable(false)
        .setUnique(false)
        .build();

    /**
     * Non-null boolean column, false for an entity whose enable flag is never set.
     */
    public static final QueryAttribute<ServerEntity, Boolean> ENABLE = new AttributeBuilder<ServerEntity, Boolean>("enable", boolean.class)
        .setProperty(new BooleanProperty<ServerEntity>() {
            @Override
            public Boolean get(ServerEntity entity) {
                return entity.enable;
            }
            @Override
            public void set(ServerEntity entity, Boolean enable) {
                entity.enable = enable;
            }
            @Override
            public boolean getBoolean(ServerEntity entity) {
                return entity.enable;
            }
            @Override
            public void setBoolean(ServerEntity entity, boolean enable) {
                entity.enable = enable;
            }
        })
        .setPropertyName("getEnable")
        .setPropertyState(new Property<ServerEntity, PropertyState>() {
            @Override
            public PropertyState get(ServerEntity entity) {
                return entity.$enable_state;
            }
            @Override
            public void set(ServerEntity entity, PropertyState value) {
                entity.$enable_state = value;
            }
        })
        .setGenerated(false)
        .setReadOnly(false)
        .setLazy(false)
        .setNullable(false)
        .setUnique(false)
        .build();

    /**
     * Nullable text column with no index, unlike ip.
     */
    public static final QueryAttribute<ServerEntity, String> NAME = new AttributeBuilder<ServerEntity, String>("name", String.class)
        .setProperty(new Property<ServerEntity, String>() {
            @Override
            public String get(ServerEntity entity) {
                return entity.name;
            }
            @Override
            public void set(ServerEntity entity, String name) {
                entity.name = name;
            }
        })
        .setPropertyName("getName")
        .setPropertyState(new Property<ServerEntity, PropertyState>() {
            @Override
            public PropertyState get(ServerEntity entity) {
                return entity.$name_state;
            }
            @Override
            public void set(ServerEntity entity, PropertyState value) {
                entity.$name_state = value;
            }
        })
        .setGenerated(false)
        .setReadOnly(false)
        .setLazy(false)
        .setNullable(true)
        .setUnique(false)
        .build();

    /**
     * Non-null int column holding the server's ordering value.
     */
    public static final QueryAttribute<ServerEntity, Integer> SERVER_ORDER = new AttributeBuilder<ServerEntity, Integer>("serverOrder", int.class)
        .setProperty(new IntProperty<ServerEntity>() {
            @Override
            public Integer get(ServerEntity entity) {
                return entity.serverOrder;
            }
            @Override
            public void set(ServerEntity entity, Integer serverOrder) {
                entity.serverOrder = serverOrder;
            }
            @Override
            public int getInt(ServerEntity entity) {
                return entity.serverOrder;
            }
            @Override
            public void setInt(ServerEntity entity, int serverOrder) {
                entity.serverOrder = serverOrder;
            }
        })
        .setPropertyName("getServerOrder")
        .setPropertyState(new Property<ServerEntity, PropertyState>() {
            @Override
            public PropertyState get(ServerEntity entity) {
                return entity.$serverOrder_state;
            }
            @Override
            public void set(ServerEntity entity, PropertyState value) {
                entity.$serverOrder_state = value;
            }
        })
        .setGenerated(false)
        .setReadOnly(false)
        .setLazy(false)
        .setNullable(false)
        .setUnique(false)
        .build();

    /**
     * Nullable column that keeps the update time as a plain String, so no date conversion happens
     * here.
     */
    public static final QueryAttribute<ServerEntity, String> UPDATED = new AttributeBuilder<ServerEntity, String>("updated", String.class)
        .setProperty(new Property<ServerEntity, String>() {
            @Override
            public String get(ServerEntity entity) {
                return entity.updated;
            }
            @Override
            public void set(ServerEntity entity, String updated) {
                entity.updated = updated;
            }
        })
        .setPropertyName("getUpdated")
        .setPropertyState(new Property<ServerEntity, PropertyState>() {
            @Override
            public PropertyState get(ServerEntity entity) {
                return entity.$updated_state;
            }
            @Override
            public void set(ServerEntity entity, PropertyState value) {
                entity.$updated_state = value;
            }
        })
        .setGenerated(false)
        .setReadOnly(false)
        .setLazy(false)
        .setNullable(true)
        .setUnique(false)
        .build();

    /**
     * Type descriptor registered under the name "Server" with the Server interface as its base
     * type. The factory builds an empty instance when requery materialises a row, and the proxy
     * provider hands back that instance's own $proxy. The attribute list is what the proxy and
     * PARCELER use, so a new column needs a descriptor added here as well.
     */
    public static final Type<ServerEntity> $TYPE = new TypeBuilder<ServerEntity>(ServerEntity.class, "Server")
        .setBaseType(Server.class)
        .setCacheable(true)
        .setImmutable(false)
        .setReadOnly(false)
        .setStateless(false)
        .setView(false)
        .setFactory(new Supplier<ServerEntity>() {
            @Override
            public ServerEntity get() {
                return new ServerEntity();
            }
        })
        .setProxyProvider(new Function<ServerEntity, EntityProxy<ServerEntity>>() {
            @Override
            public EntityProxy<ServerEntity> apply(ServerEntity entity) {
                return entity.$proxy;
            }
        })
        .addAttribute(SERVER_STATUS)
        .addAttribute(COUNTRY)
        .addAttribute(PORT)
        .addAttribute(IP)
        .addAttribute(UPDATED)
        .addAttribute(ID)
        .addAttribute(ENABLE)
        .addAttribute(SERVER_ORDER)
        .addAttribute(NAME)
        .addExpression(COUNTRY_ID)
        .build();

    /**
     * Parcelable entry point. PARCELER is read only when createFromParcel runs, after static
     * initialisation has finished, so declaring it below this field causes no problem.
     */
    public static final Creator<ServerEntity> CREATOR = new Creator<ServerEntity>() {
        @Override
        public ServerEntity createFromParcel(Parcel source) {
            return PARCELER.readFromParcel(source);
        }

        @Override
        public ServerEntity[] newArray(int size) {
            return new ServerEntity[size];
        }
    };

    /**
     * Per-instance proxy that every getter and setter delegates to. It is built from the static
     * $TYPE, which is already set up before any instance exists. It is transient, so Java
     * serialisation skips it.
     */
    private final transient EntityProxy<ServerEntity> $proxy =
        new EntityProxy<ServerEntity>(this, $TYPE);

    /**
     * Reads and writes every attribute listed in $TYPE, so the parcel layout follows the attribute
     * registration.
     */
    private static final EntityParceler<ServerEntity> PARCELER =
        new EntityParceler<ServerEntity>($TYPE);

    /**
     * State slots, one per attribute, that requery uses to know whether a value was loaded,
     * modified or never fetched.
     */
    private PropertyState $id_state;
    private PropertyState $ip_state;
    private PropertyState $country_state;
    private PropertyState $port_state;
    private PropertyState $serverStatus_state;
    private PropertyState $enable_state;
    private PropertyState $name_state;
    private PropertyState $serverOrder_state;
    private PropertyState $updated_state;
    /**
     * Raw storage that is read and written only by the descriptor accessors above. Public getters
     * reach it through $proxy, not directly.
     */
    private int id;
    private String ip;
    private Country country;
    private List<ServerPort> port;
    private int serverStatus;
    private boolean enable;
    private String name;
    private int serverOrder;
    private String updated;

    @Override
    public int getId() {
        // The proxy returns a boxed Integer through the ID property, and that value is unboxed
        // here.
        return $proxy.get(ID);
    }

    @Bindable
    @Override
    public String getIp() {
        return $proxy.get(IP);
    }

    /**
     * Writes through the proxy so the attribute is marked modified, then notifies data binding.
     * BR.ip is the binding id of getIp, which bound views listen for.
     */
    public void setIp(String ip) {
        $proxy.set(IP, ip);
        notifyPropertyChanged(BR.ip);
    }

    @Override
    @Bindable
    public Country getCountry() {
        return $proxy.get(COUNTRY);
    }

    /**
     * The proxy marks COUNTRY as modified so the next update writes the country column. COUNTRY_ID
     * has no setter of its own and follows the same column.
     */
    @Override
    public void setCountry(Country country) {
        $proxy.set(COUNTRY, country);
        notifyPropertyChanged(BR.country);
    }

    /**
     * There is no setter and the attribute is read-only. A port joins this list when its own
     * server reference points here and it is saved, through ServerPortEntity.SERVER.
     */
    @Override
    public List<ServerPort> getPort() {
        return $proxy.get(PORT);
    }

    @Bindable
    @Override
    public int getServerStatus() {
        // Unboxes the proxy's Integer. The non-null column and int field mean the property never
        // yields null.
        return $proxy.get(SERVER_STATUS);
    }

    /**
     * Changes the status through the proxy so it is saved on the next update, then tells bound
     * views that getServerStatus has a new value.
     */
    public void setServerStatus(int serverStatus) {
        $proxy.set(SERVER_STATUS, serverStatus);
        notifyPropertyChanged(BR.serverStatus);
    }

    @Bindable
    @Override
    public boolean getEnable() {
        return $proxy.get(ENABLE);
    }

    /**
     * Same pattern as the other setters: the proxy records the change first, and only then are
     * observers told, so a listener reading getEnable sees the new value.
     */
    public void setEnable(boolean enable) {
        $proxy.set(ENABLE, enable);
        notifyPropertyChanged(BR.enable);
    }

    @Bindable
    @Override
    public String getName() {
        return $proxy.get(NAME);
    }

    @Override
    public void setName(String name) {
        // Writes through the proxy before notifying, so bound views reading getName see the new
        // name.
        $proxy.set(NAME, name);
        notifyPropertyChanged(BR.name);
    }

    @Bindable
    @Override
    public int getServerOrder() {
        return $proxy.get(SERVER_ORDER);
    }

    @Override
    public void setServerOrder(int serverOrder) {
        // Recorded as modified by the proxy, then BR.serverOrder notifies views bound to
        // getServerOrder.
        $proxy.set(SERVER_ORDER, serverOrder);
        notifyPropertyChanged(BR.serverOrder);
    }

    @Bindable
    @Override
    public String getUpdated() {
        return $proxy.get(UPDATED);
    }

    @Override
    public void setUpdated(String updated) {
        // The value is stored exactly as passed, with no formatting, then views bound to
        // getUpdated are notified.
        $proxy.set(UPDATED, updated);
        notifyPropertyChanged(BR.updated);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is delegated to the proxies, so two ServerEntity instances match exactly when
        // their proxies compare equal.
        return obj instanceof ServerEntity && ((ServerEntity) obj).$proxy.equals($proxy);
    }

    @Override
    public int hashCode() {
        // Uses the same proxy as equals, which keeps hashCode consistent with equals for use in
        // sets and maps.
        return $proxy.hashCode();
    }

    @Override
    public String toString() {
        // Text form comes from the proxy, not from the fields.
        return $proxy.toString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not passed on. PARCELER writes the attribute values that CREATOR
        // later reads back in the same order.
        PARCELER.writeToParcel(this, dest);
    }
}
