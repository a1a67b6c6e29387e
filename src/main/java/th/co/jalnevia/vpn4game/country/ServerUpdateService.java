/*
 * Refreshes the locally stored countries, servers and server ports from the remote server list,
 * then stops itself. onCreate builds a signed form from the saved username and password and starts
 * AsyncRequestServer. The background step posts the form, clears the country table and, for each
 * country object in the JSON reply, inserts the country, its servers and three fixed ports per
 * server. onPostExecute passes the outcome to onBeforeStop, which records the update date only on
 * success and stops the service either way. The data store is fetched in onCreate and shared with
 * the background task through mDataStore.
 */
package th.co.jalnevia.vpn4game.country;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import io.requery.Persistable;
import io.requery.sql.EntityDataStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.jalnevia.vpn4game.ConnectPreferences;
import th.co.jalnevia.vpn4game.R;
import th.co.jalnevia.vpn4game.UserPreferences;
import th.co.jalnevia.vpn4game.account.SimpleKeyValueItem;
import th.co.jalnevia.vpn4game.core.VPNApplication;
import th.co.jalnevia.vpn4game.model.Country;
import th.co.jalnevia.vpn4game.model.CountryEntity;
import th.co.jalnevia.vpn4game.model.CountryUtils;
import th.co.jalnevia.vpn4game.model.Server;
import th.co.jalnevia.vpn4game.model.ServerEntity;
import th.co.jalnevia.vpn4game.model.ServerPortEntity;
import th.co.jalnevia.vpn4game.model.ServerPortUtils;
import th.co.jalnevia.vpn4game.model.ServerUtils;
import th.co.jalnevia.vpn4game.utils.DateUtils;
import th.co.jalnevia.vpn4game.utils.OkHttpUtils;
import th.co.jalnevia.vpn4game.utils.SignatureUtils;

public class ServerUpdateService extends Service {
    /**
     * Set in onCreate before the task starts; the background step and both insert helpers use it.
     */
    EntityDataStore<Persistable> mDataStore;

    public ServerUpdateService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients cannot bind; the service does its work from onCreate and stops itself.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mDataStore = ((VPNApplication) getApplication()).getData();
        SignatureUtils signatureUtils = new SignatureUtils(this);
        String username = UserPreferences.getUsername(this);
        String password = UserPreferences.getPassword(this);

        // Without saved credentials no request is sent and the service stops at once. onBeforeStop
        // is not reached, so the last-updated date is left unchanged.
        if (username == null || password == null) {
            stopSelf();
            return;
        }

        String userToken = signatureUtils.generateUserToken(username, password);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("nonce", signatureUtils.generateNonce());
        hashMap.put("user_token", userToken);
        hashMap.put("mode", "0");

        String signature = signatureUtils.generateSignature(hashMap);
        // The signature is computed over nonce, user_token and mode, then added afterwards, so it
        // is not part of its own input.
        hashMap.put("signature", signature);

        Resources res = getResources();
        String baseUrl = res.getString(R.string.base_url);
        // The service URL resource is a format string into which the base URL is substituted.
        String url = String.format(res.getString(R.string.service_server_url), baseUrl);
        FormBody formBody = OkHttpUtils.convertHashMap2FormBody(hashMap);

        AsyncRequestServer asyncRequestServer = new AsyncRequestServer(url, formBody);
        // doInBackground does not read its string argument; the URL and body come from the
        // constructor.
        asyncRequestServer.execute("");
    }

    private void onBeforeStop(boolean result) {
        // save service update info to preferences
        if (result) {
            String lastUpdate = DateUtils.convertDateToStringFormat(new Date(), DateUtils.DATE_FORMAT);
            // The current date is formatted with DateUtils.DATE_FORMAT and saved as the time of
            // the last successful update.
            ConnectPreferences.setLastUpdated(getApplicationContext(), lastUpdate);
        }
        // Stops the service whether or not the update succeeded.
        stopSelf();
    }

    private class AsyncRequestServer extends AsyncTask<String, Void, Boolean> {
        private FormBody mFormBody;
        private String mUrl;

        AsyncRequestServer(String url, FormBody formBody) {
            mFormBody = formBody;
            mUrl = url;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;

            // A new client is created for each run, and the call executes synchronously on the
            // background thread.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(mUrl)
                    .post(mFormBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                ResponseBody body = response.body();
                // A missing body or an unsuccessful status yields false. The response is closed
                // here because body.string() is not reached on this path.
                if (body != null && response.isSuccessful()) {
                    String responseBody = body.string();

                    JSONObject jsonObject = new JSONObject(responseBody);
                    Iterator<String> keys = jsonObject.keys();
                    CountryUtils countryUtils = new CountryUtils(mDataStore);
                    // Countries are removed once the reply parses as JSON. If a later step throws,
                    // the countries inserted so far remain and the result stays false.
                    countryUtils.clear();

                    String[] availableCountries;
                    Resources res = getResources();
                    // With no resources the name list is empty, and every key is checked by
                    // isCountryValid against nothing.
                    if (res != null) {
                        availableCountries = res.getStringArray(R.array.countries);
                    } else {
                        availableCountries = new String[0];
                    }

                    while (keys.hasNext()) {
                        String key = keys.next();
                        // isCountryValid is false for a listed name.
                        if (!countryUtils.isCountryValid(availableCountries, key)) {
                            JSONObject serverList = jsonObject.getJSONObject(key);
                            // The abbreviation is taken from the country's first server entry; a
                            // country object with no servers is skipped.
                            if (serverList.length() == 0) {
                                continue;
                            }
                            // The abbreviation comes from whichever server key the JSON iterator
                            // yields first.
                            String firstKey = serverList.keys().next();
                            JSONObject firstObject = serverList.getJSONObject(firstKey);

                            CountryEntity countryEntity = new CountryEntity();
                            countryEntity.setAbbr(firstObject.getString("abbr"));
                            // The country name is the top-level JSON key itself.
                            countryEntity.setName(key);

                            countryUtils.insert(countryEntity);
                            insertServer(countryEntity, serverList);
                        }
                    }

                    // True once every country has been processed, even if single servers were
                    // skipped inside insertServer.
                    result = true;
                } else {
                    response.close();
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * insert server entity data to database table. Each server entry of
         * {@code servers} gives its enable flag, status and ip.
         *
         * @param country name, abbr
         * @param servers json data of server list
         */
        private void insertServer(Country country, JSONObject servers) {
            // Each server entry is handled in its own try block, so a bad entry skips only itself.
            Iterator<String> keys = servers.keys();
            ServerUtils serverUtils = new ServerUtils(ServerUpdateService.this, mDataStore);

            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    JSONObject jsonServer = servers.getJSONObject(key);
                    String ip = jsonServer.getString("ip");
                    Log.d("insertServer", ip);
                    // Status values may carry percent signs and spaces, e.g. "85 %" becomes 85;
                    // anything else non-numeric skips this server.
                    String strStatus = jsonServer.getString("status").replaceAll("%| ", "");
                    int status = Integer.parseInt(strStatus);

                    ServerEntity serverEntity = new ServerEntity();
                    // The name joins the country name and the server key; for example, country
                    // "Japan" with key "2" becomes "Japan 2".
                    serverEntity.setName(country.getName() + " " + key);
                    serverEntity.setCountry(country);
                    serverEntity.setEnable(jsonServer.getBoolean("enable"));
                    serverEntity.setIp(ip);
                    serverEntity.setServerStatus(status);

                    // Update is chosen only when the new entity already reports a positive id;
                    // otherwise it is inserted.
                    if (serverEntity.getId() > 0) {
                        serverUtils.update(serverEntity);
                    } else {
                        serverUtils.insert(serverEntity);
                    }

                    // Ports are not read from the reply: every server gets TCP 443, UDP 1194 and
                    // UDP 53.
                    List<SimpleKeyValueItem> ports = new ArrayList<>();
                    ports.add(new SimpleKeyValueItem(ServerPortUtils.PROTO_TCP, "443"));
                    ports.add(new SimpleKeyValueItem(ServerPortUtils.PROTO_UDP, "1194"));
                    ports.add(new SimpleKeyValueItem(ServerPortUtils.PROTO_UDP, "53"));

                    insertServerPorts(country, serverEntity, ports);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Build ovpn full-menu to store in database table. The information compose of
         * country name, country abbr, server ip, proto, port, server name and ovpn's file name
         *
         * @param country     country entity
         * @param server      server entity
         * @param serverPorts simple key value item list
         */
        private void insertServerPorts(Country country, Server server, List<SimpleKeyValueItem> serverPorts) {
            // Writes one ServerPortEntity row per port entry, in list order.
            ServerPortUtils portUtils = new ServerPortUtils(mDataStore);
            int length = serverPorts.size();

            for (int i = 0; i < length; i++) {
                SimpleKeyValueItem item = serverPorts.get(i);

                // Port values are held as strings in the key-value items and parsed back here. A
                // non-numeric value throws NumberFormatException, which the caller insertServer
                // catches.
                int port = Integer.parseInt(item.getValue());
                String proto = item.getKey();

                // build ovpn full-menu
                ServerPortEntity serverPortEntity = new ServerPortEntity();
                serverPortEntity.setServer(server);
                serverPortEntity.setPort(port);
                serverPortEntity.setProto(proto);
                serverPortEntity.setCountryName(country.getName());
                serverPortEntity.setCountryAbbr(country.getAbbr());
                serverPortEntity.setServerName(server.getName());
                serverPortEntity.setServerIp(server.getIp());

                String configFileName = country.getAbbr() + "-" + server.getIp() + "-" + proto + "-" + port + ".ovpn";
                serverPortEntity.setFileName(configFileName);

                // Stores composed data in database
                portUtils.insert(serverPortEntity);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread after the background step; the Boolean from doInBackground
            // decides whether the update date is saved.
            onBeforeStop(result);
        }
    }
}
