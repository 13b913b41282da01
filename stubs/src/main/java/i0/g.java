// Stand-in: the same server timestamp placeholder as firebasedb.EmptyMaps.EMPTY.
package i0;

import java.util.Map;

public final class g {

    public static final Map<String, String> a = firebasedb.EmptyMaps.EMPTY;

    private g() {
    }
}
