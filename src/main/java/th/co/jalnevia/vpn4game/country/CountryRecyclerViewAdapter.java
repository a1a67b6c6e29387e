/*
 * Binds countries to rows showing the name and a flag, and passes a row tap to the listener given
 * at construction. The list is the fragment's own instance, so the fragment updates the rows by
 * clearing and refilling it and calling notifyDataSetChanged.
 */
package th.co.jalnevia.vpn4game.country;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import th.co.jalnevia.vpn4game.R;
import th.co.jalnevia.vpn4game.model.Country;

class CountryRecyclerViewAdapter extends RecyclerView.Adapter<CountryRecyclerViewAdapter.CountryViewHolder> {

    /**
     * Shared with the fragment, not copied.
     */
    List<Country> countries;
    CountryFragment.OnCountryListInteractionListener mCallback;

    CountryRecyclerViewAdapter(List<Country> countries, CountryFragment.OnCountryListInteractionListener callback){
        this.countries = countries;
        this.mCallback = callback;
    }

    @Override
    public CountryRecyclerViewAdapter.CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_country_item, parent, false);
        return new CountryRecyclerViewAdapter.CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CountryRecyclerViewAdapter.CountryViewHolder holder, int position) {
        Country country = this.countries.get(position);
        holder.mTvName.setText(country.getName());
        holder.mCountry = country;

        // The abbreviation is lower-cased before matching, so "JP" and "jp" both show the Japan
        // flag. "hk" and "cn" share one drawable, and any unmatched code gets the default flag.
        String abbr = country.getAbbr().toLowerCase();
        switch (abbr){
            case "th":
                holder.mImageCountry.setImageResource(R.drawable.ic_thai);
                break;
            case "jp":
                holder.mImageCountry.setImageResource(R.drawable.ic_japan);
                break;
            case "sg":
                holder.mImageCountry.setImageResource(R.drawable.ic_singapore);
                break;
            case "us":
                holder.mImageCountry.setImageResource(R.drawable.ic_usa);
                break;
            case "hk":
            case "cn":
                holder.mImageCountry.setImageResource(R.drawable.ic_hongkong);
                break;
            case "kr":
                holder.mImageCountry.setImageResource(R.drawable.ic_korea);
                break;
            case "uk":
                holder.mImageCountry.setImageResource(R.drawable.ic_united_kingdom);
                break;
            case "de":
                holder.mImageCountry.setImageResource(R.drawable.ic_german);
                break;
            case "ca":
                holder.mImageCountry.setImageResource(R.drawable.ic_canada);
                break;
            default:
                holder.mImageCountry.setImageResource(R.drawable.ic_flag_default);
        }


        // A new listener is set on every bind. It reads holder.mCountry at click time, so a
        // recycled row reports the country it currently shows.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No call is made when the adapter was built without a listener.
                if(mCallback != null){
                    mCallback.onCountryListInteraction(holder.mCountry);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.countries.size();
    }

    /**
     * Caches the row's views and the country bound to it, which the click listener reads.
     */
    class CountryViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mTvName;
        Country mCountry;
        ImageView mImageCountry;

        private CountryViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mImageCountry = (ImageView) itemView.findViewById(R.id.iv_flag);
        }
    }
}
