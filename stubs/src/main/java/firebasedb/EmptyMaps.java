// Stand-in for Firebase's server timestamp placeholder: the database stores it as the current time.
package firebasedb;

import java.util.Collections;
import java.util.Map;

public final class EmptyMaps {

    public static final Map<String, String> EMPTY = Collections.singletonMap(".sv", "timestamp");

    private EmptyMaps() {
    }
}
