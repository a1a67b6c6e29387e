/*
 * Posts a signed form to the user service on a background thread and parses the JSON account
 * record into UserPreferences. It then reports the outcome on the main thread through the optional
 * SimpleTaskInterface callback. The form carries a nonce and a user token from SignatureUtils,
 * plus a signature over those two fields. mIsRequest is set in onPreExecute and cleared in
 * onPostExecute or either onCancelled, so isRequesting() tells callers whether a run is in flight.
 * removeCallback() detaches the listener, after which onPostExecute calls nothing.
 */
package th.co.jalnevia.vpn4game.account;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.jalnevia.vpn4game.R;
import th.co.jalnevia.vpn4game.UserPreferences;
import th.co.jalnevia.vpn4game.login.SimpleTaskInterface;
import th.co.jalnevia.vpn4game.utils.DateUtils;
import th.co.jalnevia.vpn4game.utils.OkHttpUtils;
import th.co.jalnevia.vpn4game.utils.SignatureUtils;

/**
 * Refreshes the signed-in account: expiry date, active flag and the time that remains. Params are
 * username then password; a failed request leaves the stored account as it was.
 */
public class UserAsyncTask extends AsyncTask<String, Boolean, Boolean> {

    /**
     * Used on the background thread for resources, SignatureUtils and UserPreferences.
     */
    private Context mContext;
    /**
     * Written only from AsyncTask's main-thread callbacks: onPreExecute, onPostExecute and
     * onCancelled.
     */
    private boolean mIsRequest;
    /**
     * When null, the result is dropped.
     */
    private SimpleTaskInterface mCallback;

    public UserAsyncTask(Context context) {
        mContext = context;
    }

    public void setCallback(SimpleTaskInterface callback) {
        mCallback = callback;
    }

    public void removeCallback() {
        mCallback = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mIsRequest = true;
    }

    /**
     * The signature is computed before it is put into the map, so it covers only nonce and
     * user_token; any field added before generateSignature would change what is signed.
     */
    private FormBody generateFormBody(String username, String password) {
        SignatureUtils signatureUtils = new SignatureUtils(mContext);
        String userToken = signatureUtils.generateUserToken(username, password);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("nonce", signatureUtils.generateNonce());
        hashMap.put("user_token", userToken);
        String signature = signatureUtils.generateSignature(hashMap);
        hashMap.put("signature", signature);

        return OkHttpUtils.convertHashMap2FormBody(hashMap);
    }

    /**
     * service_user_url is a format string that receives base_url as its only argument.
     */
    private String getUrl() {
        Resources res = mContext.getResources();
        String baseUrl = res.getString(R.string.base_url);
        return String.format(res.getString(R.string.service_user_url), baseUrl);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Missing credentials are thrown as an error rather than reported as a false result.
        if (params.length < 2)
            throw new RuntimeException("You must assign username & password");

        FormBody formBody = generateFormBody(params[0], params[1]);

        // Blocking execute() is used because doInBackground already runs off the main thread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(getUrl())
                .post(formBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            // Returns before any write to UserPreferences.
            if (body == null || !response.isSuccessful()) {
                return false;
            }

            // getInt and getString throw JSONException for a missing or mistyped key; it is caught
            // below and reported as false.
            JSONObject userObject = new JSONObject(body.string());
            int remainDates = userObject.getInt("remain_dates");
            int remainHours = userObject.getInt("remain_hours");
            int remainMinutes = userObject.getInt("remain_minutes");
            int remainSeconds = userObject.getInt("remain_seconds");

            // Expired once no time at all remains.
            boolean isExpired = remainDates <= 0 && remainHours <= 0
                    && remainMinutes <= 0 && remainSeconds <= 0;

            UserPreferences.setExpiredDateString(mContext, userObject.getString("end_time"));
            UserPreferences.setIsActive(mContext, userObject.getInt("active") != 0);
            UserPreferences.setRemainDays(mContext, remainDates);
            UserPreferences.setRemainHours(mContext, remainHours);
            UserPreferences.setRemainMinutes(mContext, remainMinutes);
            // Example: 0 days, 0 hours, 0 minutes, 5 seconds stores false; all four at 0 or below
            // stores true.
            UserPreferences.setIsExpired(mContext, isExpired);
            // Stamped from the device clock in DATE_FORMAT, not from a server time.
            UserPreferences.setLastUpdated(mContext,
                    DateUtils.convertDateToStringFormat(new Date(), DateUtils.DATE_FORMAT));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Cleared before the callback, which reads isRequesting() to tell whether all is done.
        mIsRequest = false;

        if (mCallback != null) {
            // Code 0 is passed on success and failure alike; only result tells them apart.
            mCallback.onTaskDone(result, 0);
        }
    }

    /**
     * Both cancel paths clear the flag so isRequesting() turns false without onPostExecute; the
     * callback is not called on cancel.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        mIsRequest = false;
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
        mIsRequest = false;
    }

    public boolean isRequesting() {
        return mIsRequest;
    }
}
