/*
 * Downloads the server list in the background and merges it into the local database, then reports
 * completion. doInBackground posts signed credentials and walks a JSON object whose keys are
 * country labels and whose values map server keys to server objects. For each country it upserts
 * the country row, its servers and three fixed port rows per server, matching existing rows by
 * abbreviation, by IP, and by port, protocol and IP. mIsRequest is set in onPreExecute and cleared
 * on completion or cancellation so the owner can refuse to start a second run. The callback, if
 * set, receives the result on the main thread.
 */
package th.co.jalnevia.vpn4game.country;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import io.requery.Persistable;
import io.requery.sql.EntityDataStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.jalnevia.vpn4game.ConnectPreferences;
import th.co.jalnevia.vpn4game.R;
import th.co.jalnevia.vpn4game.account.SimpleKeyValueItem;
import th.co.jalnevia.vpn4game.login.SimpleTaskInterface;
import th.co.jalnevia.vpn4game.model.Country;
import th.co.jalnevia.vpn4game.model.CountryEntity;
import th.co.jalnevia.vpn4game.model.CountryUtils;
import th.co.jalnevia.vpn4game.model.ServerEntity;
import th.co.jalnevia.vpn4game.model.ServerPortEntity;
import th.co.jalnevia.vpn4game.model.ServerPortUtils;
import th.co.jalnevia.vpn4game.model.ServerUtils;
import th.co.jalnevia.vpn4game.utils.DateUtils;
import th.co.jalnevia.vpn4game.utils.OkHttpUtils;
import th.co.jalnevia.vpn4game.utils.SignatureUtils;

public class CountryAsyncTask extends AsyncTask<String, Boolean, Boolean> {

    private Context mContext;
    private EntityDataStore<Persistable> mDataStore;
    /**
     * True from onPreExecute until onPostExecute or onCancelled and read through isRequesting; all
     * three run on the main thread.
     */
    private boolean mIsRequest = false;
    private SimpleTaskInterface mCallback;

    public CountryAsyncTask(Context context, EntityDataStore<Persistable> dataStore) {
        this.mContext = context;
        this.mDataStore = dataStore;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mIsRequest = true;
    }

    /**
     * Linear, case-insensitive match on abbreviation; returns null when nothing matches, including
     * for an empty list.
     */
    private Country findCountryByAbbr(List<Country> list, String abbr){
        int length = list.size();
        for(int i = 0; i < length; i++){
            Country country = list.get(i);
            if(country.getAbbr().equalsIgnoreCase(abbr)){
                return country;
            }
        }
        return null;
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        // Expects the username and then the password; a shorter argument list throws on the
        // background thread instead of returning false.
        if(strings.length < 2){
            throw new RuntimeException("Username & password is required");
        }

        String username = strings[0];
        String password = strings[1];

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(getUrl())
                .post(generateFormBody(username, password))
                .build();

        String key;
        Response response;
        try {
            response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            // A non-success status or a missing body closes the response and reports false without
            // touching the database.
            if(responseBody != null && response.isSuccessful()){
                String responseStr = responseBody.string();
                JSONObject rootObj = new JSONObject(responseStr);
                Iterator<String> keys = rootObj.keys();
                // Stored countries are loaded once into countryList so each response key is
                // matched in memory instead of by another query.
                CountryUtils countryUtils = new CountryUtils(mDataStore);
                List<Country> dbCountryList = countryUtils.getAll();
                ArrayList<Country> countryList = new ArrayList<>();
                countryList.addAll(dbCountryList);

                // One server-format timestamp is shared by every country updated in this run.
                String datetime = DateUtils.convertDateToStringFormat(new Date(), DateUtils.DATE_FORMAT_SERVER);
                // Stays empty when there is no context, so the blacklist filters out no country.
                String[] blacklistCountry = new String[]{};
                if(mContext != null){
                    Resources resources = mContext.getResources();
                    blacklistCountry = resources.getStringArray(R.array.blacklist_country);
                }
                while(keys.hasNext()){
                    key = keys.next();
                    // Countries that CountryUtils.isCountryValid rejects for this blacklist are
                    // skipped entirely, servers included.
                    if(!countryUtils.isCountryValid(blacklistCountry, key)){
                        continue;
                    }

                    JSONObject serverList;
                    JSONObject serverObj;
                    // The abbreviation comes from the first server entry. An empty server object
                    // throws NoSuchElementException and that country is skipped. A value that is
                    // not a JSON object throws JSONException instead, which ends the whole run
                    // with false after earlier countries were already saved.
                    try {
                        serverList = rootObj.getJSONObject(key);
                        String firstKey = serverList.keys().next();
                        serverObj = serverList.getJSONObject(firstKey);
                    }catch (NoSuchElementException e){
                        continue;
                    }

                    // Matched and stored using the trimmed abbreviation.
                    String abbr = serverObj.getString("abbr").trim();
                    Country country = findCountryByAbbr(countryList, abbr);
                    // Marks a new row so it can be appended to countryList after it is saved.
                    boolean isInsert = false;
                    if(country == null){
                        country = new CountryEntity();
                        isInsert = true;
                    }

                    String countryStr = key;
                    // Drops everything from the first "(" on, so "Japan (Tokyo)" becomes "Japan "
                    // with the space before the bracket kept. Keys without "(" are used as they
                    // are.
                    if(countryStr.contains("(")){
                        countryStr = countryStr.substring(0, countryStr.indexOf("("));
                    }
                    Log.d("testCountry", key + " > " + countryStr);
                    country.setAbbr(abbr);
                    country.setName(countryStr);
                    // A positive id means the row already exists; only updates get the updated
                    // timestamp.
                    if(country.getId() > 0){
                        country.setUpdated(datetime);
                        countryUtils.update(country);
                    }else{
                        countryUtils.insert(country);
                    }

                    // Appending the new row lets a later key with the same abbreviation update it
                    // instead of inserting a second row.
                    if(isInsert){
                        countryList.add(country);
                    }

                    insertServer(country, serverList);
                }

                // Falls back to the default abbreviation from resources only when no country was
                // ever saved, so an existing choice is kept.
                if(ConnectPreferences.getCountryAbbr(mContext) == null){
                    Resources resources = mContext.getResources();
                    ConnectPreferences.setCountryAbbr(mContext, resources.getString(R.string.default_country_abbr));
                }

                Date currentTime = new Date();
                // The last-refresh time uses DATE_FORMAT, a different constant from the
                // DATE_FORMAT_SERVER stamped on rows.
                String currentDateStr = DateUtils.convertDateToStringFormat(currentTime, DateUtils.DATE_FORMAT);
                ConnectPreferences.setLastUpdated(mContext, currentDateStr);

            }else{
                response.close();
                return false;
            }

        } catch (IOException|JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Case-insensitive match on IP among one country's existing servers; null when absent.
     */
    private ServerEntity findServerByIp(List<ServerEntity> list, String serverIp){
        int length = list.size();
        for(int i = 0; i < length; i++){
            ServerEntity entity = list.get(i);
            if(entity.getIp().equalsIgnoreCase(serverIp)){
                return entity;
            }
        }
        return null;
    }

    /**
     * Fixed protocol and port pairs given to every server: TCP 443, UDP 1194 and UDP 53. The key
     * is the protocol and the value is the port as text, which insertServerPorts parses.
     */
    private List<SimpleKeyValueItem> serviceServerPort(){
        List<SimpleKeyValueItem> list = new ArrayList<>();
        list.add(new SimpleKeyValueItem(ServerPortUtils.PROTO_TCP, "443"));
        list.add(new SimpleKeyValueItem(ServerPortUtils.PROTO_UDP, "1194"));
        list.add(new SimpleKeyValueItem(ServerPortUtils.PROTO_UDP, "53"));
        return list;
    }

    /**
     * Upserts each server of one country. Each key of jsonObject is the server's order number, and
     * each value holds ip, status and enable.
     */
    private void insertServer(Country country, JSONObject jsonObject){
        Iterator<String> keys = jsonObject.keys();

        ServerUtils serverUtils = new ServerUtils(mContext, mDataStore);
        List<ServerEntity> originalServerList = serverUtils.getByCountry(country);
        String datetime = DateUtils.convertDateToStringFormat(new Date(), DateUtils.DATE_FORMAT_SERVER);
        while(keys.hasNext()){
            String key = keys.next();
            try {
                JSONObject serverObj = jsonObject.getJSONObject(key);
                // A missing ip, status or enable field throws JSONException, which skips only this
                // server.
                String ip = serverObj.getString("ip");
                String strStatus = serverObj.getString("status");
                // Strips every "%" and space before parsing, e.g. "85 %" becomes 85. A value that
                // still is not numeric skips this server.
                strStatus = strStatus.replaceAll("%| ", "");
                int status = Integer.parseInt(strStatus);
                // Existing servers are searched only among this country's rows, so the same IP
                // under another country becomes a new row.
                ServerEntity server = findServerByIp(originalServerList, ip);
                if(server == null){
                    server = new ServerEntity();
                }

                // The name joins the country name and the key, so country "Japan" with key "2"
                // gives "Japan 2". A key that is not an integer throws NumberFormatException on
                // the next line, and the server is skipped before anything is written.
                server.setName(country.getName() + " " + key);
                server.setServerOrder(Integer.parseInt(key));
                server.setCountry(country);
                server.setEnable(serverObj.getBoolean("enable"));
                server.setIp(ip);
                server.setServerStatus(status);

                if(server.getId() > 0){
                    server.setUpdated(datetime);
                    serverUtils.update(server);
                }else{
                    serverUtils.insert(server);
                }

                // Ports are refreshed after the server is saved, so insertServerPorts looks them
                // up by a stored server.
                List<SimpleKeyValueItem> serverPortList = serviceServerPort();
                insertServerPorts(country, server, serverPortList);

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A row matches only with the same port, protocol and IP; protocol and IP are compared
     * case-insensitively.
     */
    private ServerPortEntity findServerPort(List<ServerPortEntity> list, String ip, String proto, int port){
        int length = list.size();
        for(int i = 0; i < length; i++){
            ServerPortEntity entity = list.get(i);
            if(entity.getPort() == port
                    && entity.getProto().equalsIgnoreCase(proto)
                    && entity.getServerIp().equalsIgnoreCase(ip)){
                return entity;
            }
        }

        return null;
    }

    /**
     * Upserts one port row per protocol and port pair, and copies the country and server names and
     * the IP onto each row.
     */
    private void insertServerPorts(Country country, ServerEntity server, List<SimpleKeyValueItem> keyValueItems){
        ServerPortUtils utils = new ServerPortUtils(mDataStore);
        List<ServerPortEntity> serverPortEntityList = utils.getByServer(server);
        String ip = server.getIp();
        String datetime = DateUtils.convertDateToStringFormat(new Date(), DateUtils.DATE_FORMAT_SERVER);

        int length = keyValueItems.size();
        for(int i = 0; i < length; i++){
            SimpleKeyValueItem keyValueItem = keyValueItems.get(i);
            // Values from serviceServerPort are all numeric, so this parse cannot fail for the
            // fixed list.
            int port = Integer.parseInt(keyValueItem.getValue());
            String proto = keyValueItem.getKey();
            ServerPortEntity entity = findServerPort(serverPortEntityList, ip, proto, port);
            if(entity == null){
                entity = new ServerPortEntity();
            }

            entity.setServer(server);
            entity.setPort(port);
            entity.setProto(proto);
            entity.setCountryName(country.getName());
            entity.setCountryAbbr(country.getAbbr());
            entity.setServerName(server.getName());
            entity.setServerIp(server.getIp());

            String configFileName = country.getAbbr() + "-" + server.getIp() + "-" + proto + "-" + port + ".ovpn";
            entity.setFileName(configFileName);

            if(entity.getId() > 0){
                entity.setUpdated(datetime);
                utils.update(entity);
            }else{
                utils.insert(entity);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        mIsRequest = false;
        if(mCallback != null){
            mCallback.onTaskDone(aBoolean, 0);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mIsRequest = false;
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);
        mIsRequest = false;
    }

    /**
     * Lets the owner refuse a second refresh while one is running.
     */
    public boolean isRequesting(){
        return mIsRequest;
    }

    /**
     * Builds the POST body. The nonce, a user_token made from the credentials and mode "0" are
     * signed together, and the signature is added afterwards, so it is not part of its own input.
     */
    private FormBody generateFormBody(String username, String password){
        SignatureUtils signatureUtils = new SignatureUtils(mContext);
        String userToken = signatureUtils.generateUserToken(username, password);
        HashMap<String, String> params = new HashMap<>();
        params.put("nonce", signatureUtils.generateNonce());
        params.put("user_token", userToken);
        params.put("mode", "0");
        String signature = signatureUtils.generateSignature(params);
        params.put("signature", signature);

        return OkHttpUtils.convertHashMap2FormBody(params);
    }

    /**
     * The service URL is the service_server_url format string with base_url substituted into it.
     */
    private String getUrl(){
        Resources resources = mContext.getResources();
        String baseUrl = resources.getString(R.string.base_url);
        return String.format(resources.getString(R.string.service_server_url), baseUrl);
    }

    public void setCallback(SimpleTaskInterface callback) {
        this.mCallback = callback;
    }

    /**
     * Drops the callback so the task no longer reports to its owner when it finishes.
     */
    public void removeCallback(){
        mCallback = null;
    }
}
