/*
 * Tracks headset state for auto answer. shouldAutoAnswer reads the wired and Bluetooth headset
 * state into fields and sets autoAnswerState from workMode, and both receivers go through it.
 * stateReceiver is registered in the constructor on the application context and stays registered.
 * headsetReceiver is registered and unregistered by HookUtils.updateHeadsetMode, which also sets
 * workMode and the registerReceived flag.
 */
package app.feedback.alerts;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Decides in SystemUI whether a ringing call is to be answered by the auto answer mode:
 * 1 with a wired headset, 2 with a Bluetooth headset, 3 with either, 4 always, 0 never. It answers
 * the app's android.action.GET_AUTO_ANSWER_STATE with the live state.
 */
public class HeadsetController {
    /**
     * Created once by HookUtils.initDkuiState, under a lock on this class.
     */
    public static HeadsetController instance;
    public final Context context;
    public int workMode;
    /**
     * True exactly while headsetReceiver is registered; updateHeadsetMode checks it before each
     * register or unregister.
     */
    public boolean registerReceived;
    public boolean autoAnswerState;
    public boolean wiredHeadset;
    public boolean bluetoothHeadset;

    public final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The return value is dropped; the call only refreshes the stored headset flags and
            // autoAnswerState.
            shouldAutoAnswer();
        }
    };

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent state = new Intent("android.action.UPDATE_AUTO_ANSWER_STATE");
            boolean answer = shouldAutoAnswer();
            state.putExtra("workMode", workMode);
            // Wired state first, then Bluetooth, both as refreshed by the call just above.
            state.putExtra("boolean_array", new boolean[]{wiredHeadset, bluetoothHeadset});
            state.putExtra("getAutoAnswerCall", answer);
            context.sendBroadcast(state);
        }
    };

    public HeadsetController(Context context) {
        this.context = context;
        context.getApplicationContext().registerReceiver(stateReceiver, new IntentFilter("android.action.GET_AUTO_ANSWER_STATE"));
    }

    public boolean shouldAutoAnswer() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        wiredHeadset = audioManager.isWiredHeadsetOn();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter there is no Bluetooth headset; only a headset profile in the
        // connected state counts, not one still connecting.
        bluetoothHeadset = adapter != null
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        switch (workMode) {
            case 1:
                autoAnswerState = wiredHeadset;
                break;
            case 2:
                autoAnswerState = bluetoothHeadset;
                break;
            case 3:
                autoAnswerState = wiredHeadset || bluetoothHeadset;
                break;
            case 4:
                autoAnswerState = true;
                break;
            default:
                autoAnswerState = false;
        }
        return autoAnswerState;
    }
}
