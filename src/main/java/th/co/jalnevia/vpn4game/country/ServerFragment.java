/*
 * Shows the servers of one country, chosen by the abbreviation passed to newInstance, as a
 * tappable list and reports the tapped server to the hosting activity. The abbreviation travels
 * through the fragment arguments into mAbbr in onCreate. onStart then loads that country from the
 * application's data store, sorts its servers, attaches the adapter and picks the flag drawable.
 * The adapter reads mServerList, and each view holder reads mFlagId when it is created, so both
 * must be filled before rows are created. Taps go to the listener captured in onAttach and cleared
 * in onDetach.
 */
package th.co.jalnevia.vpn4game.country;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.requery.Persistable;
import io.requery.sql.EntityDataStore;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import th.co.jalnevia.vpn4game.R;
import th.co.jalnevia.vpn4game.core.VPNApplication;
import th.co.jalnevia.vpn4game.model.CountryEntity;
import th.co.jalnevia.vpn4game.model.CountryUtils;
import th.co.jalnevia.vpn4game.model.Server;
import th.co.jalnevia.vpn4game.model.ServerEntity;

/**
 * A fragment representing a list of servers of one country.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnServerSelectListener}
 * interface.
 */
public class ServerFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the country abbreviation and onCreate reads it
     * back.
     */
    private static final String ARG_ABBR = "abbr";
    private String mAbbr;
    private RecyclerView mRecyclerView;
    private List<Server> mServerList;
    /**
     * Drawable resource id chosen by setFlag; every row's flag image uses this one value.
     */
    private int mFlagId;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ServerFragment() {
    }

    @SuppressWarnings("unused")
    public static ServerFragment newInstance(String abbr) {
        // The fragment manager re-creates the fragment through the empty constructor, so the
        // abbreviation is kept in the arguments Bundle, which is restored, rather than only in a
        // field.
        ServerFragment fragment = new ServerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ABBR, abbr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mAbbr stays null.
        if (getArguments() != null) {
            mAbbr = getArguments().getString(ARG_ABBR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_server);

        return view;
    }

    private void setFlag(String abbr) {
        int id;
        // Matching ignores case: "JP" becomes "jp" and maps to the Japan drawable. "hk" and "cn"
        // share one image, and any other code falls to the default flag.
        switch (abbr.toLowerCase()) {
            case "th":
                id = R.drawable.ic_thai;
                break;
            case "jp":
                id = R.drawable.ic_japan;
                break;
            case "sg":
                id = R.drawable.ic_singapore;
                break;
            case "us":
                id = R.drawable.ic_usa;
                break;
            case "hk":
            case "cn":
                id = R.drawable.ic_hongkong;
                break;
            case "kr":
                id = R.drawable.ic_korea;
                break;
            case "uk":
                id = R.drawable.ic_united_kingdom;
                break;
            case "de":
                id = R.drawable.ic_german;
                break;
            case "ca":
                id = R.drawable.ic_canada;
                break;
            default:
                id = R.drawable.ic_flag_default;
        }

        mFlagId = id;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast assumes the host is an AppCompatActivity; the title is only set when that
        // activity has a support action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.select_server);
        }

        EntityDataStore<Persistable> dataStore = ((VPNApplication) activity.getApplication()).getData();
        CountryUtils utils = new CountryUtils(dataStore);
        // Looks the country up by the abbreviation from the arguments; its server list becomes the
        // adapter's data.
        CountryEntity countryEntity = utils.getByAbbr(mAbbr);

        mServerList = countryEntity.getServerList();
        // Sorts in place, ascending by server order: orders 3, 1, 2 end up as 1, 2, 3, and equal
        // orders compare as 0.
        Collections.sort(mServerList, new Comparator<Server>() {
            @Override
            public int compare(Server o1, Server o2) {
                int order1 = o1.getServerOrder();
                int order2 = o2.getServerOrder();
                return order1 < order2 ? -1
                        : order1 > order2 ? 1 : 0;
            }
        });

        ServerRecyclerViewAdapter adapter = new ServerRecyclerViewAdapter();
        mRecyclerView.setAdapter(adapter);
        // A fresh adapter and layout manager are set on every start, so rows are rebuilt from the
        // re-sorted list each time the fragment starts.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Sets mFlagId, which each view holder reads in its constructor.
        setFlag(mAbbr);
    }

    private OnServerSelectListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails here at attach time rather
        // than on the first tap.
        if (context instanceof OnServerSelectListener) {
            mListener = (OnServerSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnServerSelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference lets click handlers that outlive the attachment skip the callback
        // instead of calling a detached activity.
        mListener = null;
    }

    interface OnServerSelectListener {
        void onServerSelect(ServerEntity server);
    }

    private class ServerRecyclerViewAdapter extends RecyclerView.Adapter<ServerViewHolder> {

        @Override
        public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_country_item, parent, false);

            return new ServerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ServerViewHolder holder, int position) {
            // The cast expects the country's list to hold ServerEntity instances, since the
            // listener callback takes a ServerEntity.
            ServerEntity server = (ServerEntity) mServerList.get(position);

            holder.mTvName.setText(server.getName());
            holder.mServer = server;

            // A new listener is set on each bind; it reads holder.mServer at click time, so a
            // recycled holder reports the server it was last bound to.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onServerSelect(holder.mServer);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mServerList.size();
        }
    }

    class ServerViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mIVFlag;
        final TextView mTvName;
        ServerEntity mServer;

        public ServerViewHolder(View itemView) {
            super(itemView);

            mView = itemView;
            mIVFlag = (ImageView) itemView.findViewById(R.id.iv_flag);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            // The flag is set once, when the holder is created, and not in onBindViewHolder; all
            // rows in this list show the same country's flag.
            mIVFlag.setImageResource(mFlagId);
        }
    }
}
