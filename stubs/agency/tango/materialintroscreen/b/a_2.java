// Stand-in for the material-intro-screen library (agency.tango.materialintroscreen), which no
// registry here serves: only the members that this app calls, under the names it calls them by.
package agency.tango.materialintroscreen.b;

import android.view.View;

/** Moves a view as a slide comes in; percentage runs from 0 to 1. */
public interface a_2 {
    void a(View view, float percentage);
}
