/*
 * Stand-in for the OpenVPN client core: keeps the VPN profiles, each in its own file in the app's
 * private storage, with the list of listed profiles beside them.
 */
package th.co.jalnevia.vpn4game.core;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import th.co.jalnevia.vpn4game.VpnProfile;

/**
 * Unlike the library, which keeps the set of profile UUIDs as a string set in shared preferences,
 * this stub serializes that set into its own private file beside the .vp files. The first
 * getInstance call reads the set once. Profile files whose UUID is missing from the set are not
 * listed, though get still loads them by UUID.
 */
public class ProfileManager {
    private static final String PROFILE_LIST = "vpnlist";
    private static final String PROFILE_SUFFIX = ".vp";
    private static final String CONNECTED_PROFILE = "connected_profile";

    private static ProfileManager mInstance;

    private final LinkedHashMap<String, VpnProfile> mProfiles = new LinkedHashMap<>();

    private ProfileManager() {
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ProfileManager();
            mInstance.loadProfiles(context);
        }
        return mInstance;
    }

    @SuppressWarnings("unchecked")
    private void loadProfiles(Context context) {
        Set<String> uuids = (Set<String>) readObject(context, PROFILE_LIST);
        if (uuids == null) {
            return;
        }
        for (String uuid : uuids) {
            VpnProfile profile = (VpnProfile) readObject(context, uuid + PROFILE_SUFFIX);
            if (profile != null) {
                mProfiles.put(uuid, profile);
            }
        }
    }

    /**
     * A live view: removing through its iterator drops the profile from the list.
     */
    public Collection<VpnProfile> getProfiles() {
        return mProfiles.values();
    }

    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : mProfiles.values()) {
            if (profile.mName != null && profile.mName.equals(name)) {
                return profile;
            }
        }
        return null;
    }

    public void addProfile(VpnProfile profile) {
        mProfiles.put(profile.getUUID().toString(), profile);
    }

    public void saveProfile(Context context, VpnProfile profile) {
        writeObject(context, profile.getUUID().toString() + PROFILE_SUFFIX, profile);
    }

    public void saveProfileList(Context context) {
        writeObject(context, PROFILE_LIST, new HashSet<>(mProfiles.keySet()));
    }

    public void removeProfile(Context context, VpnProfile profile) {
        mProfiles.remove(profile.getUUID().toString());
        context.deleteFile(profile.getUUID().toString() + PROFILE_SUFFIX);
        saveProfileList(context);
    }

    /**
     * Finds a listed profile, or one that was only saved.
     */
    public static VpnProfile get(Context context, String uuid) {
        VpnProfile profile = getInstance(context).mProfiles.get(uuid);
        if (profile == null) {
            profile = (VpnProfile) readObject(context, uuid + PROFILE_SUFFIX);
        }
        return profile;
    }

    public static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        context.getSharedPreferences(PROFILE_LIST, Context.MODE_PRIVATE).edit()
                .putString(CONNECTED_PROFILE, profile.getUUID().toString()).commit();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        context.getSharedPreferences(PROFILE_LIST, Context.MODE_PRIVATE).edit()
                .remove(CONNECTED_PROFILE).commit();
    }

    private static Object readObject(Context context, String fileName) {
        if (!new File(context.getFilesDir(), fileName).exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            VpnStatus.logException(e);
            return null;
        }
    }

    private static void writeObject(Context context, String fileName, Object object) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (IOException e) {
            VpnStatus.logException(e);
        }
    }
}
