/*
 * Signs the username and password into a form, posts it to the authentication service on a
 * background thread, and on a successful reply copies the returned account fields into
 * UserPreferences. The caller passes the username and password to execute. onPreExecute marks the
 * task as requesting, doInBackground does the network and JSON work, and onPostExecute clears the
 * flag and reports the boolean result with an error code to the registered SimpleTaskInterface.
 * removeCallback lets an owner detach so that no result is delivered.
 */
package th.co.jalnevia.vpn4game.login;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.IOException;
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
import th.co.jalnevia.vpn4game.utils.OkHttpUtils;
import th.co.jalnevia.vpn4game.utils.SignatureUtils;

class LoginAsyncTask extends AsyncTask<String, Boolean, Boolean> {

    private Context mContext;
    /**
     * True from onPreExecute until onPostExecute or either onCancelled runs. Because execute calls
     * onPreExecute synchronously on the calling thread, isRequesting already returns true right
     * after execute returns.
     */
    private boolean mIsRequest;
    private SimpleTaskInterface mCallback;

    @SuppressWarnings("WeakerAccess")
    public static final int CODE_AUTHEN_WRONG = 1;
    public static final int CODE_OTHER = 2;


    /**
     * Zero means no specific error was recorded. It is written on the worker thread in
     * doInBackground and read in onPostExecute.
     */
    private int mErrorCode = 0;


    LoginAsyncTask(Context context) {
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


    private FormBody generateFormBody(String username, String password) {
        SignatureUtils signatureUtils = new SignatureUtils(mContext);
        String userToken = signatureUtils.generateUserToken(username, password);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("nonce", signatureUtils.generateNonce());
        hashMap.put("user_token", userToken);
        hashMap.put("client_os", "android");
        // The signature is computed over nonce, user_token and client_os before it is put into the
        // map, so it does not cover itself. Adding it earlier would change the signed input.
        String signature = signatureUtils.generateSignature(hashMap);
        hashMap.put("signature", signature);

        return OkHttpUtils.convertHashMap2FormBody(hashMap);
    }


    private String getUrl() {
        Resources res = mContext.getResources();
        String baseUrl = res.getString(R.string.base_url);
        // service_authen_url is a format string whose placeholder receives base_url.
        return String.format(res.getString(R.string.service_authen_url), baseUrl);
    }


    @Override
    protected Boolean doInBackground(String... params) {
        // Only the first two arguments are used, as username and password. Fewer arguments fail
        // the task with an exception instead of a false result.
        if (params.length < 2)
            throw new RuntimeException("You must assign username & password");

        String username = params[0];
        String password = params[1];

        FormBody formBody = generateFormBody(username, password);
        String url = getUrl();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try {
            final Response response = client.newCall(request).execute();
            final ResponseBody body = response.body();

            // Needs both a non-null body and a successful status. ResponseBody.string() reads the
            // whole body and closes it, which releases the response on this path.
            if (body != null && response.isSuccessful()) {
                String strResult = body.string();
                JSONObject userObject = new JSONObject(strResult);

                // Each getInt or getString throws JSONException on a missing or mistyped key. A
                // partial reply can therefore leave earlier fields already saved while the task
                // returns false.
                UserPreferences.setMemberId(mContext, userObject.getInt("id"));
                UserPreferences.setEmail(mContext, userObject.getString("email"));
                UserPreferences.setUsername(mContext, userObject.getString("username"));
                UserPreferences.setExpiredDateString(mContext, userObject.getString("end"));

                // Handle trial case
                boolean isTrial;
                if (userObject.getInt("is_trial") == 0) {
                    isTrial = true;
                } else {
                    isTrial = false;
                }

                // Handle account active
                boolean isActive;
                if (userObject.getInt("active") == 0) {
                    isActive = false;
                } else {
                    isActive = true;
                }

                UserPreferences.setIsTrial(mContext, isTrial);
                UserPreferences.setIsActive(mContext, isActive);

            } else {
                // Only status 400 maps to the wrong-credentials code; any other failing status
                // leaves the code at zero.
                if (response.code() == 400) {
                    // Incorrect username/password
                    mErrorCode = CODE_AUTHEN_WRONG;
                }
                response.close();
                return false;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mIsRequest = false;

        if (mCallback != null) {
            // A zero code becomes CODE_OTHER here. Callers therefore receive 1 only after a 400
            // reply and 2 in every other case, success included.
            if (mErrorCode == 0) {
                mErrorCode = CODE_OTHER;
            }
            mCallback.onTaskDone(result, mErrorCode);
        }
    }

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
