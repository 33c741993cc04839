package tv.sybedor.mediaapp_launcher.backgrounds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.TestKeys;
import tv.sybedor.ttktv_launcher.R;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, byte[]> files = new HashMap<>();
    private byte[] a, b, props;
    private MainActivity activity;
    private ViewGroup root;
    private Drawable before;

    @Before
    public void setUp() throws Exception {
        // the download runs on the calling thread
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        TestKeys.useHttps(server);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The query string is cut off so a request with parameters still matches its map
                // key; a missing entry gives 404.
                byte[] body = files.get(request.getPath().replaceAll("\\?.*", ""));
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(body));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 443);

        // The images differ only in the colour of one pixel, which is enough to give different
        // bytes and different MD5 sums.
        a = png(0xff0000);
        b = png(0x00ff00);
        // Names are comma-separated, and the checksums follow in the same order, each as 32
        // lowercase hex digits.
        props = ("backgrounds=a.png, b.png\nchecksums=" + md5(a) + "," + md5(b) + "\n").getBytes();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = activity.findViewById(R.id.Root);
        before = root.getBackground();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        RxJavaPlugins.reset();
    }

    @Test
    public void signedSetIsDownloadedAndShown() throws Exception {
        serve(TestKeys.sign(props), a, b);
        File dir = new File(activity.getFilesDir(), "backgrounds");
        assertArrayEquals(a, Files.readAllBytes(new File(dir, "a.png").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(dir, "b.png").toPath()));
        assertNotSame(before, root.getBackground());
        assertTrue(root.getBackground() instanceof BitmapDrawable);
        // the next start shows the downloaded background
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(next.findViewById(R.id.Root).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void badSignatureOrImageKeepsBackground() throws Exception {
        // This signature covers other bytes, not the served properties, so the set must be
        // rejected before any image is taken.
        serve(TestKeys.sign("other".getBytes()), a, b);
        assertSame(before, root.getBackground());
        // a.png fails its md5, then a.png is missing (b.png, already good, is kept)
        serve(TestKeys.sign(props), b, b);
        assertSame(before, root.getBackground());
        serve(TestKeys.sign(props), null, b);
        assertSame(before, root.getBackground());
        // After the three failed rounds, no backgrounds directory exists under filesDir.
        assertFalse(new File(activity.getFilesDir(), "backgrounds").exists());
    }

    private void serve(byte[] sig, byte[] imageA, byte[] imageB) throws Exception {
        String base = "/launcher/backgrounds/";
        files.put(base + "backgrounds.properties", props);
        files.put(base + "backgrounds.properties.sig", sig);
        files.put(base + "a.png", imageA);
        files.put(base + "b.png", imageB);
        // Reflection reads MainActivity's private `background` field so checkUpdate can be called
        // directly.
        Background background = (Background) field(activity);
        // checkUpdate runs on its own thread and is joined. Work it posts to the main looper only
        // runs at the idle() below.
        Thread scheduler = new Thread(background::checkUpdate);
        scheduler.start();
        scheduler.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(MainActivity activity) throws Exception {
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("background");
        f.setAccessible(true);
        return f.get(activity);
    }

    private static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        // Signum 1 keeps the digest positive, and %032x pads with leading zeros to the 32-digit
        // form used in the properties file.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
