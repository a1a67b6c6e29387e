package th.co.jalnevia.vpn4game.model;

import android.databinding.Bindable;
import android.databinding.Observable;
import android.os.Parcelable;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Index;
import io.requery.Key;
import io.requery.ManyToOne;
import io.requery.Persistable;

@Entity
public interface ServerPort extends Observable, Parcelable, Persistable {
    @Generated
    @Key
    int getId();

    @Bindable
    @Index
    String getServerIp();

    @Bindable
    String getProto();

    @Bindable
    int getPort();

    @Bindable
    String getFileName();

    @Bindable
    String getUpdated();

    @Bindable
    String getConfigUpdated();

    @ManyToOne
    @Bindable
    Server getServer();

    @Bindable
    String getCountryName();

    @Bindable
    String getCountryAbbr();

    @Bindable
    String getServerName();

    void setServerIp(String serverIp);

    void setProto(String proto);

    void setPort(int port);

    void setFileName(String fileName);

    void setUpdated(String updated);

    void setConfigUpdated(String configUpdated);

    void setServer(Server server);

    void setCountryName(String countryName);

    void setCountryAbbr(String countryAbbr);

    void setServerName(String serverName);
}
