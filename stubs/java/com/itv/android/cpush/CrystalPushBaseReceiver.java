// Stand-in for the push client's receiver: gets each message of the subject, and the loss (or failure) of the connection.
package com.itv.android.cpush;

public interface CrystalPushBaseReceiver {
	void connectionLost(Throwable cause);

	void messageArrived(String topicName, CrystalMessage message);
}
