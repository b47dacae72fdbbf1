package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import testing.SdkTestBase;

public class ImageLoaderTest extends SdkTestBase {

    @Test
    public void setsThePictureTheServerServesOnItsView() {
        // Any host: the server setting sends the request to the stand-in, which serves a 16x16 PNG.
        String url = "http://img.invalid/img/loader-a.png";
        ImageView view = new ImageView(activity);
        ImageLoader.getInstance().display(url, view, true);
        waitFor(() -> view.getDrawable() != null);
        assertEquals(16, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(1, server.requests("/img/loader-a.png").size());
        // Kept in memory: a second view gets it at once, without a request.
        ImageView again = new ImageView(activity);
        ImageLoader.getInstance().display(url, again, true);
        assertTrue(again.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, server.requests("/img/loader-a.png").size());
    }

    @Test
    public void aViewAskedForAnotherPictureMeanwhileKeepsOnlyTheLastAndAFailedLoadChangesNothing() {
        ImageLoader loader = ImageLoader.newLoader(1, ImageLoader.QueueOrder.FIFO);
        ImageView row = new ImageView(activity);
        ImageView probe = new ImageView(activity);
        loader.display(server.getBaseUrl() + "/img/loader-b.png", row, false);
        loader.display(server.getBaseUrl() + "/no-such-picture.png", row, false);
        loader.display(server.getBaseUrl() + "/img/loader-c.png", probe, false); // taken last, in order
        waitFor(() -> probe.getDrawable() != null);
        assertEquals(1, server.requests("/img/loader-b.png").size());
        assertNull(row.getDrawable());
    }
}
