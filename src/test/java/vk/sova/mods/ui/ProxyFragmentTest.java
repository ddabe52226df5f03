/*
 * Tests the proxy settings screen against real sockets. One HTTPS server on the loopback address
 * answers for every host. Two small proxy servers, each speaking both HTTP CONNECT and SOCKS 5,
 * forward any connection to that server and record which proxy port was used and which host was
 * asked for. The system ProxySelector sends vk.com through the first proxy, so plain connections
 * pass through it, while the app's own proxy settings point at the second. Static flags set per
 * test choose the ping body, the proxy list and whether the proxies refuse, and the status row's
 * summary is polled until it shows the expected outcome.
 */
package vk.sova.mods.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vk.analytics.Analytics;
import com.vk.core.network.Network;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import vk.sova.FragmentWrapperActivity;
import vk.sova.MainActivity;
import vk.sova.R;
import vk.sova.mods.SOVA;
import vk.sova.navigation.Navigate;
import vk.sova.ytka.util.ReflectionUtil;

/** The proxy screen against a local HTTPS "vk.com" (test certificate vk.p12) reached through local HTTP/SOCKS proxies. */
@RunWith(RobolectricTestRunner.class)
public class ProxyFragmentTest {
    /**
     * sysPort is the proxy behind the system selector, and appPort is the one set in the app's
     * preferences. deadPort was freed right after being reserved, so connections to it are
     * refused.
     */
    static int httpsPort, sysPort, appPort, deadPort;
    /**
     * Volatile because the server and proxy threads read these values while the test thread sets
     * them.
     */
    static volatile byte[] body;
    static volatile String list = "";
    static volatile boolean refuse;
    /**
     * Entries look like "port host:port", for example sysPort followed by " vk.com:443". The list
     * is concurrent because proxy threads add to it.
     */
    static final List<String> seen = new CopyOnWriteArrayList<>();
    ProxySelector old;
    ProxyFragment f;

    @Before
    public void setUp() throws Exception {
        // The servers live for the whole JVM, so they start only once, and the ports stay nonzero
        // afterwards.
        if (httpsPort == 0)
            startServers();
        // The ping answer is reset to the payload the screen expects, so each test starts with a
        // working VK.
        body = ProxyFragment.pingPayload;
        refuse = false;
        seen.clear();
        // Clears the proxies held in the Analytics database so that none carry over from an
        // earlier test.
        Analytics.getInstance().database().getProxies().clear();
        old = ProxySelector.getDefault();
        // the system's proxy, which a direct client uses: vk.com through the local proxy
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return List.of(uri.getHost().equals("vk.com") ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", sysPort)) : Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    @After
    public void tearDown() {
        // The default selector is JVM-wide, so it must be put back after each test.
        ProxySelector.setDefault(old);
    }

    @Test
    public void statusRowOpensFromSettingsAndGoesDirect() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(16);
        // Settings row 16 opens a dialog, and its item 1 opens the proxy screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        open(shadowOf(main).getNextStartedActivity());
        awaitStatus("VK не заблокирован, прокси не требуется");
        // The first connection is the direct check, which goes through the system proxy to vk.com
        // on port 443.
        assertEquals(sysPort + " vk.com:443", seen.get(0));
    }

    @Test
    public void statusRowNamesEachOutcome() throws Exception {
        // Refusing makes the proxies close connections without answering, which the screen reports
        // as VK being blocked.
        refuse = true;
        open();
        awaitStatus("У вас заблокирован VK, похоже, нужен прокси");
        refuse = false;
        // Any body other than the ping payload counts as a wrong answer.
        body = "wrong".getBytes();
        open();
        awaitStatus("Неправильный ответ от VK, похоже, нужен прокси");
        // Cleared here so that the assertion below shows only the custom proxy on appPort was
        // reached during the next two checks.
        seen.clear();
        SOVA.pref.edit().putBoolean("kateProxy", true).commit();
        open();
        awaitStatus("Kate Mobile прокси не работает ;(");
        SOVA.pref.edit().putBoolean("kateProxy", false).putBoolean("customProxy", true)
                .putString("vkProxyHost", "127.0.0.1").putInt("vkProxyPort", appPort).commit();
        open();
        awaitStatus("Неправильный ответ от Кастомный ;(");
        assertEquals(List.of(appPort + " vk.com:443"), seen);
        // With the user's VK proxy on, the status reads active, and no further connection reaches
        // the proxies.
        SOVA.pref.edit().putBoolean("vkProxyByUser", true).putString("vkProxy", "127.0.0.1:" + appPort).commit();
        open();
        awaitStatus("Прокси VK активен");
        assertEquals(1, seen.size());
    }

    @Test
    public void customProxyDialogStoresAppliesAndChecks() throws Exception {
        SOVA.pref.edit().putString("vkProxyHost", "127.0.0.1").putInt("vkProxyPort", appPort).putBoolean("vkSocksProxy", true).commit();
        open();
        click("Свой прокси");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("127.0.0.1", ((EditText) d.findViewById(R.id.title)).getText().toString());
        assertEquals("" + appPort, ((EditText) d.findViewById(R.id.subtitle)).getText().toString());
        // Spinner position 1 reflects vkSocksProxy being true.
        assertEquals(1, ((Spinner) d.findViewById(R.id.spinner)).getSelectedItemPosition());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitStatus("Кастомный прокси подключён");
        assertTrue(seen.contains(appPort + " vk.com:443"));
        assertTrue(sw("customProxyPref").isChecked());
        // While the custom proxy is on, the other two proxy switches are disabled.
        assertFalse(sw("kateProxyPref").isEnabled() || sw("vkproxy").isEnabled());
        click("Свой прокси");
        // Clicking the row while the proxy is on turns it off without showing a new dialog.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(SOVA.pref.getBoolean("customProxy", true));
        awaitStatus("VK не заблокирован, прокси не требуется");
    }

    @Test
    public void customProxyDialogRejectsBadPortAndCancels() throws Exception {
        open();
        click("Свой прокси");
        // With both fields empty, the port is rejected and nothing is stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Неправильный порт!", ShadowToast.getTextOfLatestToast());
        assertFalse(SOVA.pref.contains("vkProxyHost") || SOVA.pref.contains("customProxy"));
        click("Свой прокси");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(sw("customProxyPref").isChecked() || SOVA.pref.contains("customProxy"));
    }

    @Test
    public void kateProxyTurnsOnAndOff() throws Exception {
        SOVA.pref.edit().putString("kateProxyAddress", "127.0.0.1:" + appPort).commit();
        open();
        click("Kate Proxy");
        awaitStatus("Kate Mobile прокси подключён");
        assertTrue(SOVA.pref.getBoolean("kateProxy", false) && sw("kateProxyPref").isChecked());
        assertFalse(sw("customProxyPref").isEnabled() || sw("vkproxy").isEnabled());
        assertTrue(seen.contains(appPort + " vk.com:443"));
        click("Kate Proxy");
        awaitStatus("VK не заблокирован, прокси не требуется");
        assertFalse(SOVA.pref.getBoolean("kateProxy", true) || sw("kateProxyPref").isChecked());
        assertTrue(sw("customProxyPref").isEnabled() && sw("vkproxy").isEnabled());
    }

    @Test
    public void vkProxyLoadsListAndTakesFirstThatAnswers() throws Exception {
        // The first listed proxy refuses connections, so the screen has to move on to the second
        // one, appPort.
        list = "127.0.0.1:" + deadPort + "\n127.0.0.1:" + appPort + "\n";
        // The list is fetched from the local HTTPS server, whose handler returns list for any path
        // except /ping.txt.
        SOVA.pref.edit().putString("proxyListUrl", "https://127.0.0.1:" + httpsPort + "/proxies.txt").commit();
        open();
        click("Прокси VK");
        await(() -> sw("vkproxy").isChecked());
        Dialog dlg = ShadowDialog.getLatestDialog();
        // The progress dialog shown while the list loads is no longer showing once the switch is
        // checked.
        assertTrue(dlg instanceof ProgressDialog && !dlg.isShowing());
        awaitStatus("Прокси VK активен");
        assertTrue(Network.getInstance().proxy().isEnable() && seen.contains(appPort + " vk.com:443"));
        assertFalse(sw("customProxyPref").isEnabled() || sw("kateProxyPref").isEnabled());
        click("Прокси VK");
        awaitStatus("VK не заблокирован, прокси не требуется");
        assertFalse(Network.getInstance().proxy().isEnable() || sw("vkproxy").isChecked());
    }

    @Test
    public void vkProxyWithoutListStaysOff() throws Exception {
        open();
        click("Прокси VK");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Нет доступных прокси", ShadowToast.getTextOfLatestToast());
        assertFalse(sw("vkproxy").isChecked() || Network.getInstance().proxy().isEnable());
    }

    void open() throws Exception {
        Navigate.to(ProxyFragment.class, null, RuntimeEnvironment.getApplication());
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    void open(Intent i) throws Exception {
        ((List<?>) ReflectionUtil.getObject(Network.getInstance(), "clients")).clear();
        FragmentWrapperActivity a = Robolectric.buildActivity(FragmentWrapperActivity.class, i).setup().get();
        f = (ProxyFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
    }

    SwitchPreference sw(String key) {
        return (SwitchPreference) f.findPreference(key);
    }

    void click(String title) throws Exception {
        await(() -> row(title) != null);
        row(title).performClick();
        idle();
    }

    View row(String title) {
        // Only rows the RecyclerView has laid out are searched. A row not yet shown gives null,
        // which click waits out.
        RecyclerView l = f.getListView();
        for (int i = 0; i < l.getChildCount(); i++) {
            TextView t = l.getChildAt(i).findViewById(android.R.id.title);
            if (t != null && title.equals(t.getText().toString()))
                return l.getChildAt(i);
        }
        return null;
    }

    void awaitStatus(String s) throws Exception {
        // await returns silently on timeout, so the assertion after it reports a wrong or missing
        // status.
        await(() -> s.equals(f.findPreference("status").getSummary()));
        assertEquals(s, f.findPreference("status").getSummary());
    }

    static void await(BooleanSupplier c) throws Exception {
        // Up to 500 rounds, each advancing the looper clock 20 ms and sleeping 20 ms of real time
        // for the network threads, so the wait lasts about 10 seconds at most.
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void startServers() throws Exception {
        String ks = new File(ProxyFragmentTest.class.getResource("/vk.p12").toURI()).getPath();
        // The app's HTTPS client trusts the certificate the server presents because the JVM trust
        // store properties point at the same keystore.
        System.setProperty("javax.net.ssl.trustStore", ks);
        System.setProperty("javax.net.ssl.trustStorePassword", "testpass");
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), "testpass".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(store, "testpass".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 picks a free port, which is read back after start.
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", ex -> {
            // /ping.txt answers with body, and every other path answers with the proxy list.
            byte[] b = ex.getRequestURI().getPath().equals("/ping.txt") ? body : list.getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        httpsPort = s.getAddress().getPort();
        sysPort = proxy();
        appPort = proxy();
        // Binding and then closing a socket yields a port with no listener.
        ServerSocket dead = new ServerSocket(0);
        deadPort = dead.getLocalPort();
        dead.close();
    }

    /** A proxy (HTTP CONNECT or SOCKS 5) that sends every host to the HTTPS server and notes "port host:port". */
    static int proxy() throws IOException {
        // Bound to loopback on a free port. Each accepted client is served on its own daemon
        // thread, and the accept loop ends when the socket throws.
        ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true)
                try {
                    Socket c = ss.accept();
                    daemon(() -> serve(c, ss.getLocalPort()));
                } catch (IOException e) {
                    return;
                }
        });
        return ss.getLocalPort();
    }

    static void serve(Socket c, int port) {
        try (c; Socket t = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            int first = in.read();
            String dest;
            // A first byte of 5 is the SOCKS 5 version. The greeting's method count says how many
            // method bytes to skip, and the reply 5, 0 accepts without authentication.
            if (first == 5) {
                in.skipBytes(in.read());
                out.write(new byte[]{5, 0});
                // Skips the request's version, command and reserved bytes. Address type 3 is a
                // domain name preceded by its length; any other type is read as a 4-byte IPv4
                // address. A two-byte port follows the address.
                in.skipBytes(3);
                byte[] host = new byte[in.read() == 3 ? in.read() : 4];
                in.readFully(host);
                dest = new String(host) + ":" + in.readUnsignedShort();
            } else {
                // The first byte of the request line was already read, so the line starts
                // mid-word, as in "ONNECT vk.com:443 HTTP/1.1", but the target is still the second
                // field. Header lines are then skipped up to the blank line.
                dest = line(in).split(" ")[1];
                while (!line(in).isEmpty()) ;
            }
            seen.add(port + " " + dest);
            // Returning here closes both sockets without an answer, which the client sees as a
            // blocked connection.
            if (refuse)
                return;
            // The success reply is either SOCKS 5 with an IPv4 bind address and port left as
            // zeros, or an HTTP 200 with no headers.
            out.write(first == 5 ? new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0} : "HTTP/1.1 200 OK\r\n\r\n".getBytes());
            // Server-to-client copying runs on its own thread while this thread copies client to
            // server. When the client side ends, the try block closes both sockets.
            daemon(() -> {
                try {
                    t.getInputStream().transferTo(out);
                } catch (IOException ignored) {
                }
            });
            in.transferTo(t.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads up to a newline or the end of the stream and drops carriage returns. A blank
        // header line therefore gives an empty string, and so does the end of the stream.
        for (int b; (b = in.read()) != '\n' && b != -1; )
            if (b != '\r')
                sb.append((char) b);
        return sb.toString();
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        // Daemon threads don't keep the JVM alive after the tests finish.
        t.setDaemon(true);
        t.start();
    }
}
