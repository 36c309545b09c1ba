/*
 * Sends one chat line over a websocket, driven by the constructor on the caller's thread while
 * read() runs on the socket's message thread. onOpen stores the session and installs the handler
 * that splits frames into lines for read(). The constructor signs in, then blocks on the latch
 * until read() sees a welcome or a sign-in notice, or five seconds pass. Only a welcome lets the
 * JOIN and the line go out, and the session is closed afterwards in both cases.
 */
package app.integrations.twitch;

import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.plugins.twitch.PluginRegistry;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

/**
 * Sends one raw chat (IRC) line to a channel over the Twitch chat socket (address from Pref):
 * signs in with the token, joins the channel, sends the line and closes. Constructing it does the
 * send. Chat messages read meanwhile are kept in PluginRegistry's chat entries.
 */
public class ChatMessageSender extends Endpoint {

	/**
	 * Released by the first welcome (001) or sign-in NOTICE that read() sees; later count-downs do
	 * nothing, since the count is one.
	 */
	private final CountDownLatch signedIn = new CountDownLatch(1);
	/**
	 * Volatile because read() sets it on the message thread and the constructor reads it after the
	 * wait.
	 */
	private volatile boolean welcomed = false;
	/**
	 * Set in onOpen; send() dereferences it, so every send relies on onOpen having run first.
	 */
	private Session session;

	public ChatMessageSender(String channel, String line) throws DeploymentException {
		try {
			ContainerProvider.getWebSocketContainer().connectToServer(this, ClientEndpointConfig.Builder.create().build(),
					URI.create(Pref.getInstance().getTwitchChatUrl()));
			send("PASS oauth:" + Pref.getInstance().getTwitchToken());
			send("NICK " + PluginRegistry.getOwnLogin());
			// Waits at most five seconds; on a timeout welcomed is still false, so the message is
			// only logged as not sent.
			signedIn.await(5, TimeUnit.SECONDS);
			if (!welcomed) {
				Logger.getInstance().error("Twitch", "Chat sign-in failed; the message to #" + channel + " was not sent.");
			} else {
				send("JOIN #" + channel);
				send(line);
			}
			session.close();
		} catch (IOException e) {
			Logger.getInstance().error("Twitch", "Chat message to #" + channel + " failed: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void onOpen(Session session, EndpointConfig config) {
		this.session = session;
		session.addMessageHandler(new MessageHandler.Whole<String>() {
			@Override
			public void onMessage(String text) {
				// One frame may carry several IRC lines ended by CRLF or LF, and each line is
				// handled on its own.
				for (String line : text.split("\r?\n")) {
					read(line);
				}
			}
		});
	}

	private void read(String line) {
		// Answers keep-alives by keeping everything after the four letters: "PING :tmi.twitch.tv"
		// becomes "PONG :tmi.twitch.tv".
		if (line.startsWith("PING")) {
			send("PONG" + line.substring(4));
		} else if (line.contains(" 001 ")) {
			welcomed = true;
			signedIn.countDown();
		} else if (line.contains(" NOTICE * :")) {
			Logger.getInstance().error("Twitch", "Chat: " + line.substring(line.indexOf(" :") + 2));
			signedIn.countDown();
		} else if (line.contains(" PRIVMSG #") && line.startsWith(":")) {
			// ":login!login@login.tmi.twitch.tv PRIVMSG #channel :text"
			String sender = line.substring(1, line.indexOf('!') > 0 ? line.indexOf('!') : line.indexOf(' '));
			int text = line.indexOf(" :", line.indexOf(" PRIVMSG #"));
			PluginRegistry.addChatEntry(sender, text < 0 ? "" : line.substring(text + 2));
		}
	}

	/**
	 * Failures are logged rather than thrown, so the constructor carries on with its next step.
	 */
	private void send(String line) {
		try {
			session.getBasicRemote().sendText(line);
		} catch (IOException e) {
			Logger.getInstance().error("Twitch", "Chat socket: " + e.getMessage());
		}
	}
}
