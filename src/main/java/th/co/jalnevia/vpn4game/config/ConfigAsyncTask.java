/*
 * Fetches configuration text from a remote endpoint on a background thread and writes one client
 * config file for each stored port record of a given server IP. The constructor captures the
 * context, IP, callback and the application's data store. doInBackground builds a signed form from
 * the stored credentials, posts it, and on a successful reply passes the body to
 * generateConfigFile. That method prefixes each file with tunnel, protocol and remote lines from
 * the port record, then reads the first port's file back for logging. onPostExecute reports the
 * boolean result to the callback on the main thread.
 */
package th.co.jalnevia.vpn4game.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import io.requery.Persistable;
import io.requery.sql.EntityDataStore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import th.co.jalnevia.vpn4game.R;
import th.co.jalnevia.vpn4game.UserPreferences;
import th.co.jalnevia.vpn4game.core.VPNApplication;
import th.co.jalnevia.vpn4game.model.ServerPort;
import th.co.jalnevia.vpn4game.model.ServerPortEntity;
import th.co.jalnevia.vpn4game.model.ServerPortUtils;
import th.co.jalnevia.vpn4game.utils.OkHttpUtils;
import th.co.jalnevia.vpn4game.utils.SignatureUtils;

public class ConfigAsyncTask extends AsyncTask<String, Void, Boolean> {

    /**
     * May be null, in which case the result is not reported to anyone.
     */
    private OnConfigRequestDone mCallback;
    private Context mContext;
    private String mServerIp;
    private EntityDataStore<Persistable> mDataStore;

    public ConfigAsyncTask(Context context, String serverIp, OnConfigRequestDone callback) {
        mServerIp = serverIp;
        mContext = context;
        // Assumes the application object is a VPNApplication; any other type fails with a
        // ClassCastException here, at construction.
        mDataStore = ((VPNApplication) mContext.getApplicationContext()).getData();
        mCallback = callback;
    }

    /**
     * Throws before any network work if either credential is missing.
     */
    private FormBody generateFormBody() {
        String username = UserPreferences.getUsername(mContext);
        String password = UserPreferences.getPassword(mContext);

        if (username == null || password == null) {
            throw new RuntimeException("username & password not set ");
        }

        SignatureUtils signatureUtils = new SignatureUtils(mContext);
        String userToken = signatureUtils.generateUserToken(username, password);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("server_ip", mServerIp);
        hashMap.put("nonce", signatureUtils.generateNonce());
        hashMap.put("user_token", userToken);
        // The signature is computed over server_ip, nonce and user_token only, because "signature"
        // is put into the map after this call.
        String signature = signatureUtils.generateSignature(hashMap);
        hashMap.put("signature", signature);

        return OkHttpUtils.convertHashMap2FormBody(hashMap);
    }

    private String getUrl() {
        Resources res = mContext.getResources();
        String baseUrl = res.getString(R.string.base_url);
        // The service_config_url resource is a format string that takes base_url as its format
        // argument.
        return String.format(res.getString(R.string.service_config_url), baseUrl);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The varargs params are not read; the IP comes from the constructor.
        FormBody formBody = generateFormBody();
        String url = getUrl();

        // A new client is built for every run, so no connection pool is shared between tasks.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        try {
            Response response = client.newCall(request).execute();
            // Only a successful response with a body is written as config.
            if (response.body() == null || !response.isSuccessful()) {
                response.close();
                return false;
            } else {
                // ResponseBody.string() reads the whole body into memory and closes the response.
                String config = response.body().string();
                // Write failures are caught per port inside this call, so true is returned even if
                // no file was written or no port rows exist.
                generateConfigFile(config);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs on the background thread; each file is the port header plus the full downloaded text.
     */
    private void generateConfigFile(String config) {
        ServerPortUtils utils = new ServerPortUtils(mDataStore);
        Log.d("configRequest", "ip >> " + mServerIp);
        // Rows for this IP only; an empty list means no files are written.
        List<ServerPortEntity> serverPortList = utils.getByServerIp(mServerIp);
        Log.d("configRequest", "size >> " + serverPortList.size());
        for (ServerPortEntity port : serverPortList) {
            try {
                StringBuilder builder = new StringBuilder();

                builder.append("client\n");
                builder.append("dev tun\n");
                builder.append("proto ").append(port.getProto()).append("\n");
                builder.append("remote ").append(port.getServerIp()).append(" ").append(port.getPort()).append("\n");
                builder.append(config);
                String content = builder.toString();
                // MODE_PRIVATE replaces any existing file with this name in the app's private
                // storage.
                FileOutputStream outputStream = mContext.openFileOutput(port.getFileName(), Context.MODE_PRIVATE);
                try {
                    outputStream.write(content.getBytes());
                } finally {
                    // Closed in finally so that a failed write still releases the file handle.
                    outputStream.close();
                }
                Log.d("configFile", "create file success " + port.getFileName());
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("configFile", "failed to create file " + port.getFileName());
            }
        }

        // With no stored port for this IP there is no file to read back.
        if (serverPortList.isEmpty()) {
            return;
        }
        // Only the first row's file is read back.
        ServerPort sp = serverPortList.get(0);
        String fileName = sp.getFileName();
        try {
            FileInputStream fileInputStream = mContext.openFileInput(fileName);
            InputStreamReader inputStreamReader =
                    new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line breaks, so the logged text has its lines joined with no
                // separator.
                sb.append(line);
            }
            Log.d("configFile", sb.toString());
            bufferedReader.close();
            inputStreamReader.close();
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (mCallback != null) {
            if (aBoolean) {
                mCallback.onConfigRequestSuccess();
            } else {
                mCallback.onConfigRequestFailed();
            }
        }
    }

    /**
     * Both methods are called on the main thread from onPostExecute.
     */
    public interface OnConfigRequestDone {
        public void onConfigRequestSuccess();

        public void onConfigRequestFailed();
    }
}
