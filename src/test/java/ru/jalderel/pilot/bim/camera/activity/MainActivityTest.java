package ru.jalderel.pilot.bim.camera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ru.jalderel.pilot.bim.camera.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsScreenAndAsksForPermissions() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The theme has no action bar of its own: the bottom bar is the one set.
        assertNotNull(activity.getSupportActionBar());
        ImageView gallery = activity.findViewById(R.id.gallery);
        assertEquals(shadowOf(ContextCompat.getDrawable(activity, R.drawable.ic_gallery)).getCreatedFromResId(),
                shadowOf(gallery.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noCameraPermission).getVisibility());

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        Arrays.sort(asked);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
    }
}
