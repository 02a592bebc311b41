/*
 * Drives BlueprintPlugin the way the web page does, through Page, which runs each action on a
 * bridge thread and reads the answers Cordova queues. Robolectric's shadows of the default
 * adapter, the devices and MainActivity are set up before each call, and the tests then supply
 * what the plugin waits for. They deliver the enable request's result, send ACTION_FOUND and
 * ACTION_DISCOVERY_FINISHED broadcasts, or read the bytes a connected socket received. Actions
 * that wait on such input are started with exec, the input is supplied, and only then is the
 * answer read; other actions use call directly. Two private plugin fields, m_discovering and
 * bluetoothSocketMap, are read by reflection to know when discovery is running and which socket a
 * connection uses.
 */
package com.lansatec.blueprint.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.lansatec.recharge.MainActivity;
import com.lansatec.recharge.Page;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BlueprintPluginTest {
    /**
     * The plugin's service name in Cordova's plugin manager; Page also prefixes callback ids with
     * it.
     */
    private static final String SERVICE = "BlueprintPlugin";
    private static final String PRINTER = "00:11:22:33:44:55";
    private static final String PHONE = "66:77:88:99:AA:BB";

    private MainActivity main;
    private Page page;
    private BlueprintPlugin plugin;
    private BluetoothAdapter adapter;

    @Before
    public void start() throws Exception {
        // setup() runs create, start and resume, so Cordova has loaded its plugins before Page
        // looks them up.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = new Page(main);
        // The same instance that answers the page's calls, so its private fields show the state
        // those calls leave.
        plugin = (BlueprintPlugin) page.pluginManager.getPlugin(SERVICE);
        // The shadow adapter starts disabled, which the first assertion of bluetoothOnAndOff
        // relies on.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Test
    public void bluetoothOnAndOff() throws Exception {
        assertAnswer(true, "false", page.call(SERVICE, "isBTEnabled"));

        // exec instead of call: enableBT answers only after the activity result arrives, and the
        // test delivers that result below.
        String call = page.exec(SERVICE, "enableBT");
        ShadowActivity.IntentForResult request = page.startedForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // The result is handed back under this request code, so the assertion fixes it.
        assertEquals(1, request.requestCode);
        // Answering the intent doesn't switch the shadow adapter on, so the test switches it on
        // before reporting the user's consent.
        shadowOf(adapter).setEnabled(true);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertAnswer(true, "true", page.answer(call));
        assertAnswer(true, "true", page.call(SERVICE, "isBTEnabled"));

        assertAnswer(true, "true", page.call(SERVICE, "disableBT"));
        // Checks that disableBT turns the adapter off, not only that it answers true.
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void enableBTReportsARefusal() throws Exception {
        String call = page.exec(SERVICE, "enableBT");
        ShadowActivity.IntentForResult request = page.startedForResult();
        // A cancelled result is how a refusal to enable Bluetooth arrives.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertAnswer(false, "蓝牙设备启用失败!", page.answer(call));
    }

    @Test
    public void discoverDevicesAnswersWithTheDevicesFoundWhenDiscoveryFinishes() throws Exception {
        // Registering the devices first means the found broadcasts carry devices that already have
        // names and bond states.
        device(PRINTER, "Printer", BluetoothDevice.BOND_BONDED);
        device(PHONE, "Phone", BluetoothDevice.BOND_NONE);

        String call = page.exec(SERVICE, "discoverDevices");
        // Broadcasts are sent only after the plugin reports discovering, so they reach a discovery
        // that is running.
        awaitDiscovering();
        found(PRINTER);
        found(PHONE);
        // Discovery finishing is what releases the pending discoverDevices answer.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

        // The answer is a JSON array in the order the devices were found, and the bonded printer's
        // name carries a suffix that the unbonded phone's lacks.
        assertAnswer(true, "[{\"name\":\"Printer(已绑定)\",\"address\":\"" + PRINTER + "\"},"
                + "{\"name\":\"Phone\",\"address\":\"" + PHONE + "\"}]", page.answer(call));

        // A second discovery lists each device once.
        call = page.exec(SERVICE, "discoverDevices");
        awaitDiscovering();
        found(PHONE);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The printer from the first run is gone and the phone, found in both runs, appears once,
        // so each discovery starts from an empty list.
        assertAnswer(true, "[{\"name\":\"Phone\",\"address\":\"" + PHONE + "\"}]", page.answer(call));
    }

    @Test
    public void stopDiscoverDevicesEndsARunningDiscovery() throws Exception {
        device(PRINTER, "Printer", BluetoothDevice.BOND_NONE);
        String call = page.exec(SERVICE, "discoverDevices");
        awaitDiscovering();
        found(PRINTER);

        // stopDiscoverDevices answers at once and also releases the pending discoverDevices answer
        // with what was found so far.
        assertAnswer(true, "true", page.call(SERVICE, "stopDiscoverDevices"));
        assertAnswer(true, "[{\"name\":\"Printer\",\"address\":\"" + PRINTER + "\"}]", page.answer(call));
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void listBoundDevicesListsTheBondedDevicesWithANameAndAClass() throws Exception {
        BluetoothDevice printer = device(PRINTER, "Printer", BluetoothDevice.BOND_BONDED);
        BluetoothDevice unnamed = ShadowBluetoothDevice.newInstance(PHONE);
        shadowOf(unnamed).setBluetoothClass(new BluetoothClass(0x1F00));
        // A LinkedHashSet keeps the bonded set's order fixed, so the expected JSON has a single
        // order.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(printer, unnamed)));

        // Only the named printer is listed; the bonded device without a name is left out.
        assertAnswer(true, "[{\"name\":\"Printer\",\"address\":\"" + PRINTER + "\"}]",
                page.call(SERVICE, "listBoundDevices"));
    }

    @Test
    public void pairAndUnpair() throws Exception {
        BluetoothDevice printer = device(PRINTER, "Printer", BluetoothDevice.BOND_NONE);
        assertAnswer(true, "false", page.call(SERVICE, "isBoundBT", PRINTER));

        // createBond now reports success, but the bond state stays BOND_NONE until it is set by
        // hand below.
        shadowOf(printer).setCreatedBond(true);
        assertAnswer(true, "true", page.call(SERVICE, "boundBT", PRINTER));
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // isBoundBT follows the device's bond state, not the earlier boundBT answer.
        assertAnswer(true, "true", page.call(SERVICE, "isBoundBT", PRINTER));

        assertAnswer(true, "true", page.call(SERVICE, "unBoundBT", PRINTER));
    }

    @Test
    public void connectAndDisconnect() throws Exception {
        // connect needs an enabled adapter; failedConnectLeavesTheDeviceUnconnected leaves it
        // disabled.
        shadowOf(adapter).setEnabled(true);
        device(PRINTER, "Printer", BluetoothDevice.BOND_BONDED);

        assertAnswer(true, "设备链接成功!", page.call(SERVICE, "connect", PRINTER));
        assertAnswer(true, "true", page.call(SERVICE, "isConnect", PRINTER));
        // A second connect to a linked address still succeeds, but with a different message.
        assertAnswer(true, "该设备已链接!", page.call(SERVICE, "connect", PRINTER));

        assertAnswer(true, "已成功解除设备链接！", page.call(SERVICE, "disconnect", PRINTER));
        // After a disconnect, isConnect answers with an error, not with false.
        assertAnswer(false, "设备未链接!", page.call(SERVICE, "isConnect", PRINTER));
    }

    @Test
    public void printWritesTheBytesToTheConnectedPrinter() throws Exception {
        // Every later write lands in this stream, and read drains it after each action.
        InputStream printer = connectedPrinter();

        // writeString encodes the text in the charset it is given and answers with the text
        // itself.
        assertAnswer(true, "合计 12.50", page.call(SERVICE, "writeString", PRINTER, "合计 12.50", "GBK"));
        assertArrayEquals("合计 12.50".getBytes("GBK"), read(printer));

        assertAnswer(true, "Total", page.call(SERVICE, "writeBodyString", PRINTER, "Total", "GBK"));
        // writeBodyString surrounds the text's bytes with three fixed bytes before and three
        // after.
        assertArrayEquals(new byte[] {27, 69, 1, 'T', 'o', 't', 'a', 'l', 27, 69, 0}, read(printer));

        // writeASCII takes comma-separated decimal values and writes each as one raw byte.
        assertAnswer(true, "27,64", page.call(SERVICE, "writeASCII", PRINTER, "27,64"));
        assertArrayEquals(new byte[] {27, 64}, read(printer));
    }

    @Test
    public void aPrinterWhoseLinkDroppedIsConnectedAgain() throws Exception {
        // Closing the socket's sink makes the plugin's next write fail as if the link had dropped.
        connectedPrinter().close();
        assertFalse(page.call(SERVICE, "writeString", PRINTER, "x", "GBK").success);

        // connectedPrinter looks up the plugin's socket again, so this stream belongs to whichever
        // socket the plugin holds after the second connect.
        InputStream printer = connectedPrinter();
        assertAnswer(true, "x", page.call(SERVICE, "writeString", PRINTER, "x", "GBK"));
        assertArrayEquals("x".getBytes("GBK"), read(printer));
    }

    @Test
    public void writingNeedsAnEnabledAdapterABondedDeviceAndAConnection() throws Exception {
        BluetoothDevice printer = device(PRINTER, "Printer", BluetoothDevice.BOND_NONE);
        // The checks run in this order, adapter then bond then connection, and each answer names
        // the first condition that fails, whichever write action is used.
        assertAnswer(false, "蓝牙适配器暂不能用，无法写入数据!",
                page.call(SERVICE, "writeString", PRINTER, "x", "GBK"));

        shadowOf(adapter).setEnabled(true);
        assertAnswer(false, "该设备未绑定，无法写入数据!", page.call(SERVICE, "writeBodyString", PRINTER, "x", "GBK"));

        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        assertAnswer(false, "该设备未链接，无法写入数据!", page.call(SERVICE, "writeASCII", PRINTER, "27,64"));
    }

    @Test
    public void failedConnectLeavesTheDeviceUnconnected() throws Exception {
        // Unlike connectAndDisconnect, the adapter stays disabled, and that is the only difference
        // that makes connect fail here.
        device(PRINTER, "Printer", BluetoothDevice.BOND_BONDED);

        Page.Answer answer = page.call(SERVICE, "connect", PRINTER);
        assertFalse(answer.success);
        // Only the start of the message is fixed; the assertion shows the full message when it
        // fails.
        assertTrue(answer.message, answer.message.startsWith("链接失败"));
        assertAnswer(false, "设备未链接!", page.call(SERVICE, "isConnect", PRINTER));
    }

    @Test
    public void invalidAsciiCodesAreAnErrorAndWriteNothing() throws Exception {
        InputStream printer = connectedPrinter();

        // Since "ESC" is not a number, the whole call fails and nothing reaches the printer, not
        // even the 27 that comes before it.
        assertFalse(page.call(SERVICE, "writeASCII", PRINTER, "27,ESC").success);
        assertEquals(0, printer.available());
    }

    @Test
    public void unknownActionIsAnError() throws Exception {
        // Any action name the plugin doesn't handle gets an error naming that action.
        assertAnswer(false, "Action 'print' not supported", page.call(SERVICE, "print"));
    }

    private static void assertAnswer(boolean success, String message, Page.Answer answer) {
        // The message is compared first, so a failure shows the differing text instead of only a
        // flipped flag.
        assertEquals(message, answer.message);
        assertEquals(success, answer.success);
    }

    private BluetoothDevice device(String address, String name, int bondState) {
        // The tests rely on the shadow adapter returning the same device for the same address, so
        // the plugin later sees the name, class and bond state set here.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(new BluetoothClass(0x0680));
        shadowOf(device).setBondState(bondState);
        return device;
    }

    private void found(String address) {
        // Sent as the system sends it, with the device in EXTRA_DEVICE.
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address)));
    }

    /** Waits until the discovery worker waits for the end of discovery. */
    private void awaitDiscovering() throws Exception {
        Field discovering = Page.field(BlueprintPlugin.class, "m_discovering");
        // The plugin sets m_discovering while its worker waits, and await keeps polling while the
        // field reads false.
        Page.await("discovery did not start", () -> discovering.getBoolean(plugin));
    }

    /** A bonded printer that the plugin has connected; returns what the printer receives. */
    private InputStream connectedPrinter() throws Exception {
        shadowOf(adapter).setEnabled(true);
        device(PRINTER, "Printer", BluetoothDevice.BOND_BONDED);
        assertTrue(page.call(SERVICE, "connect", PRINTER).success);
        Field sockets = Page.field(BlueprintPlugin.class, "bluetoothSocketMap");
        // The plugin keeps one socket per address in this map; the entry under PRINTER is the
        // socket connect opened.
        BluetoothSocket socket = (BluetoothSocket) ((Map<?, ?>) sockets.get(plugin)).get(PRINTER);
        // The sink is an InputStream that yields whatever was written to the socket's output
        // stream.
        return shadowOf(socket).getOutputStreamSink();
    }

    private static byte[] read(InputStream in) throws Exception {
        // available() reports every byte written so far, and the read must return exactly that
        // many, so each read drains what the latest action wrote.
        byte[] bytes = new byte[in.available()];
        assertEquals(bytes.length, in.read(bytes));
        return bytes;
    }
}
