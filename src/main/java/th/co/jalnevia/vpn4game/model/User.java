package th.co.jalnevia.vpn4game.model;

import android.databinding.Bindable;
import android.databinding.Observable;
import android.os.Parcelable;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Index;
import io.requery.Key;
import io.requery.Persistable;

@Entity
public interface User extends Persistable, Parcelable, Observable {

    @Key @Generated
    int getId();

    @Index("member_id_index")
    int getMemberId();

    @Bindable
    String getUsername();

    @Bindable
    String getEndTime();

    @Bindable
    String getEmail();

    @Bindable
    int getRemainDates();

    @Bindable
    int getRemainHours();

    @Bindable
    int getRemainMinutes();

    @Bindable
    int getRemainSeconds();

    @Bindable
    int getPay();

    @Bindable
    int getActive();

    void setMemberId(int memberId);
    void setUsername(String username);
    void setEndTime(String endTime);
    void setEmail(String email);
    void setRemainDates(int remainDates);
    void setRemainHours(int remainHours);
    void setRemainMinutes(int remainMinutes);
    void setRemainSeconds(int remainSeconds);
    void setPay(int pay);
    void setActive(int active);
}
