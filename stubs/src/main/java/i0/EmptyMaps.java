// Stand-in: the same server timestamp placeholder as firebasedb.EmptyMaps.EMPTY.
package i0;

import java.util.Map;

public final class EmptyMaps {

    public static final Map<String, String> TIMESTAMP = firebasedb.EmptyMaps.EMPTY;

    private EmptyMaps() {
    }
}
