// Stand-in for Firebase's value listener interface.
package firebasedb;

import com.google.firebase.database.DataSnapshot;

public interface ReferenceUpdateListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(ListenerError error);
}
