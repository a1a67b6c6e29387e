/*
 * Maps a country row to fields and exposes them to data binding and parceling. Static attribute
 * descriptors (ID, ABBR, SERVER_LIST, NAME, UPDATED) each pair a value field with a PropertyState
 * field through accessor objects. $TYPE gathers those descriptors along with a factory and a proxy
 * provider. Each instance's $proxy reads and writes through the descriptors, so the getters and
 * setters never touch fields directly, and the setters then fire binding notifications. Equality,
 * hashing, text form and parceling all delegate to the proxy or to a parceler built from $TYPE.
 */
package th.co.jalnevia.vpn4game.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.os.Parcel;
import android.os.Parcelable;

import io.requery.CascadeAction;
import io.requery.Persistable;
import io.requery.android.EntityParceler;
import io.requery.meta.Attribute;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.Cardinality;
import io.requery.meta.ListAttributeBuilder;
import io.requery.meta.QueryAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

import java.util.List;

import th.co.jalnevia.vpn4game.BR;

/**
 * Extends BaseObservable so the setters can call notifyPropertyChanged, and implements Parcelable
 * so instances can travel in Android Parcels through CREATOR.
 */
public class CountryEntity extends BaseObservable implements Country, Persistable, Parcelable {

    /**
     * Key column descriptor marked generated and read-only, so the value comes from the store on
     * insert and the entity offers no setter for it. The IntProperty overrides getInt and setInt
     * give primitive access without boxing an Integer.
     */
    public static final QueryAttribute<CountryEntity, Integer> ID = new AttributeBuilder<CountryEntity, Integer>("id", int.class)
            .setProperty(new IntProperty<CountryEntity>() {
                @Override
                public Integer get(CountryEntity countryEntity) {
                    return countryEntity.id;
                }

                @Override
                public void set(CountryEntity countryEntity, Integer value) {
                    countryEntity.id = value;
                }

                @Override
                public int getInt(CountryEntity countryEntity) {
                    return countryEntity.id;
                }

                @Override
                public void setInt(CountryEntity countryEntity, int value) {
                    countryEntity.id = value;
                }
            })
            .setPropertyName("getId")
            .setPropertyState(new Property<CountryEntity, PropertyState>() {
                @Override
                public PropertyState get(CountryEntity countryEntity) {
                    // The state field is read and written only by the proxy as it tracks this
                    // attribute's load and change status.
                    return countryEntity.$id_state;
                }

                @Override
                public void set(CountryEntity countryEntity, PropertyState value) {
                    countryEntity.$id_state = value;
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
     * Nullable abbreviation column indexed under "abbr_index", matching the interface annotation.
     * CountryUtils filters on it for its existence checks and lookups.
     */
    public static final QueryAttribute<CountryEntity, String> ABBR = new AttributeBuilder<CountryEntity, String>("abbr", String.class)
            .setProperty(new Property<CountryEntity, String>() {
                @Override
                public String get(CountryEntity countryEntity) {
                    return countryEntity.abbr;
                }

                @Override
                public void set(CountryEntity countryEntity, String value) {
                    countryEntity.abbr = value;
                }
            })
            .setPropertyName("getAbbr")
            .setPropertyState(new Property<CountryEntity, PropertyState>() {
                @Override
                public PropertyState get(CountryEntity countryEntity) {
                    return countryEntity.$abbr_state;
                }

                @Override
                public void set(CountryEntity countryEntity, PropertyState value) {
                    countryEntity.$abbr_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .setIndexed(true)
            .setIndexNames("abbr_index")
            .build();

    /**
     * One-to-many link to servers, read-only on this side because the foreign key lives in the
     * server's country attribute. Cascading SAVE and DELETE means saving or deleting a country
     * does the same to the servers in its list.
     */
    public static final Attribute<CountryEntity, List<Server>> SERVER_LIST = new ListAttributeBuilder<CountryEntity, List<Server>, Server>("serverList", List.class, Server.class)
            .setProperty(new Property<CountryEntity, List<Server>>() {
                @Override
                public List<Server> get(CountryEntity countryEntity) {
                    return countryEntity.serverList;
                }

                @Override
                public void set(CountryEntity countryEntity, List<Server> value) {
                    countryEntity.serverList = value;
                }
            })
            .setPropertyName("getServerList")
            .setPropertyState(new Property<CountryEntity, PropertyState>() {
                @Override
                public PropertyState get(CountryEntity countryEntity) {
                    return countryEntity.$serverList_state;
                }

                @Override
                public void set(CountryEntity countryEntity, PropertyState value) {
                    countryEntity.$serverList_state = value;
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
                // The mapped attribute is returned from a Supplier, so ServerEntity.COUNTRY is
                // looked up only when the supplier is called, not while this field is being
                // initialized.
                @Override
                public Attribute get() {
                    return ServerEntity.COUNTRY;
                }
            })
            .build();

    /**
     * Nullable name column; CountryUtils.getAll sorts countries by it in ascending order.
     */
    public static final QueryAttribute<CountryEntity, String> NAME = new AttributeBuilder<CountryEntity, String>("name", String.class)
            .setProperty(new Property<CountryEntity, String>() {
                @Override
                public String get(CountryEntity countryEntity) {
                    return countryEntity.name;
                }

                @Override
                public void set(CountryEntity countryEntity, String value) {
                    countryEntity.name = value;
                }
            })
            .setPropertyName("getName")
            .setPropertyState(new Property<CountryEntity, PropertyState>() {
                @Override
                public PropertyState get(CountryEntity countryEntity) {
                    return countryEntity.$name_state;
                }

                @Override
                public void set(CountryEntity countryEntity, PropertyState value) {
                    countryEntity.$name_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * Nullable text column with no index; the value is stored exactly as given, with no date
     * parsing here.
     */
    public static final QueryAttribute<CountryEntity, String> UPDATED = new AttributeBuilder<CountryEntity, String>("updated", String.class)
            .setProperty(new Property<CountryEntity, String>() {
                @Override
                public String get(CountryEntity countryEntity) {
                    return countryEntity.updated;
                }

                @Override
                public void set(CountryEntity countryEntity, String value) {
                    countryEntity.updated = value;
                }
            })
            .setPropertyName("getUpdated")
            .setPropertyState(new Property<CountryEntity, PropertyState>() {
                @Override
                public PropertyState get(CountryEntity countryEntity) {
                    return countryEntity.$updated_state;
                }

                @Override
                public void set(CountryEntity countryEntity, PropertyState value) {
                    countryEntity.$updated_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * Built after every attribute field because static initializers run in declaration order, and
     * addAttribute would otherwise receive null. The factory gives the store empty instances to
     * fill from rows, and the proxy provider hands back each instance's own $proxy.
     */
    public static final Type<CountryEntity> $TYPE = new TypeBuilder<>(CountryEntity.class, "Country")
            .setBaseType(Country.class)
            .setCacheable(true)
            .setImmutable(false)
            .setReadOnly(false)
            .setStateless(false)
            .setView(false)
            .setFactory(new Supplier<CountryEntity>() {
                @Override
                public CountryEntity get() {
                    return new CountryEntity();
                }
            })
            .setProxyProvider(new Function<CountryEntity, EntityProxy<CountryEntity>>() {
                @Override
                public EntityProxy<CountryEntity> apply(CountryEntity countryEntity) {
                    return countryEntity.$proxy;
                }
            })
            .addAttribute(SERVER_LIST)
            .addAttribute(UPDATED)
            .addAttribute(ID)
            .addAttribute(ABBR)
            .addAttribute(NAME)
            .build();

    /**
     * Each instance owns one proxy bound to $TYPE, and every accessor below goes through it. $TYPE
     * is already built here because static initialization finishes before any instance is created.
     */
    private final transient EntityProxy<CountryEntity> $proxy = new EntityProxy<>(this, $TYPE);
    private int id;
    private String abbr;
    private List<Server> serverList;
    private String name;
    private String updated;
    /**
     * There is one state field per attribute, and each is written only through that attribute's
     * property-state accessor.
     */
    private PropertyState $id_state;
    private PropertyState $abbr_state;
    private PropertyState $serverList_state;
    private PropertyState $name_state;
    private PropertyState $updated_state;

    @Override
    public int getId() {
        return $proxy.get(ID);
    }

    @Override
    @Bindable
    public String getAbbr() {
        return $proxy.get(ABBR);
    }

    @Override
    public void setAbbr(String abbr) {
        // The value is set before notifying, so a bound view that re-reads getAbbr sees the new
        // abbreviation.
        $proxy.set(ABBR, abbr);
        notifyPropertyChanged(BR.abbr);
    }

    @Override
    public List<Server> getServerList() {
        return $proxy.get(SERVER_LIST);
    }

    @Override
    @Bindable
    public String getName() {
        return $proxy.get(NAME);
    }

    @Override
    public void setName(String name) {
        $proxy.set(NAME, name);
        // Same order as setAbbr: the name is written first, then BR.name is notified.
        notifyPropertyChanged(BR.name);
    }

    @Override
    @Bindable
    public String getUpdated() {
        return $proxy.get(UPDATED);
    }

    @Override
    public void setUpdated(String updated) {
        $proxy.set(UPDATED, updated);
        // Notifies BR.updated after the write so bound views pick up the new text.
        notifyPropertyChanged(BR.updated);
    }

    @Override
    public boolean equals(Object obj) {
        // Two entities are equal only when their proxies are equal, so the comparison follows the
        // proxy's rules rather than fields compared here. Any object that is not a CountryEntity,
        // including null, gives false.
        return obj instanceof CountryEntity && ((CountryEntity) obj).$proxy.equals($proxy);
    }

    @Override
    public int hashCode() {
        // Delegates to the proxy so hashing stays consistent with equals.
        return $proxy.hashCode();
    }

    @Override
    public String toString() {
        return $proxy.toString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special contents such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is ignored; the parceler writes the attributes described by $TYPE.
        PARCELER.writeToParcel(this, dest);
    }

    /**
     * Declared after $TYPE, so $TYPE is non-null when this initializer runs.
     */
    private static final EntityParceler<CountryEntity> PARCELER =
            new EntityParceler<CountryEntity>($TYPE);
    public static final Parcelable.Creator<CountryEntity> CREATOR = new Parcelable.Creator<CountryEntity>() {
        public CountryEntity createFromParcel(Parcel source) {
            // Rebuilds an entity through the same parceler, reversing writeToParcel.
            return PARCELER.readFromParcel(source);
        }

        public CountryEntity[] newArray(int size) {
            // Returns an array of nulls of the requested length, as Parcelable.Creator expects.
            return new CountryEntity[size];
        }
    };
}
