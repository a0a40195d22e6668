// The host's part (Unity's C# side) for a run: starts the game server stand-in, launches the
// launcher activity through the manifest under Robolectric, then calls the public AndroidCall_*
// method named on each line of a calls file by reflection, as AndroidJavaObject.Call does, with the
// rest of the line as its String argument. UnitySendMessage prints what the game receives.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elletia.trigger.MworldSdkMainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        GameServer.start();
        MworldSdkMainActivity activity = Robolectric.buildActivity(MworldSdkMainActivity.class).setup().get();
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] call = line.trim().split(" ", 2);
            Method method = Arrays.stream(MworldSdkMainActivity.class.getMethods())
                    .filter(m -> m.getName().equals(call[0])).findFirst().orElseThrow();
            System.out.println("> " + line);
            Object result = method.getParameterCount() == 0 ? method.invoke(activity)
                    : method.invoke(activity, call.length > 1 ? call[1] : "");
            if (method.getReturnType() != void.class) {
                System.out.println("returns " + result);
            }
            settle();
        }
    }

    /**
     * Runs the main looper until neither the game nor the server has received anything for 2 s
     * (counted in sleeps: Robolectric's clock stands still).
     */
    private static void settle() throws InterruptedException {
        int seen = -1;
        for (int quiet = 0; quiet < 40; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = UnityPlayer.messages.size() + GameServer.received.size();
            if (now != seen) {
                seen = now;
                quiet = 0;
            }
            Thread.sleep(50);
        }
    }
}
