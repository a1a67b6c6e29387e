package th.co.jalnevia.vpn4game.model;

import android.databinding.Bindable;
import android.databinding.Observable;
import android.os.Parcelable;

import io.requery.CascadeAction;
import io.requery.Entity;
import io.requery.Generated;
import io.requery.Index;
import io.requery.Key;
import io.requery.OneToMany;
import io.requery.Persistable;

import java.util.List;

@Entity
public interface Country extends Parcelable, Persistable, Observable {

    @Key
    @Generated
    int getId();

    @Bindable
    @Index(value = "abbr_index")
    String getAbbr();

    void setAbbr(String value);

    @OneToMany(mappedBy = "country",
            cascade = {CascadeAction.DELETE, CascadeAction.SAVE})
    List<Server> getServerList();

    @Bindable
    String getName();

    @Bindable
    void setName(String name);

    @Bindable
    String getUpdated();

    void setUpdated(String value);

}
