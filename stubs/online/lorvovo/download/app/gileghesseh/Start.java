/*
 * The app's start here (see README): Robolectric, the app's host, opens MainActivity against the
 * stand-in stories server on 127.0.0.1 and prints the story titles that its first screen lists.
 * It does the host's part only, and is left out of the test run.
 */
package online.lorvovo.download.app.gileghesseh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        StoriesServer server = new StoriesServer(Integer.getInteger("port", 0), 10);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.get().strSite = server.url();
        MainActivity activity = controller.setup().get();
        ListView lstAll = (ListView) activity.findViewById(R.id.lstAll);
        for (int i = 0; i < 100 && lstAll.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("MainActivity lists, from " + server.url() + ":");
        for (int i = 0; lstAll.getAdapter() != null && i < lstAll.getAdapter().getCount(); i++) {
            TextView lblName = lstAll.getAdapter().getView(i, null, lstAll).findViewById(R.id.lblName);
            System.out.println("  " + lblName.getText());
        }
        server.stop();
    }
}
