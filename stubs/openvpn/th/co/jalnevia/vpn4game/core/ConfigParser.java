/*
 * Stand-in for the OpenVPN client core: reads an OpenVPN config, its option lines and its inline
 * blocks such as <ca>...</ca>, and turns it into a VpnProfile.
 */
package th.co.jalnevia.vpn4game.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import th.co.jalnevia.vpn4game.VpnProfile;

/**
 * Unlike the library's parser, which honours quoted arguments and builds a full profile from many
 * options, this stub splits lines on whitespace alone, and convertProfile reads only the first
 * remote and first proto, leaving stored inline blocks unused.
 */
public class ConfigParser {

    private final Map<String, List<List<String>>> mOptions = new HashMap<>();

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder block = new StringBuilder();
                String inner;
                while (!("</" + tag + ">").equals(inner = br.readLine())) {
                    if (inner == null) {
                        throw new ConfigParseError("No closing tag for <" + tag + ">");
                    }
                    block.append(inner).append('\n');
                }
                addOption(tag, Arrays.asList(tag, block.toString()));
            } else {
                List<String> args = Arrays.asList(line.split("\\s+"));
                addOption(args.get(0), args);
            }
        }
    }

    private void addOption(String name, List<String> args) {
        if (!mOptions.containsKey(name)) {
            mOptions.put(name, new ArrayList<List<String>>());
        }
        mOptions.get(name).add(args);
    }

    /**
     * The first remote is the server; its port defaults to 1194 and proto to udp.
     */
    public VpnProfile convertProfile() throws ConfigParseError {
        List<List<String>> remotes = mOptions.get("remote");
        if (remotes == null || remotes.get(0).size() < 2) {
            throw new ConfigParseError("No remote in config");
        }
        List<String> remote = remotes.get(0);

        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote.get(1);
        profile.mServerPort = remote.size() > 2 ? remote.get(2) : "1194";

        List<List<String>> protos = mOptions.get("proto");
        if (protos != null && protos.get(0).size() > 1) {
            profile.mUseUdp = !protos.get(0).get(1).startsWith("tcp");
        }
        return profile;
    }
}
