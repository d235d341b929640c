// Stand-in for the material-intro-screen library (agency.tango.materialintroscreen), which no
// registry here serves: only the members that this app calls, under the names it calls them by.
package agency.tango.materialintroscreen;

import android.os.Bundle;

/**
 * a(int) background colour, b(int) buttons colour, a(String) title, c(int) image, b(String)
 * description, a() the slide.
 */
public class SlideFragmentBuilder {

    private final Bundle args = new Bundle();

    public SlideFragmentBuilder a(int backgroundColor) {
        args.putInt(SlideFragment.BACKGROUND, backgroundColor);
        return this;
    }

    public SlideFragmentBuilder b(int buttonsColor) {
        args.putInt(SlideFragment.BUTTONS, buttonsColor);
        return this;
    }

    public SlideFragmentBuilder a(String title) {
        args.putString(SlideFragment.TITLE, title);
        return this;
    }

    public SlideFragmentBuilder c(int image) {
        args.putInt(SlideFragment.IMAGE, image);
        return this;
    }

    public SlideFragmentBuilder b(String description) {
        args.putString(SlideFragment.DESCRIPTION, description);
        return this;
    }

    public SlideFragment a() {
        SlideFragment slide = new SlideFragment();
        slide.setArguments(args);
        return slide;
    }
}
