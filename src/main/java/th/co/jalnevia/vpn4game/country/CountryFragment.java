/*
 * Shows the stored countries and lets the user refresh them from the server. The list is reloaded
 * from the database through CountryUtils on every resume and after each refresh. The refresh menu
 * item runs a CountryAsyncTask with the saved credentials and hides the list behind a progress bar
 * until onTaskDone. Taps go through the adapter to the hosting activity, which must implement
 * OnCountryListInteractionListener and be an AppCompatActivity.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.requery.Persistable;
import io.requery.sql.EntityDataStore;

import java.util.ArrayList;
import java.util.List;

import th.co.jalnevia.vpn4game.R;
import th.co.jalnevia.vpn4game.UserPreferences;
import th.co.jalnevia.vpn4game.core.VPNApplication;
import th.co.jalnevia.vpn4game.login.SimpleTaskInterface;
import th.co.jalnevia.vpn4game.model.Country;
import th.co.jalnevia.vpn4game.model.CountryUtils;

public class CountryFragment extends Fragment implements SimpleTaskInterface {
    private CountryRecyclerViewAdapter mAdapter;

    /**
     * The same list instance is handed to the adapter, so it is only ever cleared and refilled,
     * never replaced.
     */
    private List<Country> mCountries = new ArrayList<>();
    private EntityDataStore<Persistable> mDataStore;
    private CountryAsyncTask mCountryAsync;


    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;

    interface OnCountryListInteractionListener {
        void onCountryListInteraction(Country country);
    }
    private OnCountryListInteractionListener mListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mListener already holds the activity here, and the
        // adapter keeps that reference.
        this.mAdapter = new CountryRecyclerViewAdapter(this.mCountries, this.mListener);
        // The cast requires the application object to be a VPNApplication.
        this.mDataStore = ((VPNApplication) getActivity().getApplication()).getData();
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_country, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){
            case R.id.btn_refresh:
                onRefreshButtonClick();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_country, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_country);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Hidden until a refresh starts.
        mProgressBar.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar != null){
            actionBar.setTitle(R.string.select_country);
        }

        // The adapter and layout manager are set again on each start; the adapter itself is
        // created once in onCreate.
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener check runs before the AppCompatActivity check; onStart depends on the
        // latter to read the support action bar.
        if(!(context instanceof OnCountryListInteractionListener)){
            throw new RuntimeException(context.getPackageName() + " must implements OnCountryListInteractionListener");
        }

        this.mListener = (OnCountryListInteractionListener) context;
        if(!(context instanceof AppCompatActivity)){
            throw new RuntimeException(context.getPackageName() + " must implements AppCompatActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears only the fragment's field; the adapter keeps its own reference.
        this.mListener = null;
    }

    private void refreshCountryList(){
        CountryUtils utils = new CountryUtils(mDataStore);
        // Clearing and refilling the shared list, then notifying, keeps the adapter's data and its
        // row count in step.
        mCountries.clear();
        List<Country> countries = utils.getAll();
        mCountries.addAll(countries);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume shows rows written while the fragment was in the background.
        refreshCountryList();
    }

    private void onRefreshButtonClick(){
        // While a task is between onPreExecute and completion, a new refresh is refused with a
        // toast.
        if(mCountryAsync != null && mCountryAsync.isRequesting()){
            Toast.makeText(getContext(), "Requesting. please wait", Toast.LENGTH_SHORT).show();
        }else{
            Context context = this.getContext();
            // A new task is built on each refresh, because an AsyncTask instance can be executed
            // only once.
            mCountryAsync = new CountryAsyncTask(context, mDataStore);
            mCountryAsync.setCallback(this);

            mRecyclerView.setVisibility(View.GONE);
            String username = UserPreferences.getUsername(context);
            String password = UserPreferences.getPassword(context);
            mProgressBar.setVisibility(View.VISIBLE);
            mCountryAsync.execute(username, password);
        }
    }

    @Override
    public void onTaskDone(boolean status, int requestCode) {
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        refreshCountryList();
    }
}
