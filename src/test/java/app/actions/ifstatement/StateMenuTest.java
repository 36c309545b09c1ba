/*
 * Tests that drive the state pick menus on the JavaFX thread and hand results back through
 * CompletableFutures, which the JUnit thread waits on for up to ten seconds each. The first builds
 * timer and value submenus and a variable context menu. The second shows an IF line's pane in a
 * stage, clicks its state field and inspects the popup menu that opens. Both seed the
 * VariableRegistry first so that a known name is present in the menus.
 */
package app.actions.ifstatement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.actions.ifstatement.line.IfStatementLine;
import app.core.editor.ActionSource;
import app.core.localstates.VariableRegistry;
import app.core.state.EventListener;
import app.core.state.State;
import app.core.state.StateRegistry;
import app.desktop.FileIo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 6: the state menus list the registered states, and picking one hands the State over. */
class StateMenuTest {

	/**
	 * Runs once before the tests so that each Platform.runLater has a running FX thread to post
	 * to.
	 */
	@BeforeAll
	static void startJavaFx() {
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyRunning) {
			// started by another test
		}
	}

	/**
	 * Collects the texts of the menu's direct items in menu order; nested menus are not walked.
	 */
	private static List<String> labels(Menu menu) {
		List<String> labels = new ArrayList<>();
		for (MenuItem item : menu.getItems()) {
			labels.add(item.getText());
		}
		return labels;
	}

	@Test
	void timerAndValueMenusListTheirStates() throws Exception {
		// Registered before the menus are built, so the global group of Values must list it.
		VariableRegistry.getInstance().set("menuTestValue", "1");
		CompletableFuture<State> picked = new CompletableFuture<>();
		CompletableFuture<List<String>> timerStates = new CompletableFuture<>();
		CompletableFuture<Integer> variableMenuSize = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				// Each menu item hands its State to this listener, and completing the future
				// passes that State to the test thread.
				EventListener listener = picked::complete;
				StateSubMenu menu = new StateSubMenu();
				menu.addStateSubmenu("timer", "Timers", listener, new FileIo(2));
				menu.addStateSubmenu("values", "Values", listener, new FileIo(2));
				Menu timer = (Menu) menu.getItems().get(0);
				// The first entry of Timers is a menu whose first entry is the group of timer
				// states; the test expects five of them.
				Menu timerGroup = (Menu) ((Menu) timer.getItems().get(0)).getItems().get(0);
				timerStates.complete(labels(timerGroup));
				Menu values = (Menu) menu.getItems().get(1);
				Menu global = (Menu) values.getItems().get(values.getItems().size() - 1);
				// A failing assertion throws on the FX thread; the catch turns it into a failed
				// timerStates, so the get on the test thread rethrows it.
				assertTrue(labels(global).contains("menuTestValue"));
				// Firing the first timer item is what completes picked, whose placeholder is
				// checked at the end.
				timerGroup.getItems().get(0).fire();
				ContextMenu variables = new ContextMenu();
				StateRegistry.getInstance().buildVariableMenu(new FileIo(1), variables, listener, true, null);
				variableMenuSize.complete(variables.getItems().size());
			} catch (Throwable t) {
				// Only timerStates carries the failure; the other futures stay incomplete, but the
				// first get already fails.
				timerStates.completeExceptionally(t);
			}
		});
		assertEquals(5, timerStates.get(10, TimeUnit.SECONDS).size());
		assertEquals("$local{TimerIntervalID}", picked.get(10, TimeUnit.SECONDS).getPlaceholder());
		// Only a lower bound on the item count is checked.
		assertTrue(variableMenuSize.get(10, TimeUnit.SECONDS) > 5);
	}

	/**
	 * Searches depth first by text, checking an item itself before its submenu, and returns the
	 * first match or null.
	 */
	private static MenuItem item(List<MenuItem> items, String text) {
		for (MenuItem item : items) {
			if (text.equals(item.getText())) {
				return item;
			}
			MenuItem inner = item instanceof Menu ? item(((Menu) item).getItems(), text) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** The IF line's state menu keeps its height limit, and a picked state drops an operator its list lacks. */
	@Test
	void theIfLineStateMenuIsLimitedAndAPickedStateResetsAForeignOperator() throws Exception {
		VariableRegistry.getInstance().set("menuTestText", "a");
		ExtendedIfStatement condition = new ExtendedIfStatement();
		IfStatementLine line = new IfStatementLine();
		line.setCompareOption(30); // "is equal to hour", offered for dates only
		condition.getStatements().add(line);
		CompletableFuture<Double> menuHeight = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				Stage stage = new Stage();
				// The stage is shown so that the menu opened by the click becomes a window that
				// Window.getWindows lists.
				Pane pane = (Pane) condition.createPane(0, 0, 600, 100, 0);
				stage.setScene(new Scene(new StackPane(pane), 700, 200));
				stage.show();
				ActionSource stateField = (ActionSource) pane.lookupAll("*").stream().filter(n -> n instanceof ActionSource).findFirst().get();
				// A synthetic single primary click; of the flags after the click count, only
				// primaryButtonDown is true.
				stateField.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
						false, false, false, false, true, false, false, false, false, false, null));
				// The get throws when no StateSubMenu window is open, which fails menuHeight.
				StateSubMenu menu = (StateSubMenu) Window.getWindows().stream().filter(w -> w instanceof StateSubMenu).findFirst().get();
				// The maximum height is read from the skin's root node, which exists only once the
				// menu is showing.
				menuHeight.complete(((Region) menu.getSkin().getNode()).getMaxHeight());
				// Picking a text variable must reset the line's compare option, since 30 is
				// offered for dates only.
				item(menu.getItems(), "menuTestText").fire();
			} catch (Throwable t) {
				menuHeight.completeExceptionally(t);
			}
		});
		assertEquals(500, menuHeight.get(10, TimeUnit.SECONDS));
		assertEquals(0, line.getCompareOption());
	}
}
