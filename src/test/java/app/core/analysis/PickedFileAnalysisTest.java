/*
 * Runs the analysis steps on files in a temporary folder as a hand-picked file would reach them: a
 * prepare step fills the options from the file's folder, and an analyzer reports suggestions
 * through an AnalysisListener. Each listener gathers only results, ignoring progress and updates,
 * and the test asserts on what it gathered. The icon test puts a bus subscriber in for the
 * services that answer file info requests, and removes it once the step has run.
 */
package app.core.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.analysis.analyzers.AppToggleAnalyzer;
import app.core.analysis.analyzers.DocumentationAnalyzer;
import app.core.launcher.AppEntry;
import app.core.prepare.ExeIconStep;
import app.core.prepare.ExeScanStep;
import app.core.prepare.TextFileScanStep;
import app.desktop.EventBusHolder;
import app.events.requests.FileInfoRequest;

import com.google.common.eventbus.Subscribe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A file picked by hand: the prepare step lists the documents of its folder and the documentation
 * analyzer runs the parser of each file's type, as the window's manual branch does.
 */
class PickedFileAnalysisTest {

	@Test
	void theFolderOfAPickedFileIsAnalysed(@TempDir Path dir) throws Exception {
		// The text file and the XML file each hold one shortcut in their own format; LICENSE.txt
		// also holds one but must not count as documentation.
		Files.writeString(dir.resolve("keys.txt"), "Ctrl+O  Open\n");
		Files.writeString(dir.resolve("keys.xml"), "<k><key>Ctrl+W</key><action>Close</action></k>");
		Files.writeString(dir.resolve("LICENSE.txt"), "Ctrl+L  not a doc\n");

		AppEntry picked = AppEntry.fromFile(dir.resolve("keys.txt").toFile());
		JSONObject options = new JSONObject();
		// The scan step lists the folder's documents into options, and the analyzer reads that
		// list.
		new TextFileScanStep().apply(picked, options);
		List<String> titles = new ArrayList<>();
		new DocumentationAnalyzer(1).analyze(new AnalysisListener() {
			public void onResult(Suggestion s) { titles.add(s.getTitle()); }
			public void onProgress(int stage, int step, int steps, int sub, int subs) { }
			public void onUpdate() { }
		}, picked, options);

		// Results are sorted before comparing, so the order in which files are parsed does not
		// matter.
		titles.sort(null);
		// Ctrl+L does not appear, which shows LICENSE.txt was not treated as a document.
		assertEquals(List.of("Ctrl+O", "Ctrl+W"), titles);
	}

	@Test
	void eachAppToggleSuggestionCarriesItsButton(@TempDir Path dir) throws Exception {
		// An empty file with an .exe name is enough for the app toggle analyzer.
		AppEntry app = AppEntry.fromFile(Files.writeString(dir.resolve("tool.exe"), "").toFile());
		List<Suggestion> found = new ArrayList<>();
		new AppToggleAnalyzer(1).analyze(new AnalysisListener() {
			public void onResult(Suggestion s) { found.add(s); }
			public void onProgress(int stage, int step, int steps, int sub, int subs) { }
			public void onUpdate() { }
		}, app, new JSONObject());

		// Four suggestions come back; the first has one action in onPressed and the third has
		// five.
		assertEquals(4, found.size());
		assertEquals("button", found.get(0).getButton().getString("type"));
		assertEquals(1, found.get(0).getButton().getJSONArray("onPressed").length());
		assertEquals(5, found.get(2).getButton().getJSONArray("onPressed").length());
	}

	@Test
	void theMainExeInTheInstallFolderGivesOneIcon(@TempDir Path dir) throws Exception {
		AppEntry app = AppEntry.fromFile(Files.writeString(dir.resolve("tool.exe"), "").toFile());
		JSONObject appJson = new JSONObject();
		new ExeScanStep().apply(app, appJson);
		ExeIconStep icons = new ExeIconStep();
		// Stands in for the services, answering each FileInfoRequest by handing the step a reply
		// with one icon.
		Object services = new Object() {
			@Subscribe
			public void answer(FileInfoRequest request) {
				icons.setInput("{\"icon\":\"AAAA\"}");
			}
		};
		// The subscriber is registered only around apply and removed after it, so no other test
		// gets its answer.
		EventBusHolder.getBus().register(services);
		icons.apply(app, appJson);
		EventBusHolder.getBus().unregister(services);
		// The one executable found in the folder gives exactly one icon under
		// app-icons.local.icons.
		assertEquals(1, appJson.getJSONObject("app-icons").getJSONObject("local").getJSONArray("icons").length());
	}
}
