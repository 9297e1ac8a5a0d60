/*
 * Robolectric test that a GuideFragment built with a drawable id and setShowEnter(true) keeps both
 * across activity recreation. The fragment is added by tag to a plain activity, then
 * controller.recreate() runs. On the rebuilt page, the image must still come from guide3 and the
 * enter view must be visible.
 */
package com.renvitec.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.renvitec.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideFragmentTest {

    @Test
    public void theLastGuidePageKeepsItsPictureAndEnterMarkWhenTheScreenTurns() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        GuideFragment page = new GuideFragment(R.drawable.guide3);
        page.setShowEnter(true);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "guide").commitNow();

        // recreate destroys and rebuilds the activity, and the fragment manager restores the
        // fragment. So the picture and the enter mark must survive that restore, not only the
        // first creation.
        controller.recreate();
        // The fragment is looked up by tag on the new activity because the page reference held
        // here belongs to the destroyed one.
        View view = controller.get().getSupportFragmentManager().findFragmentByTag("guide").getView();
        ImageView picture = (ImageView) view.findViewById(R.id.iv);
        // getCreatedFromResId reports which resource the drawable was created from.
        assertEquals(R.drawable.guide3, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view.findViewById(R.id.enter).getVisibility());
    }
}
