/*
 * Bridges JavaScript calls from a Cordova web page to the Android Bluetooth stack. It turns the
 * adapter on and off, discovers nearby devices, lists, bonds and unbonds them, opens and closes
 * RFCOMM sockets keyed by MAC address, and writes text, bold text or raw byte lists to a connected
 * socket. execute dispatches on the action string and reports each result through the
 * CallbackContext. Enabling waits until onActivityResult clears m_stateChanging. Discovery runs on
 * a pool thread that spins until the inner broadcast receiver, or stopDiscoverDevices, clears
 * m_discovering, while the receiver fills m_discoveredDevices. The socket map is shared by
 * connect, isConnect, disconnect, isReady, write and onDestroy.
 */
package com.lansatec.blueprint.plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single plugin instance holds all adapter, discovery and socket state, so every action from the
 * page works on the same maps and flags.
 */
public class BlueprintPlugin extends CordovaPlugin {
    /**
     * Action names are matched against the incoming action with String.equals, so spelling and
     * case must match the JavaScript side exactly.
     */
    private static final String ACTION_IS_BT_ENABLED = "isBTEnabled";

    private static final String ACTION_ENABLE_BT = "enableBT";

    private static final String ACTION_DISABLE_BT = "disableBT";

    private static final String ACTION_DISCOVERDEVICES = "discoverDevices";

    private static final String ACTION_STOP_DISCOVERDEVICES = "stopDiscoverDevices";

    private static final String ACTION_CONNECT = "connect";

    private static final String ACTION_IS_CONNECT = "isConnect";

    private static final String ACTION_DISCONNECT = "disconnect";

    private static final String ACTION_LIST_BOUND_DEVICES = "listBoundDevices";

    private static final String ACTION_BOUND_BT = "boundBT";

    private static final String ACTION_UNBOUND_BT = "unBoundBT";

    private static final String ACTION_IS_BOUND_BT = "isBoundBT";

    private static final String ACTION_WRITE_STRING = "writeString";

    private static final String ACTION_WRITE_BodySTRING = "writeBodyString";

    private static final String ACTION_WRITE_ASCII = "writeASCII";

    // Bluetooth
    private BluetoothAdapter m_bluetoothAdapter = null;

    /**
     * The same receiver object is registered for three filters and unregistered once in onDestroy,
     * which removes all of its registrations together.
     */
    private BPBroadcastReceiver m_bpBroadcastReceiver = null;

    // 广播接收器是否已注册，只在第一次搜索时注册
    private boolean m_receiverRegistered = false;

    // 在其他线程中被修改，用于忙等待循环
    private volatile boolean m_discovering = false;

    /**
     * enableBT sets this to true and spins until onActivityResult sets it back to false. It is
     * volatile so the spinning thread sees the change made from the result callback.
     */
    private volatile boolean m_stateChanging = false;

    /**
     * Replaced with a new empty array at the start of each discovery run. The receiver then
     * appends one object per ACTION_FOUND broadcast, so a result holds only the devices found
     * during that run.
     */
    private JSONArray m_discoveredDevices = null;

    /**
     * Rebuilt from scratch on every listBoundDevices call and kept only as the value last
     * returned.
     */
    private JSONArray m_boundDevices = null;

    /**
     * Maps the caller's MAC string to its connected BluetoothSocket. Keys match exactly, so
     * "aa:bb:..." and "AA:BB:..." are separate entries. A socket is added only after connect()
     * succeeds and is removed after close() succeeds or when a write to it fails.
     */
    private Map<String, BluetoothSocket> bluetoothSocketMap = new HashMap<>();

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth. In that case execute rejects
     * every action at its first check.
     */
    public BlueprintPlugin() {
        Log.d("BluetoothPlugin", "Constructor: " + this);
        m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        m_bpBroadcastReceiver = new BPBroadcastReceiver();
    }

    /**
     * Results reach the page only through callbackContext. Scalar results are sent as the strings
     * "true" or "false", and lists as JSON arrays. The boolean returned here is false only on some
     * failure paths, while exceptions caught inside a branch still fall through to return true.
     */
    @Override
    public boolean execute(final String action, final JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {
        Log.d("BluetoothPlugin", "Action: " + action);
        // 判断是否有蓝牙模块
        if (m_bluetoothAdapter == null) {
            // With no adapter, no action is attempted, not even isBTEnabled.
            callbackContext.error("No bluetooth adapter found");
            return false;
        }else if (ACTION_IS_BT_ENABLED.equals(action)) {
            try {
                boolean enabled = m_bluetoothAdapter.isEnabled();
                // The boolean is concatenated with an empty string, so the page receives the text
                // "true" or "false".
                callbackContext.success(enabled + "");
            }
            catch (final Exception ex) {
                Log.d("BluetoothPlugin", "Got Exception " + ex.getMessage());
                callbackContext.error(ex.getMessage());
            }
        }else if (ACTION_ENABLE_BT.equals(action)) {
            // The system dialog is only requested when the adapter is off. If it is already on,
            // control falls straight to the check below and reports "true".
            if (!m_bluetoothAdapter.isEnabled()) {
                // The flag is raised before the activity starts, so a result that arrives quickly
                // still finds it set and clears it.
                m_stateChanging = true;
                // 启用蓝牙的 Intent
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // startActivityForResult 转到系统中的蓝牙活动
                cordova.startActivityForResult(this, enableBtIntent, 1);
                // 等待 onActivityResult 返回
                while (m_stateChanging) {
                }
            }
            // 判断是否启用成功
            if (!m_bluetoothAdapter.isEnabled()) {
                // The state is read again after the dialog returns, because onActivityResult
                // releases the wait whether the user accepted or declined.
                callbackContext.error("蓝牙设备启用失败!");
                return false;
            }
            else {
                callbackContext.success("true");
            }
        }else if (ACTION_DISABLE_BT.equals(action)) {
            // 停用 Bluetooth
            if (m_bluetoothAdapter.disable() || !m_bluetoothAdapter.isEnabled()) {
                // Reported as success either when disable() accepts the request or when the
                // adapter is already off.
                callbackContext.success("true");
            }else {
                callbackContext.error("蓝牙设备禁用失败!");
                return false;
            }
        }else if (ACTION_DISCOVERDEVICES.equals(action)) {
            // 注册广播事件
            // FOUND 发现设备 , DISCOVERY_STARTED 搜索开始 , DISCOVERY_FINISHED 搜索结束
            // The receiver is registered on the first discoverDevices call only, so each
            // broadcast arrives once. onDestroy unregisters it.
            if (!m_receiverRegistered) {
                // Three separate filters on one receiver deliver device found, discovery started
                // and discovery finished to the same onReceive.
                this.cordova.getActivity().registerReceiver(
                        m_bpBroadcastReceiver,
                        new IntentFilter(BluetoothDevice.ACTION_FOUND));
                this.cordova.getActivity().registerReceiver(
                        m_bpBroadcastReceiver,
                        new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
                this.cordova.getActivity().registerReceiver(
                        m_bpBroadcastReceiver,
                        new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
                m_receiverRegistered = true;
            }

            // The waiting loop runs on Cordova's thread pool, so execute returns true at once and
            // the device list arrives later through the saved callbackContext.
            this.cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    m_discoveredDevices = new JSONArray();
                    // 停止已启动的搜索
                    if (m_bluetoothAdapter.isDiscovering()) {
                        m_bluetoothAdapter.cancelDiscovery();
                        // 等待被取消的搜索的结束广播，以免它提前结束本次等待
                        while (m_discovering) {
                        }
                    }
                    // 开始搜索，true 方法执行成功，false 方法搜索失败
                    boolean discoveryStarted = m_bluetoothAdapter.startDiscovery();
                    // When startDiscovery refuses, the error is sent immediately and no wait is
                    // entered, so m_discovering keeps its previous value.
                    if (!discoveryStarted) {
                        callbackContext.error("无法启动蓝牙搜索!");
                    }
                    else {
                        Log.i("BluetoothPlugin", "Discovering devices...");
                        // 等待搜索结束，广播接收器会将 m_discovering 设为 false
                        m_discovering = true;
                        // The flag is set to true here and also by the STARTED broadcast. Only the
                        // FINISHED broadcast or stopDiscoverDevices sets it to false and ends this
                        // loop.
                        while (m_discovering) {
                        }
                        Log.d("BluetoothPlugin", "DiscoveredDevices: "
                                + m_discoveredDevices.length());
                        // Each element is an object with name and address keys, built by
                        // BPBroadcastReceiver.
                        callbackContext.success(m_discoveredDevices);
                    }
                }
            });
        }else if (ACTION_STOP_DISCOVERDEVICES.equals(action)) {
            try {
                Log.d("BluetoothPlugin", "Stop Discovering Bluetooth Devices...");
                boolean cancelDiscoverySucceeded = true;
                // When no discovery is running, nothing is cancelled and the reply is "true".
                if (m_bluetoothAdapter.isDiscovering()) {
                    Log.i("BluetoothPlugin", "Stop discovery...");
                    // 停止搜索
                    cancelDiscoverySucceeded = m_bluetoothAdapter
                            .cancelDiscovery();
                    // 设置为 false
                    m_discovering = false;
                }
                // Because m_discovering was cleared above, a discoverDevices call still waiting
                // will also return, with the devices collected so far.
                callbackContext.success(cancelDiscoverySucceeded + "");
            }
            catch (final Exception ex) {
                Log.d("BluetoothPlugin", "Got Exception " + ex.getMessage());
                callbackContext.error(ex.getMessage());
            }

        }else if (ACTION_IS_BOUND_BT.equals(action)) {
            try {
                // args[0] is the MAC address. getRemoteDevice throws IllegalArgumentException for
                // a malformed address, which the catch below turns into an error callback.
                String address = args.getString(0);
                BluetoothDevice device = m_bluetoothAdapter.getRemoteDevice(address);
                boolean isBounded = false;
                // isBounded stays false unless the bond state is exactly BOND_BONDED, so a device
                // that is still bonding counts as unbound.
                if (device != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    isBounded = true;
                }
                // The page receives "true" or "false" as text.
                Log.d("BluetoothPlugin",
                        device.getName() + "[" + device.getAddress() + "]" + "isBound: "+ isBounded);
                callbackContext.success(isBounded + "");
            }
            catch (final Exception ex) {
                Log.d("BluetoothPlugin", "isBoundBT Got Exception " + ex.getMessage());
                callbackContext.error(ex.getMessage());
            }
        }else if (ACTION_BOUND_BT.equals(action)) {
            try {
                String address = args.getString(0);
                // 停止已启动的搜索
                if (m_bluetoothAdapter.isDiscovering()) {
                    // Discovery is cancelled before bonding, because an active scan competes with
                    // bonding for the radio.
                    m_bluetoothAdapter.cancelDiscovery();
                }

                BluetoothDevice device = m_bluetoothAdapter.getRemoteDevice(address);

                // An existing bond short-circuits to "true" without calling createBond again.
                if (device != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    // 1.绑定前判断是否已绑定
                    callbackContext.success(true + "");
                    return true;
                }

                Log.d("BluetoothPlugin",
                        "start createBond with Bluetooth device with name "
                                + device.getName() + " and address "
                                + device.getAddress());

                // 2.绑定
                Method createBondMethod = device.getClass().getMethod("createBond");
                // 创建配对
                boolean result = (Boolean) createBondMethod.invoke(device);
                // createBond is a hidden BluetoothDevice method reached by reflection. Its true
                // result means bonding has started, not that it has completed, so the bond state
                // can still change afterwards.
                Log.d("BluetoothPlugin", "Returning Result: " + result);
                callbackContext.success(result + "");
            }
            catch (final Exception ex) {
                Log.d("BluetoothPlugin", "Got Exception " + ex.getMessage());
                callbackContext.error(ex.getMessage());
            }
        }else if (ACTION_UNBOUND_BT.equals(action)) {
            try {
                String address = args.getString(0);
                // 停止已启动的搜索
                if (m_bluetoothAdapter.isDiscovering()) {
                    m_bluetoothAdapter.cancelDiscovery();
                }

                BluetoothDevice device = m_bluetoothAdapter.getRemoteDevice(address);
                Log.d("BluetoothPlugin", "unBouding Bluetooth device with " + device.getName() + " and address " + device.getAddress());
                // 1.解绑
                Method removeBondMethod = device.getClass().getMethod("removeBond");
                // removeBond is likewise invoked by reflection, and its boolean is returned to the
                // page as text.
                boolean result = (Boolean) removeBondMethod.invoke(device);
                Log.d("BluetoothPlugin", "unBoundBT Returning Result: " + result);
                callbackContext.success(result + "");
            }catch (final Exception ex) {
                Log.d("BluetoothPlugin", "unBoundBT Got Exception " + ex.getMessage());
                callbackContext.error(ex.getMessage());
            }
        }else if (ACTION_LIST_BOUND_DEVICES.equals(action)) {
            try {
                Log.d("BluetoothPlugin", "Getting paired devices...");
                // A new array each time, so devices unpaired since the last call do not linger.
                m_boundDevices = new JSONArray();
                JSONObject jsonObject = null;
                // 获取与此本地蓝牙适配器绑定（配对）的蓝牙设备集合。
                Set<BluetoothDevice> pairedDevices = m_bluetoothAdapter
                        .getBondedDevices();
                // An empty bonded set skips the loop and returns "[]".
                if (pairedDevices.size() > 0) {
                    for (final BluetoothDevice device : pairedDevices) {
                        Log.i("BluetoothPlugin",
                                device.getName() + " " + device.getAddress() + " "
                                        + device.getBondState());
                        // 名称或 BluetoothClass 为空的设备不添加
                        if (device.getName() == null || device.getBluetoothClass() == null) {
                            // Devices whose name or BluetoothClass is null are logged and left out
                            // of the returned list.
                            Log.i("BluetoothPlugin",
                                    device.getName()
                                            + " Problems retrieving attributes. Device not added ");
                        }
                        else {
                            // A JSONException drops only that one device. The loop continues with
                            // the rest.
                            try {
                                jsonObject = new JSONObject();
                                jsonObject.put("name", device.getName());
                                jsonObject.put("address", device.getAddress());
                                m_boundDevices.put(jsonObject);
                            }
                            catch (JSONException e) {
                                Log.e("BluetoothPlugin", e.getMessage());
                            }
                        }
                    }
                }

                Log.d("BluetoothPlugin", "listBoundDevices Returning "
                        + m_boundDevices.toString());// [{"name":"","address":""},{"name":"","address":""}]
                callbackContext.success(m_boundDevices);
            }
            catch (final Exception ex) {
                Log.d("BluetoothPlugin", "listBoundDevices Got Exception "
                        + ex.getMessage());
                callbackContext.error(ex.getMessage());
            }
        }else if (ACTION_IS_CONNECT.equals(action)) {
            // Only the presence of a map entry is checked. The socket itself is not probed, so a
            // link dropped by the remote side still reads as connected until a write fails.
            String mac = args.getString(0);
            if (bluetoothSocketMap.containsKey(mac)) {
                callbackContext.success("true");
            }
            else {
                Log.d("BluetoothPlugin", "设备未链接!");
                callbackContext.error("设备未链接!");
            }

        }else if (ACTION_CONNECT.equals(action)) {
            try {
                String mac = args.getString(0);
                // An existing entry for this exact key is reused, and no second socket is opened.
                if (bluetoothSocketMap.containsKey(mac)) {
                    Log.d("BluetoothPlugin", "该设备已链接，不再重新进行链接");
                    callbackContext.success("该设备已链接!");
                    return true;
                }

                Log.d("BluetoothPlugin", "Connecting...");
                // 获取蓝牙设备（远程设备），mac:XX:XX:XX:XX:XX:XX
                BluetoothDevice btDevice = m_bluetoothAdapter.getRemoteDevice(mac);

                // 通过反射在通道 1 上创建 RFCOMM 套接字
                Method createRfcommSocketMethod = btDevice.getClass().getMethod("createRfcommSocket", int.class);
                // The hidden createRfcommSocket(int) method is invoked by reflection with channel
                // 1. Any reflection failure lands in the outer catch.
                BluetoothSocket bluetoothSocket = (BluetoothSocket) createRfcommSocketMethod.invoke(btDevice, 1);

                // connect() blocks until the link is up or fails, on whatever thread called
                // execute.
                try{
                    // 连接到 Bluetooth 套接字。
                    bluetoothSocket.connect();
                }
                catch (IOException ioe)
                {
                    Log.d("BluetoothPlugin", "connect fail: " + ioe.getMessage());
                    try {
                        // The failed socket is closed so it is not left open, and it is never
                        // added to the map.
                        bluetoothSocket.close();
                    } catch (IOException e) {
                        Log.d("BluetoothPlugin", "close fail: " + e.getMessage());
                    }
                    callbackContext.error("设备链接失败: " + ioe.getMessage());
                    return false;
                }

                // The entry is added only after connect() succeeds, so isReady and isConnect see
                // connected sockets only.
                bluetoothSocketMap.put(mac, bluetoothSocket);
                Log.d("BluetoothPlugin", mac + " 设备链接成功");
                callbackContext.success("设备链接成功!");
            }
            catch (Exception ex) {
                Log.e("BluetoothPlugin", ex.toString() + " / " + ex.getMessage());
                callbackContext.error("链接失败: " + ex.getMessage());
            }

        }else if (ACTION_DISCONNECT.equals(action)) {
            String mac = args.getString(0);
            if (bluetoothSocketMap.containsKey(mac)) {
                BluetoothSocket bluetoothSocket = bluetoothSocketMap.get(mac);
                Log.d("BluetoothPlugin", mac + "断开链接操作中...");
                try
                {
                    // If close() throws, the method returns before the remove below, so the entry
                    // stays in the map and isConnect still reports it.
                    bluetoothSocket.close();
                }
                catch (IOException ex)
                {
                    Log.e("BluetoothPlugin", ex.toString() + " / " + ex.getMessage());
                    callbackContext.error("断开链接失败: " + ex.getMessage());
                    return false;
                }
                bluetoothSocketMap.remove(mac);
                Log.d("BluetoothPlugin", mac + "已成功断开链接");
                callbackContext.success("已成功解除设备链接！");
            }
            else
            {
                Log.d("BluetoothPlugin", mac + " 设备无可用链接可断开，请重新确认!");
                // A MAC with no entry is reported through success, not error, so callers cannot
                // tell this case apart from a real disconnect by callback type alone.
                callbackContext.success("该设备无可用链接可断开，请重新确认!");
            }

        }else if (ACTION_WRITE_STRING.equals(action)) {

            // 停止搜索
            if (m_bluetoothAdapter.isDiscovering()) {
                // Discovery is cancelled before sending data, as in the other write actions.
                m_bluetoothAdapter.cancelDiscovery();
            }

            try {
                // 目标设备 mac 地址
                String mac = args.getString(0);
                // 待写入的信息
                String writeinfo = args.getString(1);
                // 待写入的编码 GBK UTF-8 等
                String encoding = args.getString(2);

                // 验证设备链接
                if(!isReady(callbackContext, mac))
                {
                    // isReady has already sent the specific error, so this branch only returns.
                    return false;
                }

                // 发送数据
                BluetoothSocket bluetoothSocket = bluetoothSocketMap.get(mac);
                // args[2] names a charset for String.getBytes. An unknown name throws
                // UnsupportedEncodingException, which the catch below reports as the error.
                Log.d("BluetoothPlugin", "开始写入数据:" + writeinfo);
                // 得到OutputStream，调用OutputStream.write(byte[] buffer)方法写入数据
                OutputStream os = bluetoothSocket.getOutputStream();
                // 将字符串转成 byte 数组
                byte[] bData = writeinfo.getBytes(encoding);
                // 在蓝牙连接中发送数据。
                write(mac, os, bData);
                Log.d("BluetoothPlugin", "写入数据成功");
                // On success the original string is echoed back, not the encoded bytes.
                callbackContext.success(writeinfo);
            }
            catch (final Exception ex) {
                Log.d("BluetoothPlugin", "writeString Got Exception " + ex.getMessage());
                callbackContext.error(ex.getMessage());
            }

        }else if (ACTION_WRITE_BodySTRING.equals(action)) {
            // 停止搜索
            if (m_bluetoothAdapter.isDiscovering()) {
                m_bluetoothAdapter.cancelDiscovery();
            }

            try {
                // 目标设备 mac 地址
                String mac = args.getString(0);
                // 待写入的信息
                String writeinfo = args.getString(1);
                // 待写入的编码 GBK UTF-8 等
                String encoding = args.getString(2);

                // 验证设备链接
                if(!isReady(callbackContext, mac))
                {
                    return false;
                }

                // 发送数据
                BluetoothSocket bluetoothSocket = bluetoothSocketMap.get(mac);
                // The text is wrapped between printCommands[6] before it and printCommands[5]
                // after it, sent as three separate writes on the same stream.
                Log.d("BluetoothPlugin", "开始写入数据:" + writeinfo);
                // 得到OutputStream，调用OutputStream.write(byte[] buffer)方法写入数据
                OutputStream os = bluetoothSocket.getOutputStream();

                // 加粗
                write(mac, os, printCommands[6]);
                // 打印内容
                byte[] bData = writeinfo.getBytes(encoding);
                // When any of the three writes fails, write removes the socket and rethrows, so
                // the later steps, including the trailing printCommands[5], are not sent.
                write(mac, os, bData);
                // 取消加粗
                write(mac, os, printCommands[5]);

                Log.d("BluetoothPlugin", "写入数据成功");
                callbackContext.success(writeinfo);
            }
            catch (final Exception ex) {
                Log.d("BluetoothPlugin", "writeString Got Exception " + ex.getMessage());
                callbackContext.error(ex.getMessage());
            }
        }else if (ACTION_WRITE_ASCII.equals(action)) {
            // 停止搜索
            if (m_bluetoothAdapter.isDiscovering()) {
                m_bluetoothAdapter.cancelDiscovery();
            }

            try {
                // 目标设备 mac 地址
                String mac = args.getString(0);
                // 待写入的信息
                String writeinfo = args.getString(1);

                // 验证设备链接
                if(!isReady(callbackContext, mac))
                {
                    return false;
                }

                // isReady guarantees an entry for this key, so get cannot return null here.
                BluetoothSocket bluetoothSocket = bluetoothSocketMap.get(mac);
                Log.d("BluetoothPlugin", "开始写入数据:" + writeinfo);
                OutputStream os = bluetoothSocket.getOutputStream();

                // 字符转换
                byte[] bData = toASCII(writeinfo);
                // toASCII returns null when any element fails to parse. In that case nothing at
                // all is written.
                if (bData == null) {
                    callbackContext.error("Invalid ASCII code.");
                    return false;
                }
                // 在蓝牙连接中发送数据。
                write(mac, os, bData);
                Log.d("BluetoothPlugin", "写入数据成功");
                callbackContext.success(writeinfo);
            }
            catch (final Exception ex) {
                Log.d("BluetoothPlugin", "writeASCII Got Exception " + ex.getMessage());
                callbackContext.error(ex.getMessage());
            }

        }else {
            callbackContext.error("Action '" + action + "' not supported");
            return false;
        }
        return true;
    }

    /**
     * 搜索蓝牙设备的广播接收器
     */
    private class BPBroadcastReceiver extends BroadcastReceiver {

        /**
         * Broadcasts are delivered on the main thread while the discovery thread spins, and the
         * two communicate only through m_discoveredDevices and m_discovering.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Log.d("BluetoothPlugin", "Action: " + action);

            // 当发现设备时
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 获取搜索到的设备
                final BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Bonded devices get a marker appended to their name. For a device with a null
                    // name, concatenation yields the text "null" plus the marker. For an unbonded
                    // device, put with a null name removes the key, so its object carries only
                    // address.
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        jsonObject.put("name", device.getName() + "(已绑定)");
                    }
                    else {
                        jsonObject.put("name", device.getName());
                    }
                    jsonObject.put("address", device.getAddress());
                    // The object is appended to the array created for the current discoverDevices
                    // run.
                    m_discoveredDevices.put(jsonObject);
                    Log.i("BluetoothPlugin",
                            "Device[" + device.getName() + " "
                                    + device.getAddress() + "] add to discoveredDevices");
                }
                catch (JSONException e) {
                    Log.e("BluetoothPlugin", e.getMessage());
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.i("BluetoothPlugin", "Discovery started");
                // 设置 m_discovering 为 true
                setDiscovering(true);
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.i("BluetoothPlugin", "Discovery finished");
                // Clearing the flag releases both wait loops in discoverDevices: the wait for a
                // cancelled scan and the wait for the current scan.
                setDiscovering(false);
            }

        }
    };

    /**
     * 设定 m_discovering
     */
    public void setDiscovering(boolean val) {
        // Writes the volatile field, so spinning threads observe the new value.
        this.m_discovering = val;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one used by enableBT. The result code is ignored, so a
        // declined request also ends the wait, and enableBT then decides by rechecking isEnabled.
        if (requestCode == 1) {
            // 启用蓝牙的请求已返回
            m_stateChanging = false;
        }
    }

    @Override
    public void onDestroy() {
        Log.i("BluetoothPlugin", "onDestroy " + getClass());
        // 注销广播接收器
        try {
            // Unregistering throws IllegalArgumentException when discoverDevices never registered
            // the receiver. That case is caught and only logged.
            this.cordova.getActivity().unregisterReceiver(m_bpBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // 从未注册过（未进行过搜索）
            Log.d("BluetoothPlugin", "Receiver not registered");
        }
        // 关闭所有链接
        for (BluetoothSocket socket : bluetoothSocketMap.values()) {
            try {
                // Each socket is closed independently, so one failing close does not stop the
                // rest.
                socket.close();
            } catch (IOException e) {
                Log.d("BluetoothPlugin", "close fail: " + e.getMessage());
            }
        }
        // The map is cleared only after every close attempt, leaving no stale entries for a later
        // instance state.
        bluetoothSocketMap.clear();
        super.onDestroy();
    }

    /**
     * 验证设备链接
     */
    private boolean isReady(CallbackContext callbackContext, String mac) {
        // Checks run in order: adapter enabled, device found, device bonded, socket present. The
        // first failure sends its own error and returns false, so callers must not send another
        // callback.
        if (!m_bluetoothAdapter.isEnabled()) {
            Log.d("BluetoothPlugin", "m_bluetoothAdapter isEnabled 不可用，无法写入.");
            callbackContext.error("蓝牙适配器暂不能用，无法写入数据!");
            return false;
        }
        // 获取蓝牙设备（远程设备），mac:XX:XX:XX:XX:XX:XX
        BluetoothDevice btDevice = m_bluetoothAdapter.getRemoteDevice(mac);
        // When this returns false the caller has already been told why.
        if (btDevice == null) {
            Log.d("BluetoothPlugin", "系统找不到蓝牙设备，无法写入.");
            callbackContext.error("系统找不到蓝牙设备，无法写入数据!");
            return false;
        }
        else if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
            Log.d("BluetoothPlugin", "该设备未绑定，无法写入.");
            callbackContext.error("该设备未绑定，无法写入数据!");
            return false;
        }
        else if (!bluetoothSocketMap.containsKey(mac)) {
            // A bonded device without an entry has not been connected through connect, or its
            // socket was dropped after a failed write.
            Log.d("BluetoothPlugin", "该设备未链接，无法写入.");
            callbackContext.error("该设备未链接，无法写入数据!");
            return false;
        }

        return true;
    }

    /**
     * 写入数据。写入失败说明链接已断开：关闭并移除该套接字，再次 connect 时重新链接
     */
    private void write(String mac, OutputStream os, byte[] data) throws IOException {
        try {
            // One write call sends the whole array. There is no chunking, and no flush is done.
            os.write(data);
        } catch (IOException e) {
            // remove returns the socket stored for mac, which isReady confirmed exists. Closing it
            // and rethrowing lets the caller's catch send the error, and the next connect opens a
            // fresh socket. If close itself throws, that exception propagates instead, with the
            // entry already removed.
            bluetoothSocketMap.remove(mac).close();
            throw e;
        }
    }

    /**
     * 将逗号分隔的数字字符串转换为 byte 数组，格式无效时返回 null
     */
    private byte[] toASCII(String s) {
        try {
            // 表示所有要转为 byte 的数字
            String[] ascii = s.split(",");
            // 保存转为 byte 的数字数组
            byte[] bDatas = new byte[ascii.length];

            for (int i = 0; i < ascii.length; i++) {// 循环转为 byte
                // Parts are not trimmed, so "27,64" gives {27, 64}, while "27, 64" fails on " 64"
                // and the method returns null. The cast keeps the low eight bits, so "300" becomes
                // 300 - 256 = 44 and "-1" becomes 0xFF. An empty input splits to one empty part,
                // which fails to parse and also yields null.
                bDatas[i] = (byte) Integer.parseInt(ascii[i]);
            }
            // The array has one byte per comma-separated part, in input order.
            return bDatas;
        } catch (Exception e) {
            Log.d("BluetoothPlugin", "Invalid ASCII code.");
            return null;
        }
    }

    // 定义打印命令
    final byte[][] printCommands =
            {
                    /**
                     * 打印初始化 1B 40
                     */
                    new byte[] { 27, 64 },

                    /**
                     * 设置字体 1B 4D
                     */
                    // 00
                    new byte[] { 27, 77, 0 },
                    // 01
                    new byte[] { 27, 77, 01 },

                    /**
                     * 设置字符大小 1D 21
                     */
                    // 00
                    new byte[] { 29, 33, 0 },
                    // 0001 0001
                    new byte[] { 29, 33, 17 },

                    /**
                     * 设置加粗 1B 45
                     */
                    // 00
                    new byte[] { 27, 69, 0 },
                    // 01
                    new byte[] { 27, 69, 01 },

                    /**
                     * 设置倒转打印 1B 7B
                     */
                    // 00
                    new byte[] { 27, 123, 0 },
                    // 01
                    new byte[] { 27, 123, 01 },

                    /**
                     * 设置黑白倒印 1D 42
                     */
                    // 00
                    new byte[] { 29, 66, 0 },
                    // 01
                    new byte[] { 29, 66, 01 },

                    /**
                     * 1B 56
                     */
                    // 00
                    new byte[] { 27, 86, 0 },
                    // 01
                    new byte[] { 27, 86, 01 },

            };
}
