/*
 * Holds one user record for the requery object store and for Android data binding, and can be sent
 * between components as a Parcelable. Every getter and setter goes through a single EntityProxy,
 * which reads and writes the plain fields by way of the static QueryAttribute descriptors. Each
 * attribute also points at its own PropertyState field, which records whether that value has been
 * loaded or changed. The static $TYPE gathers all eleven attributes into the entity description
 * that the proxy and the parceler both use. Setters for bound values call notifyPropertyChanged
 * after the write, so views refresh from the new state.
 */
package th.co.jalnevia.vpn4game.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.os.Parcel;
import android.os.Parcelable;

import io.requery.Persistable;
import io.requery.android.EntityParceler;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.QueryAttribute;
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
 * One instance is one row. Callers should use the accessors rather than the raw fields, because
 * only the proxy path updates the per-attribute state and only the setters raise binding events.
 */
public class UserEntity extends BaseObservable implements User, Persistable, Parcelable {

    /**
     * Raw storage for each attribute. The store and the parceler reach these only through the
     * matching attribute's Property accessors, never directly by name.
     */
    private int id;

    private int memberId;

    private String username;

    private String email;

    private int active;

    private String endTime;

    private int pay;

    private int remainDates;

    private int remainHours;

    private int remainMinutes;

    private int remainSeconds;

    /**
     * There is no setter for id, because ID is the key and is marked generated and read-only, so
     * its value comes from the store. Before an insert assigns it, the int field still holds its
     * default of 0.
     */
    @Override
    public int getId() {
        return $proxy.get(ID);
    }

    @Override
    public int getMemberId() {
        return $proxy.get(MEMBER_ID);
    }

    @Override
    public void setMemberId(int memberId) {
        $proxy.set(MEMBER_ID, memberId);
    }

    @Override
    @Bindable
    public String getUsername() {
        return $proxy.get(USERNAME);
    }

    @Override
    public void setUsername(String username) {
        $proxy.set(USERNAME, username);
        // Set the value before notifying, so bound views that re-read getUsername see the new one.
        // notifyPropertyChanged takes the binding field id that bound views listen for.
        notifyPropertyChanged(BR.username);
    }

    /**
     * Nullable in the store (see EMAIL), so bound views must cope with null.
     */
    @Override
    @Bindable
    public String getEmail() {
        return $proxy.get(EMAIL);
    }

    @Override
    public void setEmail(String email) {
        $proxy.set(EMAIL, email);
        notifyPropertyChanged(BR.email);
    }

    /**
     * Stored as an int, not a boolean. The attribute is non-nullable, so an unset value reads back
     * as 0.
     */
    @Override
    @Bindable
    public int getActive() {
        return $proxy.get(ACTIVE);
    }

    @Override
    public void setActive(int active) {
        $proxy.set(ACTIVE, active);
        // The same write-then-notify order as setUsername. BR.active is the id that @Bindable on
        // getActive creates.
        notifyPropertyChanged(BR.active);
    }

    /**
     * Held as a String, with no parsing or format check here. It is nullable, so a user that was
     * never given an end time returns null.
     */
    @Override
    @Bindable
    public String getEndTime() {
        return $proxy.get(END_TIME);
    }

    @Override
    public void setEndTime(String endTime) {
        $proxy.set(END_TIME, endTime);
        notifyPropertyChanged(BR.endTime);
    }

    @Override
    @Bindable
    public int getPay() {
        return $proxy.get(PAY);
    }

    @Override
    public void setPay(int pay) {
        $proxy.set(PAY, pay);
        notifyPropertyChanged(BR.pay);
    }

    /**
     * This remainDates value and the hours, minutes and seconds values are four separate columns.
     * Nothing in this class derives one from another or carries overflow between them, so a caller
     * setting 90 minutes gets 90 stored as-is.
     */
    @Override
    @Bindable
    public int getRemainDates() {
        return $proxy.get(REMAIN_DATES);
    }

    @Override
    public void setRemainDates(int remainDates) {
        $proxy.set(REMAIN_DATES, remainDates);
        notifyPropertyChanged(BR.remainDates);
    }

    @Override
    @Bindable
    public int getRemainHours() {
        return $proxy.get(REMAIN_HOURS);
    }

    @Override
    public void setRemainHours(int remainHours) {
        $proxy.set(REMAIN_HOURS, remainHours);
        notifyPropertyChanged(BR.remainHours);
    }

    @Override
    @Bindable
    public int getRemainMinutes() {
        return $proxy.get(REMAIN_MINUTES);
    }

    @Override
    public void setRemainMinutes(int remainMinutes) {
        $proxy.set(REMAIN_MINUTES, remainMinutes);
        notifyPropertyChanged(BR.remainMinutes);
    }

    @Override
    @Bindable
    public int getRemainSeconds() {
        return $proxy.get(REMAIN_SECONDS);
    }

    @Override
    public void setRemainSeconds(int remainSeconds) {
        $proxy.set(REMAIN_SECONDS, remainSeconds);
        notifyPropertyChanged(BR.remainSeconds);
    }

    /**
     * Two instances are equal when their proxies are equal, which means equality is decided by the
     * proxy and not by comparing the raw fields here. Any other type, including a different
     * implementation of User, is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof UserEntity && ((UserEntity) obj).$proxy.equals($proxy);
    }

    /**
     * Delegates to the proxy so that it stays consistent with equals. Instances equal by proxy
     * therefore hash the same when used in sets or as map keys.
     */
    @Override
    public int hashCode() {
        return $proxy.hashCode();
    }

    /**
     * The proxy builds the text, so the output follows the proxy's format rather than listing
     * these fields in declaration order.
     */
    @Override
    public String toString() {
        return $proxy.toString();
    }

    /**
     * Returns 0 because the parcel carries no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags are ignored. PARCELER writes the attribute values described by $TYPE, so changing
     * the attribute list changes the parcel layout on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        PARCELER.writeToParcel(this, dest);
    }

    /**
     * Required by the Parcelable contract. It refers to PARCELER only inside its methods, so
     * declaring it before PARCELER is fine: the parceler is set by the time any parcel is read.
     */
    public static final Creator<UserEntity> CREATOR = new Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel source) {
            // Builds the instance from the parcel through the same $TYPE description that
            // writeToParcel used. Writer and reader must agree on the attribute set.
            return PARCELER.readFromParcel(source);
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };

    /**
     * Each instance owns one proxy bound to itself and to $TYPE. All state tracking lives here and
     * in the $..._state fields. It is transient, so Java serialization skips it.
     */
    private final transient EntityProxy<UserEntity> $proxy = new EntityProxy<>(this, $TYPE);

    /**
     * The primary key. setKey, setGenerated and setReadOnly together mean the store assigns the
     * value and the entity never writes it.
     */
    public static final QueryAttribute<UserEntity, Integer> ID =
            new AttributeBuilder<UserEntity, Integer>("id", int.class)
                    .setProperty(new IntProperty<UserEntity>() {
                        @Override
                        public Integer get(UserEntity userEntity) {
                            return userEntity.id;
                        }

                        @Override
                        public void set(UserEntity userEntity, Integer value) {
                            userEntity.id = value;
                        }

                        @Override
                        public int getInt(UserEntity userEntity) {
                            return userEntity.id;
                        }

                        @Override
                        public void setInt(UserEntity userEntity, int value) {
                            userEntity.id = value;
                        }
                    })
                    .setPropertyName("getId")
                    .setPropertyState(new Property<UserEntity, PropertyState>() {
                        @Override
                        public PropertyState get(UserEntity userEntity) {
                            return userEntity.$id_state;
                        }

                        @Override
                        public void set(UserEntity userEntity, PropertyState value) {
                            userEntity.$id_state = value;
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
     * Non-nullable and indexed under the name member_id_index, so lookups by member id can use the
     * index. setUnique(false) lets several rows share one member id.
     */
    public static final QueryAttribute<UserEntity, Integer> MEMBER_ID =
            new AttributeBuilder<UserEntity, Integer>("memberId", int.class)
                    .setProperty(new IntProperty<UserEntity>() {
                        @Override
                        public Integer get(UserEntity userEntity) {
                            return userEntity.memberId;
                        }

                        @Override
                        public void set(UserEntity userEntity, Integer value) {
                            userEntity.memberId = value;
                        }

                        @Override
                        public int getInt(UserEntity userEntity) {
                            return userEntity.memberId;
                        }

                        @Override
                        public void setInt(UserEntity userEntity, int value) {
                            userEntity.memberId = value;
                        }
                    })
                    .setPropertyName("getMemberId")
                    .setPropertyState(new Property<UserEntity, PropertyState>() {
                        @Override
                        public PropertyState get(UserEntity userEntity) {
                            return userEntity.$memberId_state;
                        }

                        @Override
                        public void set(UserEntity userEntity, PropertyState value) {
                            userEntity.$memberId_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(false)
                    .setUnique(false)
                    .setIndexed(true)
                    .setIndexNames("member_id_index")
                    .build();

    public static final QueryAttribute<UserEntity, String> USERNAME =
            new AttributeBuilder<UserEntity, String>("username", String.class)
                    .setProperty(new Property<UserEntity, String>() {
                        @Override
                        public String get(UserEntity userEntity) {
                            return userEntity.username;
                        }

                        @Override
                        public void set(UserEntity userEntity, String value) {
                            userEntity.username = value;
                        }
                    })
                    .setPropertyName("getUsername")
                    .setPropertyState(new Property<UserEntity, PropertyState>() {
                        @Override
                        public PropertyState get(UserEntity userEntity) {
                            return userEntity.$username_state;
                        }

                        @Override
                        public void set(UserEntity userEntity, PropertyState value) {
                            userEntity.$username_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();

    /**
     * Same shape as USERNAME: a nullable, non-unique String column. Nothing here checks the email
     * format.
     */
    public static final QueryAttribute<UserEntity, String> EMAIL =
            new AttributeBuilder<UserEntity, String>("email", String.class)
                    .setProperty(new Property<UserEntity, String>() {
                        @Override
                        public String get(UserEntity userEntity) {
                            return userEntity.email;
                        }

                        @Override
                        public void set(UserEntity userEntity, String value) {
                            userEntity.email = value;
                        }
                    })
                    .setPropertyName("getEmail")
                    .setPropertyState(new Property<UserEntity, PropertyState>() {
                        @Override
                        public PropertyState get(UserEntity userEntity) {
                            return userEntity.$email_state;
                        }

                        @Override
                        public void set(UserEntity userEntity, PropertyState value) {
                            userEntity.$email_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();

    /**
     * Non-nullable int column. The values 0 or 1 are not enforced, and any int is stored.
     */
    public static final QueryAttribute<UserEntity, Integer> ACTIVE =
            new AttributeBuilder<UserEntity, Integer>("active", int.class)
                    .setProperty(new IntProperty<UserEntity>() {
                        @Override
                        public Integer get(UserEntity userEntity) {
                            return userEntity.active;
                        }

                        @Override
                        public void set(UserEntity userEntity, Integer value) {
                            userEntity.active = value;
                        }

                        @Override
                        public int getInt(UserEntity userEntity) {
                            return userEntity.active;
                        }

                        @Override
                        public void setInt(UserEntity userEntity, int value) {
                            userEntity.active = value;
                        }
                    })
                    .setPropertyName("getActive")
                    .setPropertyState(new Property<UserEntity, PropertyState>() {
                        @Override
                        public PropertyState get(UserEntity userEntity) {
                            return userEntity.$active_state;
                        }

                        @Override
                        public void set(UserEntity userEntity, PropertyState value) {
                            userEntity.$active_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(false)
                    .setUnique(false)
                    .build();

    /**
     * Nullable String column. Any date or time meaning is left to callers, since the stored text
     * is never parsed.
     */
    public static final QueryAttribute<UserEntity, String> END_TIME =
            new AttributeBuilder<UserEntity, String>("endTime", String.class)
                    .setProperty(new Property<UserEntity, String>() {
                        @Override
                        public String get(UserEntity userEntity) {
                            return userEntity.endTime;
                        }

                        @Override
                        public void set(UserEntity userEntity, String value) {
                            userEntity.endTime = value;
                        }
                    })
                    .setPropertyName("getEndTime")
                    .setPropertyState(new Property<UserEntity, PropertyState>() {
                        @Override
                        public PropertyState get(UserEntity userEntity) {
                            return userEntity.$endTime_state;
                        }

                        @Override
                        public void set(UserEntity userEntity, PropertyState value) {
                            userEntity.$endTime_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();

    /**
     * Non-nullable int column, and no range check is applied on set.
     */
    public static final QueryAttribute<UserEntity, Integer> PAY =
            new AttributeBuilder<UserEntity, Integer>("pay", int.class)
                    .setProperty(new IntProperty<UserEntity>() {
                        @Override
                        public Integer get(UserEntity userEntity) {
                            return userEntity.pay;
                        }

                        @Override
                        public void set(UserEntity userEntity, Integer value) {
                            userEntity.pay = value;
                        }

                        @Override
                        public int getInt(UserEntity userEntity) {
                            return userEntity.pay;
                        }

                        @Override
                        public void setInt(UserEntity userEntity, int value) {
                            userEntity.pay = value;
                        }
                    })
                    .setPropertyName("getPay")
                    .setPropertyState(new Property<UserEntity, PropertyState>() {
                        @Override
                        public PropertyState get(UserEntity userEntity) {
                            return userEntity.$pay_state;
                        }

                        @Override
                        public void set(UserEntity userEntity, PropertyState value) {
                            userEntity.$pay_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(false)
                    .setUnique(false)
                    .build();

    /**
     * First of four non-nullable int columns for the remaining time. Each is written on its own by
     * its setter, so a partial update can leave the four values out of step with each other.
     */
    public static final QueryAttribute<UserEntity, Integer> REMAIN_DATES =
            new AttributeBuilder<UserEntity, Integer>("remainDates", int.class)
                    .setProperty(new IntProperty<UserEntity>() {
                        @Override
                        public Integer get(UserEntity userEntity) {
                            return userEntity.remainDates;
                        }

                        @Override
                        public void set(UserEntity userEntity, Integer value) {
                            userEntity.remainDates = value;
                        }

                        @Override
                        public int getInt(UserEntity userEntity) {
                            return userEntity.remainDates;
                        }

                        @Override
                        public void setInt(UserEntity userEntity, int value) {
                            userEntity.remainDates = value;
                        }
                    })
                    .setPropertyName("getRemainDates")
                    .setPropertyState(new Property<UserEntity, PropertyState>() {
                        @Override
                        public PropertyState get(UserEntity userEntity) {
                            return userEntity.$remainDates_state;
                        }

                        @Override
                        public void set(UserEntity userEntity, PropertyState value) {
                            userEntity.$remainDates_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(false)
                    .setUnique(false)
                    .build();

    /**
     * Same layout as REMAIN_DATES, backed by the remainHours field and its own state field.
     */
    public static final QueryAttribute<UserEntity, Integer> REMAIN_HOURS =
            new AttributeBuilder<UserEntity, Integer>("remainHours", int.class)
                    .setProperty(new IntProperty<UserEntity>() {
                        @Override
                        public Integer get(UserEntity userEntity) {
                            return userEntity.remainHours;
                        }

                        @Override
                        public void set(UserEntity userEntity, Integer value) {
                            userEntity.remainHours = value;
                        }

                        @Override
                        public int getInt(UserEntity userEntity) {
                            return userEntity.remainHours;
                        }

                        @Override
                        public void setInt(UserEntity userEntity, int value) {
                            userEntity.remainHours = value;
                        }
                    })
                    .setPropertyName("getRemainHours")
                    .setPropertyState(new Property<UserEntity, PropertyState>() {
                        @Override
                        public PropertyState get(UserEntity userEntity) {
                            return userEntity.$remainHours_state;
                        }

                        @Override
                        public void set(UserEntity userEntity, PropertyState value) {
                            userEntity.$remainHours_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(false)
                    .setUnique(false)
                    .build();

    /**
     * Same layout as REMAIN_DATES, backed by the remainMinutes field.
     */
    public static final QueryAttribute<UserEntity, Integer> REMAIN_MINUTES =
            new AttributeBuilder<UserEntity, Integer>("remainMinutes", int.class)
                    .setProperty(new IntProperty<UserEntity>() {
                        @Override
                        public Integer get(UserEntity userEntity) {
                            return userEntity.remainMinutes;
                        }

                        @Override
                        public void set(UserEntity userEntity, Integer value) {
                            userEntity.remainMinutes = value;
                        }

                        @Override
                        public int getInt(UserEntity userEntity) {
                            return userEntity.remainMinutes;
                        }

                        @Override
                        public void setInt(UserEntity userEntity, int value) {
                            userEntity.remainMinutes = value;
                        }
                    })
                    .setPropertyName("getRemainMinutes")
                    .setPropertyState(new Property<UserEntity, PropertyState>() {
                        @Override
                        public PropertyState get(UserEntity userEntity) {
                            return userEntity.$remainMinutes_state;
                        }

                        @Override
                        public void set(UserEntity userEntity, PropertyState value) {
                            userEntity.$remainMinutes_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(false)
                    .setUnique(false)
                    .build();

    /**
     * Same layout as REMAIN_DATES, backed by the remainSeconds field. It is the last attribute
     * declared before $TYPE.
     */
    public static final QueryAttribute<UserEntity, Integer> REMAIN_SECONDS =
            new AttributeBuilder<UserEntity, Integer>("remainSeconds", int.class)
                    .setProperty(new IntProperty<UserEntity>() {
                        @Override
                        public Integer get(UserEntity userEntity) {
                            return userEntity.remainSeconds;
                        }

                        @Override
                        public void set(UserEntity userEntity, Integer value) {
                            userEntity.remainSeconds = value;
                        }

                        @Override
                        public int getInt(UserEntity userEntity) {
                            return userEntity.remainSeconds;
                        }

                        @Override
                        public void setInt(UserEntity userEntity, int value) {
                            userEntity.remainSeconds = value;
                        }
                    })
                    .setPropertyName("getRemainSeconds")
                    .setPropertyState(new Property<UserEntity, PropertyState>() {
                        @Override
                        public PropertyState get(UserEntity userEntity) {
                            return userEntity.$remainSeconds_state;
                        }

                        @Override
                        public void set(UserEntity userEntity, PropertyState value) {
                            userEntity.$remainSeconds_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(false)
                    .setUnique(false)
                    .build();

    /**
     * Per-attribute state slots that the proxy reaches only through each attribute's
     * setPropertyState accessor. They start null until the proxy assigns a state.
     */
    private PropertyState $id_state;

    private PropertyState $memberId_state;

    private PropertyState $username_state;

    private PropertyState $email_state;

    private PropertyState $active_state;

    private PropertyState $endTime_state;

    private PropertyState $pay_state;

    private PropertyState $remainDates_state;

    private PropertyState $remainHours_state;

    private PropertyState $remainMinutes_state;

    private PropertyState $remainSeconds_state;
    /**
     * Describes the entity to the store under the name "User" with User as the base type. Static
     * fields are initialized in text order, so every attribute above is already built when
     * addAttribute runs. PARCELER is placed after this for the same reason.
     */
    public static final Type<UserEntity> $TYPE =
            new TypeBuilder<UserEntity>(UserEntity.class, "User")
                    .setBaseType(User.class)
                    .setCacheable(true)
                    .setImmutable(false)
                    .setReadOnly(false)
                    .setStateless(false)
                    .setView(false)
                    .setFactory(new Supplier<UserEntity>() {
                        @Override
                        public UserEntity get() {
                            return new UserEntity();
                        }
                    })
                    .setProxyProvider(new Function<UserEntity, EntityProxy<UserEntity>>() {
                        @Override
                        public EntityProxy<UserEntity> apply(UserEntity entity) {
                            return entity.$proxy;
                        }
                    })
                    .addAttribute(END_TIME)
                    .addAttribute(REMAIN_SECONDS)
                    .addAttribute(ACTIVE)
                    .addAttribute(REMAIN_DATES)
                    .addAttribute(REMAIN_MINUTES)
                    .addAttribute(MEMBER_ID)
                    .addAttribute(USERNAME)
                    .addAttribute(PAY)
                    .addAttribute(REMAIN_HOURS)
                    .addAttribute(ID)
                    .addAttribute(EMAIL)
                    .build();

    // Must be declared after $TYPE so the type is already built
    private static final EntityParceler<UserEntity> PARCELER = new EntityParceler<>($TYPE);
}
