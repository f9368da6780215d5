// Part of the stand-ins for outside services: loads their data (Firebase database tree, sign-in
// accounts, the back end's issued cards, mobile cloud server data) from the seed data file.
package standin;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Resets every stand-in to a seed data file (sections database, auth, functions, mobileCloud).
 */
public final class Seed {
    private static boolean loaded = false;

    private Seed() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized void load(String path) {
        loaded = true;
        Map<String, Object> seed;
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            seed = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(reader, Map.class);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read seed data " + path, e);
        }
        FirebaseDatabase.getInstance().reset((Map<String, Object>) seed.get("database"));
        FirebaseAuth.getInstance().reset((Map<String, Map<String, Object>>) seed.get("auth"));
        FirebaseFunctions.getInstance().reset((Map<String, Object>) ((Map<String, Object>) seed.get("functions")).get("issuedCodes"));
        MobileCloudServer.setData((Map<String, Object>) seed.get("mobileCloud"));
    }

    /**
     * Loads the file named by the system property standin.seed, unless something was loaded
     * already; the stand-ins call this on first use.
     */
    public static synchronized void loadOnce() {
        String path = System.getProperty("standin.seed");
        if (!loaded && path != null) {
            load(path);
        }
    }
}
