// Stand-in for the material-intro-screen library (agency.tango.materialintroscreen), which no
// registry here serves: only the members that this app calls, under the names it calls them by.
package agency.tango.materialintroscreen;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import agency.tango.materialintroscreen.b.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the slides added with a(SlideFragment) one at a time above a next control
 * (android.R.id.button1). Passing the last slide calls d() and finishes.
 */
public class MaterialIntroActivity extends AppCompatActivity {

    /** Holds the translation that the next control gets as a slide comes in. */
    public static class TranslationWrapper {
        a_2 translation;

        public void a(a_2 translation) {
            this.translation = translation;
        }
    }

    private final List<SlideFragment> slides = new ArrayList<>();
    private final TranslationWrapper nextTranslation = new TranslationWrapper();
    private boolean fadeLastSlide;
    private int position = -1;
    private FrameLayout slideFrame;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        slideFrame = new FrameLayout(this);
        slideFrame.setId(View.generateViewId());
        root.addView(slideFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        next = new Button(this);
        next.setId(android.R.id.button1);
        next.setText(android.R.string.ok);
        next.setTextColor(0xFFFFFFFF);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextSlide();
            }
        });
        root.addView(next);
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (position < 0 && !slides.isEmpty()) {
            showSlide(0);
        }
    }

    public void a(SlideFragment slide) {
        slides.add(slide);
    }

    /** Fades the last slide out as it is passed. */
    public void a(boolean fade) {
        fadeLastSlide = fade;
    }

    public TranslationWrapper c() {
        return nextTranslation;
    }

    /** Called once the last slide is passed, just before the activity finishes. */
    public void d() {
    }

    private void nextSlide() {
        if (position + 1 < slides.size()) {
            showSlide(position + 1);
            return;
        }
        d();
        finish();
        if (fadeLastSlide) {
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    private void showSlide(int index) {
        position = index;
        SlideFragment slide = slides.get(index);
        getFragmentManager().beginTransaction().replace(slideFrame.getId(), slide).commitNow();
        next.setBackgroundColor(getResources().getColor(slide.buttonsColor()));
        if (nextTranslation.translation != null) {
            ValueAnimator comingIn = ValueAnimator.ofFloat(0f, 1f);
            comingIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    nextTranslation.translation.a(next, (Float) animation.getAnimatedValue());
                }
            });
            comingIn.start();
        }
    }
}
