/*
 * Checks that, with picture quality set to its third listed entry, a CheckpointFragment shows
 * neither its own picture nor its quiz picture. Instead the quiz area shows its no-picture text.
 * The preference is written before the fragment is added, and the fragment is built from a
 * checkpoint XML that holds one top-level picture and one picture inside the quiz.
 */
package com.lannonia.streetview.viewpageractivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CheckpointFragmentTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void noPicturesQualityDownloadsNoPicture() {
        // Downloads run at once, so any picture asked for is on screen after the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The stored value is the entry string itself, taken from the third item of
        // pic_quality_entries.
        String noPictures = activity.getResources().getStringArray(R.array.pic_quality_entries)[2];
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.pic_quality_key), noPictures).commit();

        // The checkpoint XML holds two picture sources, one at top level and one inside the quiz,
        // so both image views have something they could load.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CheckpointFragment.newInstance("Pier",
                "<checkpoint><picture><src>pier.jpg</src></picture><quiz><question>How tall?</question><choice>1</choice>"
                        + "<choice>2</choice><choice>3</choice><answer>4</answer><picture><src>lamp.jpg</src></picture></quiz></checkpoint>"))
                .commit();
        // Idling the main looper runs the fragment transaction and any downloads it posts, because
        // downloads now run inline.
        shadowOf(Looper.getMainLooper()).idle();

        View page = activity.findViewById(R.id.checkpoint_relative_layout);
        // Both image views stay invisible, which means no picture reached them.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.image_and_progress).findViewById(R.id.walk_desc_image).getVisibility());
        View quizPicture = page.findViewById(R.id.quiz_picture);
        assertEquals(View.INVISIBLE, quizPicture.findViewById(R.id.walk_desc_image).getVisibility());
        assertEquals(View.VISIBLE, quizPicture.findViewById(R.id.walk_desc_no_pic_text).getVisibility());
    }
}
