// Stand-in for the push client's manager: hands on to Paho MQTT (connects to host:port, subscribes to the subject, delivers each message).
package com.itv.android.cpush;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class CrystalPushManager {
	private static final String TAG = "CrystalPushManager";
	private static MqttClient sClient;

	/** Connects on a background thread; a failure goes to the receiver's connectionLost. */
	public static synchronized void registerPush(String host, int port, final String subject, String clientId,
			final String username, final String password, final boolean cleanSession,
			final CrystalPushBaseReceiver receiver) throws MqttException {
		String uri = (host.contains("://") ? host : "tcp://" + host) + ":" + port;
		final MqttClient client = new MqttClient(uri, clientId, new MemoryPersistence());
		sClient = client;
		client.setCallback(new MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
				receiver.connectionLost(cause);
			}

			@Override
			public void messageArrived(String topic, MqttMessage message) {
				receiver.messageArrived(topic, new CrystalMessage(message.getPayload()));
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MqttConnectOptions options = new MqttConnectOptions();
					options.setCleanSession(cleanSession);
					if (username != null && username.length() > 0) options.setUserName(username);
					if (password != null && password.length() > 0) options.setPassword(password.toCharArray());
					client.connect(options);
					client.subscribe(subject);
				} catch (MqttException e) {
					Log.e(TAG, "push connect failed: " + e);
					receiver.connectionLost(e);
				}
			}
		}, "push-connect").start();
	}

	public static synchronized void unregisterPush() throws MqttException {
		MqttClient client = sClient;
		sClient = null;
		if (client != null) {
			if (client.isConnected()) client.disconnect();
			client.close();
		}
	}
}
