/*
 * Reads documentation files listed in the prepared analysis data and turns any hotkeys they
 * describe into suggestions. TextFileScanStep is registered as the preparation step. analyze then
 * walks the documentation.local.installationFolder array and skips entries without an existing
 * file, as well as files whose names match licence, credit or similar patterns. For each remaining
 * file it picks a parser by extension and passes each parsed suggestion to the listener, reporting
 * progress per file and once at the end.
 */
package app.core.analysis.analyzers;

import app.core.launcher.AppEntry;
import app.core.logging.Logger;
import app.core.analysis.AnalysisListener;
import app.core.analysis.Suggestion;
import app.core.hotkey.DocxHotkeyExtractor;
import app.core.hotkey.EmptyShortcutSource;
import app.core.hotkey.HtmlHotkeyExtractor;
import app.core.hotkey.JsonShortcutParser;
import app.core.hotkey.TextShortcutParser;
import app.core.hotkey.XmlShortcutParser;
import app.core.prepare.TextFileScanStep;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This analyzer reads through the local documentation files:
 *      xml files
 *      htm & html
 *      docx & json
 *      others as text documents
 */
public final class DocumentationAnalyzer extends Analyzer {

    /**
     * These are matched as lowercase substrings of the file name, not as whole names. LICENSE.txt
     * becomes license.txt and contains license., and style.css contains .css, so both are skipped.
     */
    private static final Set<String> ignoredFileNames = Set.of(
        "license.",
        "licenses.",
        "copyright.",
        "credits.",
        "thirdparty.",
        "third-party.",
        "zlib.txt",
        "python-2.0.txt",
        "mit.txt",
        "libpng-2.0.txt",
        "gpl-2.0-or-later",
        "gpl-3.0-or-later.txt",
        "bsd-2-clause.txt",
        "bsd-3-clause.txt",
        "authors.",
        ".css"
    );

    public DocumentationAnalyzer(int appType) {
        super(1);

        // Our way of analysis
        this.suggestionProviders.add(new TextFileScanStep());
    }

    @Override
    public final void analyze(AnalysisListener listener, AppEntry appEntry, JSONObject preparedAnalysisData) {
        Logger.getInstance().info("Smart Systems", "Analyzer: Searching local documentation files for hotkeys...");

        // -----
        // 1. List of files to process
        // -----
        JSONObject docSection;
        JSONObject localSection;
        // Without a documentation object holding a local object, the method returns before any
        // progress call, so the listener gets no final progress event.
        if(     (docSection = preparedAnalysisData.optJSONObject("documentation")) == null ||
                (localSection = docSection.optJSONObject("local")) == null) {
            return;
        }
        
        // -----
        // Analyze the files
        // -----
        JSONArray installationFolder;
        // A missing or empty array also skips every progress call.
        if((installationFolder = localSection.optJSONArray("installationFolder")) != null && installationFolder.length() != 0) {
            // Once the loop ends, progress is reported with position equal to total, e.g. 5 of 5
            // for a five-entry array, however many files were actually parsed.
            for(int i=0; i<installationFolder.length(); i++) {
                JSONObject fileObject;
                String path;

                // optString yields an empty string for a missing path, so entries without one are
                // skipped along with non-object entries.
                if( (fileObject = installationFolder.optJSONObject(i)) != null &&
                    !(path = fileObject.optString("path")).isBlank()) {
                    // Validate file
                    File file = new File(path);
                    if(!file.exists() || !file.isFile())
                        continue;

                    // Notify about which document is being analyzed right now
                    listener.onProgress(0, 0, 0, i, installationFolder.length());

                    // Suggestions are collected first and sent only after parsing succeeds, so a
                    // parser exception sends none of that file's results. The exception is logged
                    // with the path and the loop moves on.
                    try {
                        // Accumulate
                        ArrayList<Suggestion> suggestions = new ArrayList<>();

                        // to lowercase
                        String filenameLC = file.getName().toLowerCase();

                        // Check if the current file should be ignored
                        boolean continueMain = false;

                        for(String name : DocumentationAnalyzer.ignoredFileNames) {
                            if(filenameLC.contains(name)) {
                                continueMain = true;
                                break;
                            }
                        }

                        if(continueMain) {
                            continue;
                        }

                        // Determine filetype extension
                        String extension = "";
                        String filename = file.getName();
                        int dotIndex = filename.lastIndexOf('.');
                        // The dot must not be the last character: notes. gives an empty extension,
                        // README has none, and INDEX.HTML gives html. Files without a listed
                        // extension fall through to the text parser.
                        if (dotIndex >= 0 && dotIndex < filename.length() - 1) {
                            // Extract extension in lowercase
                            extension = filename.substring(dotIndex + 1).toLowerCase();
                        }

                        // ---
                        // Doing type checks that are possible within java:
                        // ---
                        if(extension.equals("html") || extension.equals("htm")) {
                            suggestions.addAll(new HtmlHotkeyExtractor(file).extractHotkeys());
                        } else if(extension.equals("xml")) {
                            suggestions.addAll(new XmlShortcutParser(file).parse());
                        } else if(extension.equals("docx")) {
                            suggestions.addAll(new DocxHotkeyExtractor(file).extractHotkeys());
                        } else if(extension.equals("pdf")) {
                            // TODO: Implement pdf parsing
                            new EmptyShortcutSource(file);
                            suggestions.addAll(new ArrayList<>());
                        } else if(extension.equals("json")) {
                            suggestions.addAll(new JsonShortcutParser(file).parse());
                        } else {
                            // As "text document"
                            suggestions.addAll(new TextShortcutParser(file).parse());
                        }

                        // ---
                        // Send suggestions to Studio through callback:
                        // ---
                        for(Suggestion sug : suggestions) {
                            listener.onResult(sug);
                        }

                    } catch(Exception e) {
                        Logger.getInstance().error("Smart Systems", "Failed analyzing documentation file '"+file.getAbsolutePath()+"' - "+e.getMessage());
                        continue;
                    }
                }
            }
            // final for this analyzer
            listener.onProgress(0, 0, 0, installationFolder.length(), installationFolder.length());
        }


    }
}
