/*
 * A started service that takes a server IP from its start intent, builds a signed form request
 * from the stored credentials, and hands it to an inner AsyncTask that posts it and writes one
 * config file per stored port record of that IP. onStartCommand checks the inputs, computes the
 * signature and URL on the main thread, stores the IP in mServerIp for the task to copy, and
 * starts the task. Each file holds protocol and remote lines followed by the downloaded text,
 * without the client and tunnel lines that ConfigAsyncTask writes. The task stops the service when
 * it finishes, whatever its result.
 */
package th.co.jalnevia.vpn4game.config;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.IBinder;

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

public class ConfigService extends Service {

    private String mServerIp;
    /**
     * Intent extra key that callers use to pass the server IP.
     */
    public static final String PARAMS_SERVER_IP = "params_server_ip";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, counts as a missing IP.
        String serverIp = intent == null ? null : intent.getStringExtra(PARAMS_SERVER_IP);
        final String username = UserPreferences.getUsername(this);
        final String password = UserPreferences.getPassword(this);
        // Missing credentials or IP stop the service with no request sent, and it is not
        // restarted.
        if (username == null || password == null || serverIp == null) {
            stopService();
            return START_NOT_STICKY;
        }
        // Kept for the inner task, which copies this field when it is created, so a second start
        // does not change the IP that an earlier task reads.
        mServerIp = serverIp;
        SignatureUtils signatureUtils = new SignatureUtils(this);
        String userToken = signatureUtils.generateUserToken(username, password);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("server_ip", serverIp);
        hashMap.put("nonce", signatureUtils.generateNonce());
        hashMap.put("user_token", userToken);
        // The signature covers server_ip, nonce and user_token only, since "signature" is added
        // after it is computed.
        String signature = signatureUtils.generateSignature(hashMap);
        hashMap.put("signature", signature);

        Resources res = getResources();
        String baseUrl = res.getString(R.string.base_url);

        // The service_config_url resource is a format string that takes base_url as its format
        // argument.
        String url = String.format(res.getString(R.string.service_config_url), baseUrl);
        FormBody formBody = OkHttpUtils.convertHashMap2FormBody(hashMap);
        // Assumes the application object is a VPNApplication; any other type throws a
        // ClassCastException.
        EntityDataStore<Persistable> dataStore = ((VPNApplication) getApplication()).getData();
        AsyncConfig async = new AsyncConfig(getApplicationContext(), url, formBody, dataStore);
        // Returns at once; the request and the file writes happen on a background thread.
        async.execute();
        // Returns the default start mode for this service.
        return super.onStartCommand(intent, flags, startId);
    }

    private void stopService() {
        // stopSelf() with no start ID stops the service even if later starts have their own tasks
        // still running.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Inner class so it can copy mServerIp and write files through the service's own context.
     */
    class AsyncConfig extends AsyncTask<String, Void, Boolean> {

        /**
         * Shadows the outer field of the same name, so code in this class reads the copy taken
         * when the task is created.
         */
        String mServerIp = ConfigService.this.mServerIp;
        Context mContext;
        FormBody mFormBody;
        String mUrl;
        EntityDataStore<Persistable> mDataStore;

        AsyncConfig(Context context, String url, FormBody form, EntityDataStore<Persistable> dataStore) {
            mContext = context;
            mFormBody = form;
            mUrl = url;
            mDataStore = dataStore;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(mUrl)
                    .post(mFormBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // Only a successful response with a body is treated as a config.
                if (response.body() == null || !response.isSuccessful()) {
                    response.close();
                    return false;
                } else {
                    // ResponseBody.string() reads the whole body into memory and closes the
                    // response.
                    String config = response.body().string();
                    // Per-port write errors are caught inside this call, so true is returned even
                    // if no file was written.
                    generateConfigFile(config);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        private void generateConfigFile(String config) {
            ServerPortUtils utils = new ServerPortUtils(mDataStore);
            // Rows for this copied IP only; an empty list means the loop writes nothing.
            List<ServerPortEntity> serverPortList = utils.getByServerIp(mServerIp);
            for (ServerPortEntity port : serverPortList) {
                try {
                    StringBuilder builder = new StringBuilder();
                    builder.append("proto ").append(port.getProto()).append("\n");
                    builder.append("remote ").append(port.getServerIp()).append(" ").append(port.getPort()).append("\n");
                    builder.append(config);
                    String content = builder.toString();
                    // Uses the enclosing service's openFileOutput; MODE_PRIVATE replaces any
                    // existing file with this name.
                    FileOutputStream outputStream = openFileOutput(port.getFileName(), Context.MODE_PRIVATE);
                    try {
                        outputStream.write(content.getBytes());
                    } finally {
                        // Closed in finally so that a failed write still releases the file handle.
                        outputStream.close();
                    }
                } catch (IOException e) {
                    // The error is printed and the loop goes on to the next port.
                    e.printStackTrace();
                }
            }

            // With no stored port for this IP there is no file to read back.
            if (serverPortList.isEmpty()) {
                return;
            }
            ServerPort sp = serverPortList.get(0);
            String fileName = sp.getFileName();
            try {
                FileInputStream fileInputStream = openFileInput(fileName);
                InputStreamReader inputStreamReader =
                        new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            stopService();
        }
    }
}
