/*
 * Opens each of nineteen screen activities under Robolectric and checks three things: it loads its
 * playlist through the expected service, lists three tracks, and shows track details on a long
 * press. Each parameter row pairs a screen class with two expected names: the short class name of
 * the playlist service it must start first, and the simple class name of the callback its
 * createDialogCallback returns. ScreenDriver runs the queued services on the test thread and then
 * waits for the fetch that fills the details dialog. That dialog must show the first track's title
 * and an artist line.
 */
package com.garrira.hassan.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Each of the nineteen other screens lists its playlist through its own service and callbacks. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The name pattern labels each run with its screen class name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {"Audioplayer_1588860840_ff7ef8f45c", "Audioplayer_1588860840_ff7ef8f45c_PlaylistManager", "Audioplayer_1588860840_ff7ef8f45c$17"},
            {"Audioplayer_1588868160_bd35339fb4", "Audioplayer_1588868160_bd35339fb4_PlaylistManager", "Audioplayer_1588868160_bd35339fb4$17"},
            {"Audioplayer_1588868737_4498b724fc", "Audioplayer_1588868737_4498b724fc_PlaylistManager", "Audioplayer_1588868737_4498b724fc$17"},
            {"Audioplayer_1588868811_7f82a56a3f", "Audioplayer_1588868811_7f82a56a3f_PlaylistManager", "TrackInfoDialogCallback"},
            {"Audioplayer_1588869309_bd8281d2b8", "Audioplayer_1588869309_bd8281d2b8_PlaylistManager", "TrackInfoDialogCallback"},
            {"Audioplayer_1588862261_c2af2338a7", "AudioplayerPlaylistManager", "TrackInfoCallback"},
            {"Audioplayer_1588868409_561d04e813", "Audioplayer_1588868409_561d04e813_PlaylistManager", "Audioplayer_1588868409_561d04e813_TrackInfoCallback"},
            {"Audioplayer_1588869582_8a7efcf4b6", "Audioplayer_1588869582_8a7efcf4b6_PlaylistManager", "Audioplayer_1588869582_8a7efcf4b6_TrackInfoDialogCallback"},
            {"Audioplayer_1588868894_03beca2f95", "Audioplayer_1588868894_03beca2f95_PlaylistManager", "Audioplayer_1588868894_03beca2f95$17"},
            {"Audioplayer_1588860956_e69f7aafab", "Audioplayer_1588860956_e69f7aafab_PlaylistManager", "Audioplayer_1588860956_e69f7aafab$17"},
            {"Audioplayer_1588861049_a0c462da8a", "Audioplayer_1588861049_a0c462da8a_PlaylistManager", "Audioplayer_1588861049_a0c462da8a$17"},
            {"Audioplayer_1588861235_55f2921c13", "Audioplayer_1588861235_55f2921c13_PlaylistManager", "Audioplayer_1588861235_55f2921c13$17"},
            {"Audioplayer_1588861419_8c24b585ed", "Audioplayer_1588861419_8c24b585ed_PlaylistManager", "Audioplayer_1588861419_8c24b585ed$17"},
            {"Audioplayer_1588861485_2840a82c82", "Audioplayer_1588861485_2840a82c82_PlaylistManager", "Audioplayer_1588861485_2840a82c82$17"},
            {"Audioplayer_1588862122_d0c97b738d", "Audioplayer_1588862122_d0c97b738d_PlaylistManager", "Audioplayer_1588862122_d0c97b738d$17"},
            {"Audioplayer_1588868226_e81ae385cb", "Audioplayer_1588868226_e81ae385cb_PlaylistManager", "Audioplayer_1588868226_e81ae385cb$17"},
            {"Audioplayer_1588868298_e77e457066", "Audioplayer_1588868298_e77e457066_PlaylistManager", "Audioplayer_1588868298_e77e457066$17"},
            {"Audioplayer_1588869394_1e5bbb3aa1", "Audioplayer_1588869394_1e5bbb3aa1_PlaylistManager", "Audioplayer_1588869394_1e5bbb3aa1$17"},
            {"Audioplayer_1588869485_3be210c0e3", "Audioplayer_1588869485_3be210c0e3_PlaylistManager", "Audioplayer_1588869485_3be210c0e3$17"},
        });
    }

    private final String screen;
    private final String service;
    private final String dialogCallback;

    public ScreensTest(String screen, String service, String dialogCallback) {
        this.screen = screen;
        this.service = service;
        this.dialogCallback = dialogCallback;
    }

    @Test
    public void listsItsPlaylistThroughItsOwnServiceAndShowsTrackDetails() throws Exception {
        // Screens are looked up by name in this test's package and must extend Audioplayer.
        Class<? extends Audioplayer> type = Class.forName(getClass().getPackage().getName() + "." + screen)
                .asSubclass(Audioplayer.class);
        Audioplayer activity = Robolectric.buildActivity(type).setup().get();
        // peek leaves the intent queued, so runStartedServices below still runs it. The first
        // started service must be the expected one.
        Intent load = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        // For a class in the app's package, getShortClassName gives ".Name"; substring(1) drops
        // the dot.
        assertEquals(service, load.getComponent().getShortClassName().substring(1));
        ScreenDriver.runStartedServices();

        // ScreenDriver.list lays the list out at 480 by 800 so that its rows exist as children.
        RecyclerView list = ScreenDriver.list(activity);
        // Three items, matching the three tracks of the shipped arrays.
        assertEquals(3, list.getAdapter().getItemCount());
        AudioItem first = activity.getCurrentPlaylist().items.get(0);
        assertEquals(dialogCallback, activity.createDialogCallback(first).getClass().getSimpleName());
        // Long-pressing the first row starts the fetch whose answer replaces the progress dialog.
        list.getChildAt(0).performLongClick();
        ScreenDriver.awaitFetch(activity);

        // The newest dialog is taken as the details dialog, and its title must be the first
        // track's title.
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("First tone", shadowOf(details).getTitle().toString());
        String text = shadowOf(details).getMessage().toString();
        // The message is passed as the failure text, so a mismatch shows the whole dialog text.
        assertTrue(text, text.contains("Artist: Amardig"));
    }
}
