/*
 * Robolectric tests of FloatingButtonHelper, using SdkTestBase's activity, server stub and idle
 * and waitFor helpers. They cover showing the button, the red dot that follows the cached menu
 * flag, and dragging with the hide area. They also check the timed snap to an edge, the later
 * tuck, the position kept in CacheManager under "Point", and a tap opening the user center. The
 * tests read the helper's package-visible fields directly.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.sdk.SdkManager;
import cn.sy233.sdk.publiccache.CacheManager;

import java.util.Arrays;

import org.junit.Test;

import testing.SdkTestBase;

public class FloatingButtonHelperTest extends SdkTestBase {

    /**
     * Set by shown(); the assertions read rootLayout, viewId, redDot, hideView and buttonParams
     * from it.
     */
    private FloatingButtonHelper helper;

    /**
     * Idles 100 ms after showButton so the button is attached before it is looked up by viewId
     * inside rootLayout.
     */
    private ImageView shown() {
        helper = FloatingButtonHelper.getInstance(activity);
        helper.showButton();
        idle(100);
        return helper.rootLayout.findViewById(helper.viewId);
    }

    private static void touch(View view, int action, int x, int y) {
        // The event comes from the shared pool, so it is recycled after dispatch; the 50 ms idle
        // lets any work the touch posted run.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle(50);
    }

    private int mipmap(String name) {
        // Resolves a mipmap by name so it can be compared with the resource id a drawable was
        // created from.
        return ResourceUtils.getMipmapId(activity, name);
    }

    @Test
    public void showsWithDotThenDragSnapsAndTucksToTheEdgeAndATapOpensTheUserCenter() {
        // As a game does: init, then show the button before the menu has arrived.
        SdkManager.getInstance().init(activity, "appkey-1", "channel-1");
        ImageView button = shown();
        assertEquals(mipmap("floating_button"), shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, helper.redDot.getVisibility());
        // The server's menu has a new item: the dot comes with the "showDot" message.
        waitFor(() -> CacheManager.peekInstance().get("menuKey") != null);
        idle(500);
        assertEquals(View.VISIBLE, helper.redDot.getVisibility());
        int w = activity.findViewById(android.R.id.content).getWidth();
        // The button's side in pixels; positions below are the finger point minus half of it.
        int size = DensityUtil.dpToPx(activity, 50);

        // Drag towards the top right: the button follows the finger (centred on it).
        touch(button, MotionEvent.ACTION_DOWN, 30, 250);
        touch(button, MotionEvent.ACTION_MOVE, w - 100, 80);
        // The hide area is shown only while a drag is in progress and is gone again after the
        // drop.
        assertEquals(View.VISIBLE, helper.hideView.getVisibility());
        touch(button, MotionEvent.ACTION_UP, w - 100, 80);
        // The button is centred on the finger. At a 50 px size, x is w - 125 and y is 55.
        assertEquals(w - 100 - size / 2, helper.buttonParams.x);
        assertEquals(80 - size / 2, helper.buttonParams.y);
        assertEquals(View.GONE, helper.hideView.getVisibility());

        // 2 s later it slides to the nearest edge (the top) and the place is kept.
        idle(2500);
        // After 2.5 s, y is 0, because y = 55 puts the top edge closer than any other edge.
        assertEquals(0, helper.buttonParams.y);
        // The snapped place is saved in the cache as a Position; x is unchanged by a snap to the
        // top.
        FloatingButtonHelper.Position kept = (FloatingButtonHelper.Position) CacheManager.peekInstance().get("Point");
        assertEquals(w - 100 - size / 2, kept.x);
        // 2 s more and it tucks half over that edge, faded, its dot moved to the visible side.
        idle(2500);
        View container = (View) button.getParent();
        // Tucked by half its size above the top edge; the delta allows for float rounding.
        assertEquals(-size / 2, container.getTranslationY(), 0.5f);
        assertTrue(container.getAlpha() < 1f);
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) helper.redDot.getLayoutParams()).gravity);

        // A tap (no drag) opens the user center through SYAPI; with no user that is the sign-in screen.
        // (Its layout name is hidden, so it fails while it builds its view.)
        RuntimeException failed = assertThrows(RuntimeException.class, () -> {
            touch(button, MotionEvent.ACTION_DOWN, 60, 60);
            touch(button, MotionEvent.ACTION_UP, 60, 60);
            idle(200);
        });
        assertTrue(Arrays.stream(failed.getStackTrace()).anyMatch(f -> f.getClassName().equals("app.dialog.LoginDialog")));
    }

    @Test
    public void aKeptPlaceOnTheRightEdgeStaysThereAtTheFirstSnap() {
        int w = activity.findViewById(android.R.id.content).getWidth();
        int size = DensityUtil.dpToPx(activity, 50);
        // x = w - size puts the button flush with the right edge before it is shown.
        CacheManager.getInstance(activity).put("Point", new FloatingButtonHelper.Position(w - size, 300));
        shown();
        idle(2500);
        // After the first snap, the kept place is unchanged because the button is already on an
        // edge.
        assertEquals(w - size, helper.buttonParams.x);
        assertEquals(300, helper.buttonParams.y);
    }

    @Test
    public void shownAfterTheMenuCameItHasTheCachedDotAndDroppedOnTheHideAreaItHides() {
        initSdk();
        // Waits until the dot flag is cached before showing, so the dot comes from the cache and
        // not from a later message.
        waitFor(() -> "true".equals(CacheManager.peekInstance().get(FloatingButtonHelper.DOT_KEY)));
        ImageView button = shown();
        assertEquals(View.VISIBLE, helper.redDot.getVisibility());
        View content = activity.findViewById(android.R.id.content);
        // The content's centre lies in the hide area: over it the hide view switches to the
        // selected drawable, and moving to (40, 60) switches it back.
        int cx = content.getWidth() / 2, cy = content.getHeight() / 2;
        touch(button, MotionEvent.ACTION_DOWN, 30, 250);
        touch(button, MotionEvent.ACTION_MOVE, cx, cy);
        assertEquals(mipmap("sy233hidefloating_sele"), shadowOf(helper.hideView.getDrawable()).getCreatedFromResId());
        touch(button, MotionEvent.ACTION_MOVE, 40, 60);
        assertEquals(mipmap("sy233hidefloating"), shadowOf(helper.hideView.getDrawable()).getCreatedFromResId());
        touch(button, MotionEvent.ACTION_MOVE, cx, cy);
        touch(button, MotionEvent.ACTION_UP, cx, cy);
        // Dropping over the hide area hides the whole root layout as well as the hide area.
        assertEquals(View.GONE, helper.rootLayout.getVisibility());
        assertEquals(View.GONE, helper.hideView.getVisibility());
    }
}
