/*
 * Switches the contacts screen between its home panel and a contact-type view by sliding the left
 * panel. openSlide sets the header for the chosen ContactsType, shows the home button and slides
 * the left panel out, hiding it when the animation ends. closeSlide reverses this: it hides the
 * given view, restores the panel and header, and slides the panel back in. Both methods need an
 * Activity whose layout holds the left panel and header title views.
 */
package de.gardevo.pxc.catalog.activities.extended_contacts;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import de.gardevo.pxc.catalog.R;

final class AnimationContactsHelper {

    private AnimationContactsHelper() {
        // not used
    }

    /**
     * Does nothing at all if any of the three views is absent from the activity's layout.
     */
    static void openSlide(final Activity context, final ContactsType contactsType) {
        final View homeButton = context.findViewById(R.id.home_button);
        final View leftPanel = context.findViewById(R.id.left_panel);
        final TextView headerTitle = context.findViewById(R.id.header_title);

        if (homeButton == null || leftPanel == null || headerTitle == null) {
            return;
        }

        // Each of the two enum values sets its own header label; there is no default branch.
        switch (contactsType) {
            case Distributor:
                headerTitle.setText(R.string.distributor_label);
                break;

            case ContactPerson:
                headerTitle.setText(R.string.contact_person_label);
                break;
        }

        homeButton.setVisibility(View.VISIBLE);

        final Animation dispatch = AnimationUtils.loadAnimation(context, R.anim.view_current_to_left);
        leftPanel.startAnimation(dispatch);
        dispatch.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // A view animation moves only what is drawn, so the panel is set to GONE at the
                // end to keep it off screen and out of layout.
                leftPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }
        });

    }

    /**
     * Unlike openSlide, this method does not check for null. The left panel and header title must
     * exist, or the calls on them throw.
     */
    static void closeSlide(final View view, final Activity context) {
        view.setVisibility(View.GONE);

        final View leftPanel = context.findViewById(R.id.left_panel);
        // The panel is made visible before its animation starts, so the slide-in can be seen.
        leftPanel.setVisibility(View.VISIBLE);

        final TextView headerTitle = context.findViewById(R.id.header_title);
        headerTitle.setText(R.string.home_contact_label);

        final Animation undispatch = AnimationUtils.loadAnimation(context, R.anim.view_current_to_right);
        leftPanel.startAnimation(undispatch);
        undispatch.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }
        });
    }

}
