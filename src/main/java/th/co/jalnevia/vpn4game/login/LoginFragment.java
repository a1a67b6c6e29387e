/*
 * Shows the login form and drives sign-in. A button press or the keyboard Done action validates
 * the fields and starts a LoginAsyncTask, and its success starts a UserAsyncTask and a
 * CountryAsyncTask side by side. When a username and password are already stored, onResume skips
 * the form and refreshes only data older than a day. The two follow-up tasks share
 * isRequestUserDone, isRequestCountryDone and checkAllRequestDone, which hides the spinner and
 * notifies the hosting activity once neither task is still running. The activity must implement
 * OnLoginSuccess. onDestroy cancels running tasks and detaches their callbacks.
 */
package th.co.jalnevia.vpn4game.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;

import io.requery.Persistable;
import io.requery.sql.EntityDataStore;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import th.co.jalnevia.vpn4game.ConnectPreferences;
import th.co.jalnevia.vpn4game.R;
import th.co.jalnevia.vpn4game.UserPreferences;
import th.co.jalnevia.vpn4game.account.UserAsyncTask;
import th.co.jalnevia.vpn4game.core.VPNApplication;
import th.co.jalnevia.vpn4game.country.CountryAsyncTask;
import th.co.jalnevia.vpn4game.utils.DateUtils;

public class LoginFragment extends Fragment implements View.OnClickListener
        , TextView.OnEditorActionListener {

    /**
     * Set from the hosting activity in onAttach and cleared in onDetach. checkAllRequestDone calls
     * it without a null check.
     */
    OnLoginSuccess mLoginCallback;
    EntityDataStore<Persistable> mDataStore;
    Activity mActivity;
    Button btnLogin;
    Button btnSignUp;
    EditText edtUsername;
    EditText edtPassword;
    ProgressBar progressBar;

    LoginAsyncTask mLoginAsyncTask;
    UserAsyncTask mUserAsyncTask;
    CountryAsyncTask mCountryAsyncTask;


    /**
     * Each flag records whether its refresh succeeded, or counts as succeeded because its data was
     * still fresh. checkAllRequestDone shows a warning unless both are true.
     */
    boolean isRequestUserDone = false;
    boolean isRequestCountryDone = false;


    /**
     * Called by checkAllRequestDone after the post-login refreshes finish, whether or not they
     * succeeded.
     */
    interface OnLoginSuccess {
        void onLoginSuccessListener();
    }

    SimpleTaskInterface mLoginRequestDone = new SimpleTaskInterface() {
        @Override
        public void onTaskDone(boolean isSuccess, int code) {
            // The password is trimmed, matching what startLogin sent. The username is used as
            // typed for the analytics event and for remembering the last username.
            String username = edtUsername.getText().toString();
            String password = edtPassword.getText().toString().trim();

            // Tracking using Fabric
            Answers.getInstance().logLogin(new LoginEvent()
                    .putMethod("login")
                    .putSuccess(isSuccess)
                    .putCustomAttribute("username", username));

            if (isSuccess && mLoginAsyncTask != null) {
                // On success, the username that LoginAsyncTask saved from the server reply
                // replaces the typed one. Both follow-up tasks receive it with the trimmed
                // password, and the spinner stays visible until checkAllRequestDone sees both
                // finished.
                username = UserPreferences.getUsername(mActivity);
                UserPreferences.setPassword(mActivity, password);
                UserPreferences.setLastUsername(mActivity, username);
                mUserAsyncTask = new UserAsyncTask(mActivity);
                mUserAsyncTask.setCallback(mUserRequestDone);
                mUserAsyncTask.execute(username, password);

                // Update country list
                mCountryAsyncTask = new CountryAsyncTask(mActivity, mDataStore);
                mCountryAsyncTask.setCallback(mCountryRequestDone);
                mCountryAsyncTask.execute(username, password);
            } else {
                // On failure the typed username is remembered so onResume can prefill it next
                // time. An empty field keeps the earlier value.
                if (username.length() > 0) {
                    UserPreferences.setLastUsername(getActivity(), username);
                }
                // CODE_AUTHEN_WRONG arrives only for an HTTP 400 reply; every other failure shows
                // the generic message.
                if (code == LoginAsyncTask.CODE_AUTHEN_WRONG) {
                    Toast.makeText(mActivity, R.string.username_or_password_invalid,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, R.string.login_failed, Toast.LENGTH_SHORT).show();
                }
                toggleLoading(false);
            }
        }
    };
    SimpleTaskInterface mUserRequestDone = new SimpleTaskInterface() {
        @Override
        public void onTaskDone(boolean isSuccess, int code) {
            isRequestUserDone = isSuccess;
            checkAllRequestDone();
        }
    };
    SimpleTaskInterface mCountryRequestDone = new SimpleTaskInterface() {
        @Override
        public void onTaskDone(boolean isSuccess, int code) {
            isRequestCountryDone = isSuccess;
            checkAllRequestDone();
        }
    };


    /**
     * Runs when each follow-up task completes and once from onResume. It proceeds only when no
     * created task still reports that it is requesting, and a null task counts as done. For
     * example, if only the country list is stale and mUserAsyncTask was never created, the flow
     * completes as soon as the country task reports back.
     */
    void checkAllRequestDone() {
        if ((mUserAsyncTask == null || !mUserAsyncTask.isRequesting() )
                && (mCountryAsyncTask == null || !mCountryAsyncTask.isRequesting())) {
            toggleLoading(false);

            // Show error toast if user or country api pull is fail.
            if (!(isRequestUserDone && isRequestCountryDone)) {
                Toast.makeText(mActivity, R.string.failed_to_update, Toast.LENGTH_SHORT).show();
            }

            // The activity is notified even when a refresh failed; the toast above is the only
            // sign of the failure.
            mLoginCallback.onLoginSuccessListener();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        btnLogin = (Button) view.findViewById(R.id.btn_login);
        edtUsername = (EditText) view.findViewById(R.id.edt_username);
        edtPassword = (EditText) view.findViewById(R.id.edt_password);
        edtPassword.setOnEditorActionListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        btnLogin.setOnClickListener(this);
        progressBar.setVisibility(View.GONE);

        btnSignUp = (Button) view.findViewById(R.id.btn_sign_up);
        btnSignUp.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The data store comes from the application object and is later handed to each
        // CountryAsyncTask.
        mDataStore = ((VPNApplication) mActivity.getApplication()).getData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // In case user already logged in
        String username = UserPreferences.getUsername(mActivity);
        String password = UserPreferences.getPassword(mActivity);

        // With both values stored, the form is skipped and only outdated data is refreshed. If
        // nothing is outdated, no task starts and checkAllRequestDone notifies the activity at
        // once.
        if (username != null && password != null) {
            // Update user data
            if (isUserOutdated()) {
                mUserAsyncTask = new UserAsyncTask(mActivity);
                mUserAsyncTask.setCallback(mUserRequestDone);
                mUserAsyncTask.execute(username, password);
            } else {
                isRequestUserDone = true;
            }

            // Update country list
            if (isCountryOutdated()) {
                mCountryAsyncTask = new CountryAsyncTask(mActivity, mDataStore);
                mCountryAsyncTask.setCallback(mCountryRequestDone);
                mCountryAsyncTask.execute(username, password);
            } else {
                isRequestCountryDone = true;
            }

            // Loading is shown before checkAllRequestDone, which hides it again straight away when
            // no task was started.
            toggleLoading(true);

            checkAllRequestDone();
        } else {
            String lastUsername = UserPreferences.getLastUsername(mActivity);
            // Prefills the field with the username remembered from the last attempt, if any.
            if (lastUsername != null) {
                edtUsername.setText(lastUsername);
            }
        }
    }

    private boolean isUserOutdated() {
        final String lastUpdated = UserPreferences.getLastUpdated(getContext());
        boolean isOutdated = true;
        Date current = new Date();
        Date parsedDate;
        try {
            parsedDate = DateUtils.convertStringToDate(lastUpdated, DateUtils.DATE_FORMAT);
            // Elapsed time is truncated to whole days. A stamp 23 hours old gives 0 and counts as
            // fresh, while one 25 hours old gives 1 and is refreshed. A stamp in the future gives
            // a negative value and also counts as fresh.
            long diff = (current.getTime() - parsedDate.getTime()) / 1000 / 60 / 60 / 24;
            if (diff < 1) {
                isOutdated = false;
            } else {
                isOutdated = true;
            }
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        return isOutdated;
    }

    private boolean isCountryOutdated() {
        // Applies the same one-day rule as isUserOutdated to the country list's stamp from
        // ConnectPreferences.
        final String lastUpdated = ConnectPreferences.getLastUpdated(getContext());
        boolean isOutdated = true;
        try {
            Date current = new Date();
            Date parsedDate = DateUtils.convertStringToDate(lastUpdated, DateUtils.DATE_FORMAT);
            long diff = (current.getTime() - parsedDate.getTime()) / 1000 / 60 / 60 / 24;
            if (diff < 1) {
                isOutdated = false;
            } else {
                isOutdated = true;
            }
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        return isOutdated;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Running tasks are cancelled, and every created task loses its callback. A result
        // arriving after destruction then cannot reach the destroyed views or activity.
        if (mLoginAsyncTask != null) {
            if (mLoginAsyncTask.isRequesting()) {
                mLoginAsyncTask.cancel(true);
            }
            mLoginAsyncTask.removeCallback();
        }

        if (mUserAsyncTask != null) {
            if (mUserAsyncTask.isRequesting()) {
                mUserAsyncTask.cancel(true);
            }
            mUserAsyncTask.removeCallback();
        }

        if (mCountryAsyncTask != null) {
            if (mCountryAsyncTask.isRequesting()) {
                mCountryAsyncTask.cancel(true);
            }
            mCountryAsyncTask.removeCallback();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_login) {
            onButtonLoginClickListener();
        } else if (id == R.id.btn_sign_up) {
            onButtonSignupClickListener();
        }
    }


    private void startLogin(String username, String password) {
        toggleLoading(true);
        // Loading is shown first. This hides the form and buttons, so the request cannot be
        // submitted again while it runs.
        mLoginAsyncTask = new LoginAsyncTask(mActivity);
        mLoginAsyncTask.setCallback(mLoginRequestDone);
        mLoginAsyncTask.execute(username.trim(), password.trim());
    }


    private void onButtonSignupClickListener() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // English is the default. Only a device language of Thai selects the Thai page, and the
        // chosen code fills the placeholder in signup_url.
        String lang = "en";

        final String deviceLang = Locale.getDefault().getLanguage();
        if (deviceLang != null && deviceLang.equalsIgnoreCase("th")) {
            lang = "th";
        }
        String url = String.format(getString(R.string.signup_url), lang);

        intent.setData(Uri.parse(url));
        startActivity(intent);
    }


    private void onButtonLoginClickListener() {
        // Hide keyboard
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Validation rejects only empty text; whitespace is trimmed later, in startLogin.
        String username = edtUsername.getText().toString();
        String password = edtPassword.getText().toString();

        // Validate input
        if (username.length() == 0) {
            Toast.makeText(getActivity(), R.string.username_required, Toast.LENGTH_SHORT).show();
        } else if (password.length() == 0) {
            Toast.makeText(getActivity(), R.string.password_required, Toast.LENGTH_SHORT).show();
        } else {
            startLogin(username, password);
        }
    }


    /**
     * The progress bar and the form are never visible together. While loading, both fields and
     * both buttons are gone.
     */
    private void toggleLoading(boolean isLoading) {
        if (isLoading) {
            // Start loading
            progressBar.setVisibility(View.VISIBLE);
            edtUsername.setVisibility(View.GONE);
            edtPassword.setVisibility(View.GONE);
            btnLogin.setVisibility(View.GONE);
            btnSignUp.setVisibility(View.GONE);
        } else {
            // Stop loading
            progressBar.setVisibility(View.GONE);
            edtUsername.setVisibility(View.VISIBLE);
            edtPassword.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.VISIBLE);
            btnSignUp.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // The Done action on the password field goes through performClick, so it follows the same
        // validation path as tapping the login button.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            btnLogin.performClick();
            handled = true;
        }
        return handled;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement OnLoginSuccess fails the cast here. The error is
            // rethrown so it surfaces when the fragment attaches rather than at the first
            // callback.
            mLoginCallback = (OnLoginSuccess) getActivity();
        } catch (Exception e) {
            throw new RuntimeException("OnLoginSuccess not implements on activity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment keeps no reference to the activity.
        mLoginCallback = null;
    }

}
