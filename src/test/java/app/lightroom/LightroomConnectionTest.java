/*
 * Plays the plugin side of a Lightroom link. It listens on local ports 14157 and 14158, lets
 * LightroomConnection connect to both, and writes three protocol lines. Then it waits up to five
 * seconds for the ModuleChangeEvent that the last line fires.
 */
package app.lightroom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.localstates.VariableRegistry;
import app.events.bus.EventBus;
import app.integrations.lightroom.events.ModuleChangeEvent;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class LightroomConnectionTest {

    @Test
    void linesFromThePluginSetValuesAndFireTheModuleEvent() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        CompletableFuture<ModuleChangeEvent> fired = new CompletableFuture<>();
        EventBus.getInstance().register(t -> { if (t instanceof ModuleChangeEvent e) fired.complete(e); });

        try (ServerSocket fromDesktop = new ServerSocket(14157, 1, local); ServerSocket toDesktop = new ServerSocket(14158, 1, local)) {
            LightroomConnection connection = new LightroomConnection();
            connection.setDaemon(true);
            connection.start();
            try (Socket in = fromDesktop.accept(); Socket out = toDesktop.accept()) {
                PrintWriter plugin = new PrintWriter(out.getOutputStream(), true);
                // A line missing its value must be skipped without stopping the lines after it.
                plugin.println("IAc|Broken");
                plugin.println("IAc|Exposure|0.5");
                plugin.println("MOD|Develop");

                // Lines are handled in order, so once the module event arrives, the exposure value
                // from the line before it is set too.
                ModuleChangeEvent event = fired.get(5, TimeUnit.SECONDS);
                assertEquals("Develop", event.getContext().get(LightroomState.LOCAL_CURRENT_MODULE.contextName));
                assertEquals(0.5, VariableRegistry.getInstance().getNumber("LR_DEVELOP_STANDARD_Exposure_"));
                assertEquals("Develop", VariableRegistry.getInstance().getVariable("LR_CURRENT_MODULE").getValue());
            } finally {
                // Stops the connection thread before the server sockets close at the end of the
                // outer try.
                connection.shutdown();
            }
        }
    }
}
