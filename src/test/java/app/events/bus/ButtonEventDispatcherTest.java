/*
 * Before all tests, builds one page with four buttons, adds a phone connection with no transport
 * to the ConnectionManager, and registers a bus listener that records the id of every
 * TimerTickEvent. Each button's list ends with an action that starts a timer named after the list,
 * so ticks shows which lists ran and in what order. This state is static, shared by all three
 * tests and removed after them.
 */
package app.events.bus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.actions.triggers.ActionTrigger;
import app.core.config.ActionDefaults;
import app.core.connection.ConnectionManager;
import app.core.connection.MobileConnection;
import app.core.connection.TransportType;
import app.core.launcher.ButtonList;
import app.core.launcher.Page;
import app.core.localstates.VariableRegistry;
import app.core.pages.PageManager;
import app.engine.events.generic.Event2;
import app.melnolor.events.AlertMuteEvent;
import app.pages.actions.OnPageChangedEvent;
import app.plugins.timers.events.TimerTickEvent;
import app.timers.TimerManager;
import app.timers.actions.StartNamedTimerWithIntervalAction;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Issue 6: events fire the event lists of the buttons that hold them, on the page a phone shows:
 * the page-changed event when the phone goes to its page, a MelnoLor event when its state changes.
 * The actions of the lists start a named timer, whose tick shows they ran.
 */
class ButtonEventDispatcherTest {

	/**
	 * The key under which PageManager returns the created page, and the page the phone is sent to.
	 */
	private static final String PATH = File.separator + "EventsPage.tml";
	private static final List<String> ticks = new CopyOnWriteArrayList<>();
	private static final EventBus.Listener listener = (ActionTrigger t) -> {
		if (t instanceof Event2 e && TimerTickEvent.TYPE.equals(e.getType())) ticks.add((String) e.getValue("id"));
	};
	private static MobileConnection phone;

	/**
	 * The id stored under kNTI is the "id" the timer's ticks carry, which is what the listener
	 * records.
	 */
	private static StartNamedTimerWithIntervalAction timer(String id) {
		StartNamedTimerWithIntervalAction start = new StartNamedTimerWithIntervalAction();
		start.setValue("kNTI", id);
		start.setValue("kNTInt", "20");
		start.setValue("TT", 0);
		start.setValue("kNTC", "1");
		return start;
	}

	@BeforeAll
	static void pageWithEvents() {
		PageManager.getInstance().createPage("EventsPage", new File(ActionDefaults.getPagesFolder(), "EventsPage.tml"));
		Page page = PageManager.getInstance().getPage(PATH);
		ButtonList changed = new ButtonList();
		OnPageChangedEvent onPage = new OnPageChangedEvent();
		onPage.setParam("kP", PATH);
		// This list holds global events rather than actions.
		changed.addGlobalEvent(onPage);
		changed.addGlobalEvent(timer("pageChanged"));
		page.setButton(1, 0, changed);
		ButtonList muted = new ButtonList();
		AlertMuteEvent mute = new AlertMuteEvent();
		// Option 1 makes the block match the mute state turning On, as MelnoLorEventTest checks.
		mute.setOption("kO", 1);
		muted.addAction(mute);
		muted.addAction(timer("alertsMuted"));
		page.setButton(0, 1, muted);
		for (String id : List.of("source", "other")) {
			ButtonList onTick = new ButtonList();
			TimerTickEvent tick = new TimerTickEvent();
			tick.setValue("kNTI", id);
			onTick.addAction(tick);
			onTick.addAction(timer("tickOf-" + id));
			// The blocks for "source" and "other" sit on different buttons. The timers they start
			// carry "tickOf-" ids that neither block matches, so a tick never sets off another
			// list.
			page.setButton(id.equals("source") ? 2 : 3, 1, onTick);
		}
		phone = new MobileConnection(null, TransportType.UNKNOWN);
		ConnectionManager.getInstance().getConnections().add(phone);
		EventBus.getInstance().register(listener);
	}

	@AfterAll
	static void removePhone() {
		ConnectionManager.getInstance().getConnections().remove(phone);
		EventBus.getInstance().unregister(listener);
	}

	@Test
	void pageChangeAndStateChangeRunTheirEventLists() throws Exception {
		ticks.clear();
		phone.notifyPageNavigation(PATH);
		// Fixed sleeps give the fired lists time to run and their timers time to tick before ticks
		// is read.
		Thread.sleep(400);
		assertEquals(List.of("pageChanged"), ticks);

		// Mute going Off and pause going On leave the list unchanged; only mute turning On adds
		// "alertsMuted".
		VariableRegistry.getInstance().set("com.melnolor.obslive.alerts-mute", "Off");
		VariableRegistry.getInstance().set("com.melnolor.obslive.alerts-pause", "On");
		Thread.sleep(300);
		assertEquals(List.of("pageChanged"), ticks);
		VariableRegistry.getInstance().set("com.melnolor.obslive.alerts-mute", "On");
		Thread.sleep(400);
		assertEquals(List.of("pageChanged", "alertsMuted"), ticks);
	}

	@Test
	void timerTickRunsTheEventListOfItsTimerOnly() throws Exception {
		phone.notifyPageNavigation(PATH);
		TimerManager.getInstance().start("source", Duration.ofMillis(150), 3, null);
		Thread.sleep(1000);
		// Three ticks at 150 ms take about 450 ms, inside the one-second wait. Ticks is not
		// cleared here, so only the tickOf entries are counted.
		assertEquals(3, ticks.stream().filter("tickOf-source"::equals).count());
		assertFalse(ticks.contains("tickOf-other"));
	}

	@Test
	void chosenPageMatchesByPathNameOrWildcard() {
		String sep = File.separator;
		// The chosen page matches by full path, by bare name or by a * pattern on the name; a
		// different path or null does not match.
		assertTrue(ButtonEventDispatcher.pageMatches(sep + "Games.tml", sep + "Games.tml", "Games"));
		assertTrue(ButtonEventDispatcher.pageMatches("Games", sep + "Games.tml", "Games"));
		assertTrue(ButtonEventDispatcher.pageMatches("Ga*", sep + "Games.tml", "Games"));
		assertFalse(ButtonEventDispatcher.pageMatches(sep + "Music.tml", sep + "Games.tml", "Games"));
		assertFalse(ButtonEventDispatcher.pageMatches(null, sep + "Games.tml", "Games"));
	}
}
