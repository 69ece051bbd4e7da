/*
 * Checks that showAssistant adds the assistant entry only for role levels 25 and up, and adds it
 * at most once. It also checks that the server id is recorded, that a non-numeric level throws
 * NumberFormatException, that the entry is hidden while the activity is paused, and that
 * destroying the activity removes the entry from its parent.
 */
package com.vn4399.ahzs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welvaren.sdk.base.data.DeviceInfoProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AssistantTest extends AppTestBase {
    @Test
    public void rolesOfLevel25AndUpGetTheAssistantEntryOnce() {
        launch();

        showAssistant("24");
        assertEquals(0, entries().size());

        showAssistant("25");
        assertEquals(1, entries().size());
        assertEquals("5", DeviceInfoProvider.getInstance(activity).serverId);
        showAssistant("30");
        assertEquals(1, entries().size());
        assertThrows(NumberFormatException.class, () -> activity.showAssistant("5", "x"));

        TextView entry = entries().get(0);
        controller.pause();
        assertEquals(View.GONE, entry.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, entry.getVisibility());

        finishActivity();
        assertNull(entry.getParent());
    }

    private void showAssistant(String roleLevel) {
        activity.showAssistant("5", roleLevel);
        // Idling runs anything showAssistant posted to the main thread before entries() looks at
        // the view tree.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<TextView> entries() {
        List<TextView> entries = new ArrayList<>();
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            // Finds the entry by its label under the decor view, where Plugin.show attaches it
            // through addContentView.
            if ("助手".contentEquals(view.getText())) {
                entries.add(view);
            }
        }
        return entries;
    }
}
