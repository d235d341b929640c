// Stand-in for the material-intro-screen library (agency.tango.materialintroscreen), which no
// registry here serves: only the members that this app calls, under the names it calls them by.
package agency.tango.materialintroscreen;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One slide: a background colour with an image, a title (android.R.id.title) and a description
 * (android.R.id.summary), as SlideFragmentBuilder set them in its arguments.
 */
public class SlideFragment extends Fragment {

    static final String BACKGROUND = "background", BUTTONS = "buttons", TITLE = "title",
            IMAGE = "image", DESCRIPTION = "description";

    int buttonsColor() {
        return getArguments().getInt(BUTTONS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        LinearLayout slide = new LinearLayout(getActivity());
        slide.setOrientation(LinearLayout.VERTICAL);
        slide.setGravity(Gravity.CENTER);
        slide.setBackgroundColor(getResources().getColor(args.getInt(BACKGROUND)));

        ImageView image = new ImageView(getActivity());
        image.setImageResource(args.getInt(IMAGE));
        slide.addView(image);
        slide.addView(text(android.R.id.title, args.getString(TITLE), 24));
        slide.addView(text(android.R.id.summary, args.getString(DESCRIPTION), 16));
        return slide;
    }

    private TextView text(int id, String value, int size) {
        TextView view = new TextView(getActivity());
        view.setId(id);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(0xFFFFFFFF);
        view.setGravity(Gravity.CENTER);
        view.setPadding(32, 16, 32, 16);
        return view;
    }
}
