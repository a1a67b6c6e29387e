package th.co.jalnevia.vpn4game.model;

import android.databinding.Bindable;
import android.databinding.Observable;
import android.os.Parcelable;

import io.requery.CascadeAction;
import io.requery.Entity;
import io.requery.Generated;
import io.requery.Index;
import io.requery.Key;
import io.requery.ManyToOne;
import io.requery.OneToMany;
import io.requery.Persistable;

import java.util.List;

@Entity
public interface Server extends Observable, Parcelable, Persistable {

    @Key
    @Generated
    int getId();

    @Bindable
    @ManyToOne
    Country getCountry();

    @Bindable
    String getName();

    @Bindable
    @Index(value = "ip_index")
    String getIp();

    @Bindable
    String getUpdated();

    @Bindable
    int getServerOrder();

    @Bindable
    int getServerStatus();

    @Bindable
    boolean getEnable();

    void setCountry(Country country);

    @OneToMany(mappedBy = "server",
            cascade = {CascadeAction.DELETE, CascadeAction.SAVE})
    List<ServerPort> getPort();

    void setName(String value);

    void setServerOrder(int value);

    void setUpdated(String value);

}
