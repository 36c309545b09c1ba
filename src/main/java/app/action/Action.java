package app.action;

import app.core.actions.ActionUtils;
import app.desktop.FileIo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.FileUtils;

public final class Action implements Comparable
{
    private String title = "Touch Portal Action";
    private String defaultType = "action";
    private String imageUrl;
    private String category = "Unknown";
    private String description;
    private String descriptionFile;
    private ArrayList<Param> params = new ArrayList<>();
    private ArrayList<String> notes = new ArrayList<>();
    private String guideUrl;
    private String guideTitle;
    private ArrayList<String> requires = new ArrayList<>();
    private String linkTag = "";
    private ArrayList<Faq> faqs = new ArrayList<>();
    /**
     * Filled in a fixed order (action, event, connector, state) by parse, whatever order the tag
     * text uses; getType returns the first entry.
     */
    private ArrayList<String> types = new ArrayList<>();
    private int orderNr = 1;
    private String appVersion = "1.0";
    private ArrayList<String> platforms = new ArrayList<>();
    private String icon;
    /** Slugs of the entry's variants; writeDocumentationSite makes one copy per variant. */
    private ArrayList<String> variants = new ArrayList<>();
    private String variant;

    /**
     * List of categories to order Actions by
     */
    private static ArrayList<String> knownCategories = new ArrayList<>();

    static
    {
        knownCategories.add("run");
        knownCategories.add("nav");
        knownCategories.add("input");
        knownCategories.add("keyboard");
        knownCategories.add("mouse");
        knownCategories.add("utility");
        knownCategories.add("tpfunction");
        knownCategories.add("clipboard");
        knownCategories.add("systemapp");
        knownCategories.add("logic");
        knownCategories.add("value");
        knownCategories.add("values");
        knownCategories.add("state_values");
        knownCategories.add("state_button");
        knownCategories.add("state_text");
        knownCategories.add("state_number");
        knownCategories.add("file");
        knownCategories.add("fileio");
        knownCategories.add("http");
        knownCategories.add("visuals");
        knownCategories.add("media");
        knownCategories.add("obs");
        knownCategories.add("twitch");
        knownCategories.add("slobs");
        knownCategories.add("sldesktop");
        knownCategories.add("streamlabsdesktop");
        knownCategories.add("xsplit");
        knownCategories.add("selive");
        knownCategories.add("ps");
        knownCategories.add("photoshop");
        knownCategories.add("lr");
        knownCategories.add("lightroom");
        knownCategories.add("hue");
    }

    public static Action parse(File file) {
        try {
            String content = FileIo.readFile(file.getAbsolutePath(), StandardCharsets.UTF_8);
            // The whole file is read once just to test for the marker, then read again line by
            // line below.
            if (content.contains("/** TP Action")) {
                Action action = new Action();

                //Parse between /** TP Action and */
                List<String> lines = FileUtils.readLines(file, StandardCharsets.UTF_8);

                boolean inComment = false;
                for (final String line : lines) {
                    if (inComment) {
                        if (line.contains("*/")) {
                            // End of entry
                            return action;
                        } else {
                            // Tags are matched with contains, so the order of these checks decides
                            // which branch wins for tags sharing a prefix. Each branch ends with
                            // continue so a line feeds only one field.
                            if (line.contains("* @title ")) {
                                action.title = line.replace("* @title ", "").trim();
                                continue;
                            }
                            // Types are found by substring, so "actions" or "stateful" still
                            // match; one line can add several types.
                            if (line.contains("* @type")) {
                                final String types = line.replace("* @type ", "").trim();
                                if (types.toLowerCase().contains("action"))
                                    action.types.add("action");
                                if (types.toLowerCase().contains("event"))
                                    action.types.add("event");
                                if (types.toLowerCase().contains("connector"))
                                    action.types.add("connector");
                                if (types.toLowerCase().contains("state"))
                                    action.types.add("state");
                                continue;
                            }
                            if (line.contains("* @category")) {
                                // Lowercased because compareTo and the icon switch in toHtml match
                                // lowercase category names exactly.
                                action.category = line.replace("* @category ", "").trim().toLowerCase();
                                continue;
                            }
                            if (line.contains("* @link_tag")) {
                                action.linkTag = line.replace("* @link_tag ", "").trim().toLowerCase();
                                continue;
                            }
                            if (line.contains("* @image")) {
                                action.imageUrl = line.replace("* @image ", "").trim();
                                continue;
                            }
                            // Must stay before the "@description" check, since "*
                            // @descriptionfile" also contains "* @description".
                            if (line.contains("* @descriptionfile")) {
                                action.descriptionFile = line.replace("* @descriptionfile ", "").trim();
                                continue;
                            }
                            if (line.contains("* @description")) {
                                action.description = line.replace("* @description ", "").trim();
                                continue;
                            }
                            if (line.contains("* @ordernr")) {
                                // A malformed number throws here, and the catch below turns the
                                // whole entry into null.
                                action.orderNr = Integer.parseInt(line.replace("* @ordernr ", "").trim());
                                continue;
                            }
                            if (line.contains("* @appversion")) {
                                action.appVersion = line.replace("* @appversion ", "").trim();
                                continue;
                            }
                            // Every @param line adds one Param in file order, and toHtml renders
                            // them in that order.
                            if (line.contains("* @param")) {
                                Param param = Param.parse(line);
                                action.params.add(param);
                                continue;
                            }
                            if (line.contains("* @note")) {
                                String note = line.replace("* @note ", "").trim();
                                action.notes.add(note);
                                continue;
                            }
                            if (line.contains("* @require")) {
                                String require = line.replace("* @require ", "").trim();
                                action.requires.add(require);
                                continue;
                            }
                            if (line.contains("* @guide")) {
                                action.guideUrl = line.replace("* @guide ", "").trim();
                                // "url|title" sets both parts. With any other number of pipes, the
                                // raw text, pipes included, stays as the URL and no title is set.
                                if (action.guideUrl.contains("|")) {
                                    String[] guideParts = action.guideUrl.split("\\|");
                                    if (guideParts.length == 2) {
                                        action.guideUrl = guideParts[0];
                                        action.guideTitle = guideParts[1];
                                    }
                                } else {
                                    // Derive a guide title from the last path segment of the URL
                                    if (action.guideUrl.lastIndexOf("/") >= 0)
                                        action.guideTitle = ActionUtils.toTitleCase(action.guideUrl.substring(action.guideUrl.lastIndexOf("/"))
                                                .replace(".php", "")
                                                .replace("_", " ")
                                                .replace("-", " ")
                                                .replace("/", "")
                                                .replace("v1", "")
                                                .replace("v2", "")
                                                .replace("v3", "")
                                                .trim());
                                    else if (!action.guideUrl.contains("http")) {
                                        //If it is not actually a URL, just ignore it completely
                                        action.guideUrl = "";
                                        // Clearing to empty makes toHtml skip the guide link,
                                        // since it requires a non-blank URL.
                                        action.guideTitle = "";
                                    }
                                    //But if it is raw text that looks like an URL, just leave it as it is
                                }
                                continue;
                            }
                            if (line.contains("* @faq")) {
                                String faq = line.replace("* @faq ", "").trim();
                                Faq fq = null;
                                // The pipe parts go to Faq unchecked, so their count is whatever
                                // the line holds.
                                if (faq.contains("|")) {
                                    String[] faqParts = faq.split("\\|");
                                    fq = new Faq(faqParts);
                                } else {
                                    // A value with neither "|" nor "/" yields no Faq and is
                                    // dropped silently.
                                    if (faq.lastIndexOf("/") >= 0) {
                                        // Derive the FAQ title from the last path segment of the URL
                                        fq = new Faq(faq);
                                        // Only the last path segment is used, so "/faq?faqId=" is
                                        // removed only when it is that segment. Example:
                                        // ".../faq?faqId=12" gives the title "12".
                                        fq.setTitle(ActionUtils.toTitleCase(faq.substring(faq.lastIndexOf("/"))
                                                .replace(".php", "")
                                                .replace("_", " ")
                                                .replace("-", " ")
                                                .replace("v1", "")
                                                .replace("v2", "")
                                                .replace("v3", "")
                                                .replace("/faq?faqId=", "")
                                                .trim()));
                                    }
                                }

                                if (fq != null) {
                                    action.faqs.add(fq);
                                }
                                continue;
                            }
                            if (line.contains("* @platforms")) {
                                String platforms = line.replace("* @platforms ", "").trim();
                                // "all" is matched case-insensitively and expands to the three
                                // codes toHtml checks.
                                if (platforms.equalsIgnoreCase("all")) {
                                    // All platforms this entry is known for
                                    action.platforms.add("win");
                                    action.platforms.add("mac");
                                    action.platforms.add("lin");
                                    continue;
                                }
                                //Multiple platforms
                                for (final String p : platforms.split(",")) {
                                    // Codes are stored as written after trimming. toHtml compares
                                    // them case-sensitively against "win", "mac" and "lin", so any
                                    // other spelling shows as not available.
                                    action.platforms.add(p.trim());
                                }
                            }
                        }
                    } else {
                        //Not actually in the comment yet
                        if (line.contains("/** TP Action")) {
                            inComment = true;
                        }
                    }
                }
                // Reached only when the block never closes; the partly filled entry is still
                // returned.
                return action;
            }
        } catch (Exception e) {
            System.err.println("Something went wrong: " + e.getMessage());
        }
        return null;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getType() {
        for (String type : types) {
            return type;
        }
        return defaultType;
    }

    public final void setDefaultType(String defaultType) {
        this.defaultType = defaultType;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getCategory() {
        return category;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final ArrayList<Param> getParams() {
        return params;
    }

    public final void setParams(ArrayList<Param> params) {
        this.params = params;
    }

    public final ArrayList<String> getNotes() {
        return notes;
    }

    public final void setNotes(ArrayList<String> notes) {
        this.notes = notes;
    }

    public final String getGuideUrl() {
        return guideUrl;
    }

    public final void setGuideUrl(String guideUrl) {
        this.guideUrl = guideUrl;
    }

    public final ArrayList<String> getRequires() {
        return requires;
    }

    public final void setRequires(ArrayList<String> requires) {
        this.requires = requires;
    }

    public final String getLinkTag() {
        return linkTag;
    }

    public final void setLinkTag(String linkTag) {
        this.linkTag = linkTag;
    }

    public final ArrayList<String> getTypes() {
        return types;
    }

    public final void setTypes(ArrayList<String> types) {
        this.types = types;
    }

    public final int getOrderNr() {
        return orderNr;
    }

    public final void setOrderNr(int orderNr) {
        this.orderNr = orderNr;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final String getDescriptionFile() {
        return descriptionFile;
    }

    public final void setDescriptionFile(String descriptionFile) {
        this.descriptionFile = descriptionFile;
    }

    public final ArrayList<String> getPlatforms() {
        return platforms;
    }

    public final void setPlatforms(ArrayList<String> platforms) {
        this.platforms = platforms;
    }

    public final String getIcon() {
        return icon;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final ArrayList<String> getVariants() {
        return variants;
    }

    public final void setVariants(ArrayList<String> variants) {
        this.variants = variants;
    }

    public final String getVariant() {
        return variant;
    }

    public final void setVariant(String variant) {
        this.variant = variant;
    }

    /** The FAQ links shown under "Links:". */
    public final ArrayList<Faq> getLinks() {
        return faqs;
    }

    public final void setLinks(ArrayList<Faq> links) {
        this.faqs = links;
    }

    /**
     * Builds one HTML card. linkTag, title, notes, param text and URLs are inserted as-is, so any
     * markup in them reaches the page unchanged.
     */
    public final String toHtml() {
        //Add an "id" for the entry if it has a "link_tag" so other places can link back here.
        String linkId = "";
        // A blank or null linkTag adds no id attribute, so the card cannot be linked to directly.
        if ((linkTag != null) && !linkTag.isBlank())
            linkId = " id=\"" + linkTag + "\" ";

        //Category -> icon image
        String iconUrl = "https://www.product-site.example/images/black_logo256.png";
        // Categories without a case here, including many in knownCategories, keep the default logo
        // icon.
        switch (category) {
            case "run" -> //Running Apps
                    iconUrl = "https://www.product-site.example/docs/images/icon-run.png";
            case "nav" -> //Screen Navigation
                    iconUrl = "https://www.product-site.example/docs/images/icon-nav.png";
            case "input" -> //Input
                    iconUrl = "https://www.product-site.example/docs/images/icon-input.png";
            case "keyboard" -> //Keyboard
                    iconUrl = "https://www.product-site.example/docs/images/icon-input_keyboard.png";
            case "mouse" -> //Mouse
                    iconUrl = "https://www.product-site.example/docs/images/icon-input_mouse.png";
            case "tpfunction" -> //Touch Portal
                    iconUrl = "https://www.product-site.example/images/black_logo256.png";
            case "clipboard", "utility" -> //Clipboard Action
                    iconUrl = "https://www.product-site.example/docs/images/icon-utility.png";
            case "logic" -> //Logic
                    iconUrl = "https://www.product-site.example/docs/images/icon-logic.png";
            case "systemapp" -> //System Applications
                    iconUrl = "https://www.product-site.example/docs/images/icon-utility.png";
            case "file" -> //File
                    iconUrl = "https://www.product-site.example/docs/images/icon-file.png";
            case "http" -> //HTTP
                    iconUrl = "https://www.product-site.example/docs/images/icon-http.png";
            case "media" -> //Media
                    iconUrl = "https://www.product-site.example/docs/images/icon-media.png";
            case "visuals" -> //Visuals
                    iconUrl = "https://www.product-site.example/docs/images/icon-visuals.png";
            case "twitch" -> //Twitch
                    iconUrl = "https://www.product-site.example/docs/images/icon-twitch.png";
            case "obs" -> //OBS
                    iconUrl = "https://www.product-site.example/docs/images/icon_obs.png";
            case "ps", "photoshop" -> //Photoshop
                    iconUrl = "https://www.product-site.example/docs/images/icon-ps.png";
            case "twitter" -> //Twitter
                    iconUrl = "https://www.product-site.example/docs/images/icon-twitter.png";
        }

        String type = getType();
        String typeProper = ActionUtils.toTitleCase(type);

        //Version we added this entry
        String version = appVersion;
        // Connector, or any type besides action, event and state, gets an empty background color.
        String typeColor = "";
        if (type.equalsIgnoreCase("action"))
            typeColor = "#326dbf";
        if (type.equalsIgnoreCase("event"))
            typeColor = "#6db63b";
        if (type.equalsIgnoreCase("state"))
            typeColor = "#b63b3b";

        String actionName = ActionUtils.toTitleCase(title);

        //Embed the extended description file, if one is set and present locally
        String description = "";
        String descriptionExtended = "";
        if ((descriptionFile != null) && !descriptionFile.isBlank()) {
            // The description file is looked up only under this fixed directory. If it is missing,
            // the extended block is simply left out.
            final File desFile = new File("C:\\Users\\user\\Documents\\ExampleCorp\\desktop_app\\PhonePCComm\\src\\app\\utils\\docs\\descriptions\\" + descriptionFile);
            if (desFile.exists() && desFile.isFile()) {
                try {
                    final String fileContent = FileIo.readFile(desFile.getAbsolutePath(), Charsets.UTF_8);
                    descriptionExtended += "<div class=\"featureDetailDescriptionExtended\">";
                    descriptionExtended += fileContent;
                    descriptionExtended += "</div>";
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (description.isBlank())
            description = this.description;
        if ((description == null) || description.isBlank()) {
            description = "No description available for this entry...";
        }

        String image = "";
        if ((imageUrl != null) && !imageUrl.isBlank()) {
            image = "<img class=\"featureDetailImage\" src=\"" + imageUrl + "\" alt=\"The " + typeProper + " '" + actionName + "' as visible in Touch Portal.\">";
        }
        String paramInfo = "";
        // The params wrapper opens and closes only when at least one param exists, so an entry
        // with no params leaves no empty container.
        if (params.size() > 0) {
            paramInfo += "<div class=\"featureDetailParamsContainer\">";
            paramInfo += "<h4>" + typeProper + " settings</h4>";
        }
        for (Param pr : params) {
            paramInfo += "<div class=\"featureDetailParamsLine\">";
            paramInfo += "<div class=\"featureDetailParamsName\">";
            paramInfo += pr.getName();
            paramInfo += "</div>";
            paramInfo += "<div class=\"featureDetailParamsDescription\">";
            paramInfo += pr.getDescription();
            paramInfo += "</div>";
            paramInfo += "</div>";
        }
        if (params.size() > 0) {
            paramInfo += "</div>";
        }

        String notesString = "";
        if (notes.size() > 0) {
            notesString += "<div class=\"featureDetailNotesContainer\">";
        }
        for (String note : notes) {
            notesString += "<div class=\"featureDetailNotesBlock\">";
            notesString += "<b>Note:</b> " + note;
            notesString += "</div>";
        }
        if (notes.size() > 0) {
            notesString += "</div>";
        }

        String linksString = "";

        // A guide of "-" counts as no guide.
        if ((guideUrl != null) && !guideUrl.isBlank() && !guideUrl.trim().equalsIgnoreCase("-")) {
            if (linksString.isBlank()) {
                linksString += "<div class=\"featureDetailLinksContainer\">";
                linksString += "<span class=\"featureDetailLinksLabel\">Links: </span>";
            }
            if ((guideTitle != null) && !guideTitle.isBlank()) {
                linksString += "<a class=\"featureDetailLinksItem\" target=\"tpguides\" href=\"" + guideUrl + "\">Guide: " + guideTitle + "</a>";
            } else {
                linksString += "<a class=\"featureDetailLinksItem\" target=\"tpguides\" href=\"" + guideUrl + "\">Guide</a>";
            }
        }
        if ((faqs != null) && (faqs.size() > 0)) {
            // The "Links:" label is added by whichever of guide or FAQ comes first. The <br> after
            // it appears only when the FAQs open the container.
            if (linksString.isBlank()) {
                linksString += "<div class=\"featureDetailLinksContainer\">";
                linksString += "<span class=\"featureDetailLinksLabel\">Links: </span><br>";
            }
            for (Faq fq : faqs) {
                if ((fq.getTitle() != null) && !fq.getTitle().isBlank()) {
                    linksString += "<a class=\"featureDetailLinksItem\" target=\"tpfaq\" href=\"" + fq.getUrl() + "\">FAQ Item: " + fq.getTitle() + "</a>";
                } else {
                    linksString += "<a class=\"featureDetailLinksItem\" target=\"tpfaq\" href=\"" + fq.getUrl() + "\">FAQ Item</a>";
                }
            }
        }
        // The closing tag is added only when a guide or FAQ opened the container.
        if (!linksString.isBlank()) {
            linksString += "</div>";
        }

        String platformString = "";
        platformString += "<div class=\"featureInfoSupportedPlatformsContainer\">";
        platformString += "<div class=\"featureInfoSupportedPlatformsContainer2\">";
        // No @platforms tag shows all three platforms as unknown rather than unavailable.
        if (platforms.isEmpty()) {
            platformString += "<div title=\"Unknown on Windows\" class=\"featureInfoSupportedPlatformsPlatformContainer\" style=\"border: 1px solid #a7a7a7; background-color: #e7e7e7;\">";
            platformString += "<img class=\"featureInfoSupportedPlatformsIcon\" src=\"https://www.product-site.example/images/icon_desktop.png\" alt=\"Windows Logo with questionmark indicating it is unknown whether this " + typeProper + " is supported on Windows.\">";
            platformString += "<span style=\"left: 10px;\">?</span>";
            platformString += "</div>";
            platformString += "<div title=\"Unknown on macOS\" class=\"featureInfoSupportedPlatformsPlatformContainer\" style=\"border: 1px solid #a7a7a7; background-color: #e7e7e7;\">";
            platformString += "<img class=\"featureInfoSupportedPlatformsIcon\" src=\"https://www.product-site.example/images/icon_ios.png\" alt=\"MacOS Logo with questionmark indicating it is unknown whether this " + typeProper + " is supported on macOS.\" >";
            platformString += "<span style=\"left: 48px;\">?</span>";
            platformString += "</div>";
            platformString += "<div title=\"Unknown on Linux\" class=\"featureInfoSupportedPlatformsPlatformContainer\" style=\"border: 1px solid #a7a7a7; background-color: #e7e7e7;\">";
            platformString += "<img class=\"featureInfoSupportedPlatformsIcon\" src=\"https://www.product-site.example/images/icon_linux.png\"  alt=\"Linux Logo with questionmark indicating it is unknown whether this " + typeProper + " is supported on Linux.\">";
            platformString += "<span style=\"left: 86px;\">?</span>";
            platformString += "</div>";
        } else {
            if (platforms.contains("win")) {
                platformString += "<div title=\"Available on Windows\" class=\"featureInfoSupportedPlatformsPlatformContainer\" style=\"border: 1px solid #a1cf69; background-color: #dbeec4;\">";
                platformString += "<img class=\"featureInfoSupportedPlatformsIcon\" src=\"https://www.product-site.example/images/icon_desktop.png\"  alt=\"Green Windows Logo indicating this " + typeProper + " is supported on Windows.\">";
                platformString += "</div>";
            } else {
                platformString += "<div title=\"Not available on Windows\" class=\"featureInfoSupportedPlatformsPlatformContainer\" style=\"border: 1px solid #cf6969; background-color: #eec4c4;\">";
                platformString += "<img class=\"featureInfoSupportedPlatformsIcon\" src=\"https://www.product-site.example/images/icon_desktop.png\" alt=\"Red Windows Logo indicating this " + typeProper + " is NOT supported on Windows.\">";
                platformString += "</div>";
            }

            if (platforms.contains("mac")) {
                platformString += "<div title=\"Available on macOS\" class=\"featureInfoSupportedPlatformsPlatformContainer\" style=\"border: 1px solid #a1cf69; background-color: #dbeec4;\">";
                platformString += "<img class=\"featureInfoSupportedPlatformsIcon\" src=\"https://www.product-site.example/images/icon_ios.png\" alt=\"Green macOS Logo indicating this " + typeProper + " is supported on macOS.\" >";
                platformString += "</div>";
            } else {
                platformString += "<div title=\"Not available on macOS\" class=\"featureInfoSupportedPlatformsPlatformContainer\" style=\"border: 1px solid #cf6969; background-color: #eec4c4;\">";
                platformString += "<img class=\"featureInfoSupportedPlatformsIcon\" src=\"https://www.product-site.example/images/icon_ios.png\" alt=\"Red macOS Logo indicating this " + typeProper + " is NOT supported on macOS.\">";
                platformString += "</div>";
            }

            if (platforms.contains("lin")) {
                platformString += "<div title=\"Available on Linux\" class=\"featureInfoSupportedPlatformsPlatformContainer\" style=\"border: 1px solid #a1cf69; background-color: #dbeec4;\">";
                platformString += "<img class=\"featureInfoSupportedPlatformsIcon\" src=\"https://www.product-site.example/images/icon_linux.png\" alt=\"Green Linux Logo indicating this " + typeProper + " is supported on Linux.\">";
                platformString += "</div>";
            } else {
                platformString += "<div title=\"Not available on Linux\" class=\"featureInfoSupportedPlatformsPlatformContainer\" style=\"border: 1px solid #cf6969; background-color: #eec4c4;\">";
                platformString += "<img class=\"featureInfoSupportedPlatformsIcon\" src=\"https://www.product-site.example/images/icon_linux.png\" alt=\"Red Linux Logo indicating this " + typeProper + " is NOT supported on Linux.\" >";
                platformString += "</div>";
            }
        }
        platformString += "</div>";
        platformString += "</div>";
        // The placeholders are filled by position from the formatted arguments, so the template
        // and the argument list must change together. The element id comes from the title with
        // spaces turned into dashes and parentheses removed; for example "Run (App)" becomes
        // "Run-App".
        return """
                
                	<div class="featureContainer" %s>
                
                		<div class="featureDetailContainer" id="%s">
                			<h3 class="featureDetailTitle">
                					%s
                			</h3>
                
                			<!-- Image for the actions, event or state -->
                			%s
                
                			<!-- Params -->
                			%s
                
                			<div class="featureDetailDescription">
                					%s
                			</div>
                
                			<!-- Extended Details, if present -->
                			%s
                
                			<!-- Notes, if present -->
                			%s
                
                			<!-- Links -->
                			%s
                
                		</div>
                
                		<div class="featureInfoContainer">
                			<div style="position: relative;">
                				<div class="featureInfoType" style="background-color: %s;">
                					%s
                				</div>
                				<img src="%s" class="featureInfoCategoryIcon" alt="Icon showing the Touch Portal category this item belongs to.">
                			</div>
                
                			<div style="position: relative; top: 12px;">
                				<div class="featureInfoType" style="background-color: #646464;">
                					<p>%s</p>
                					<span>Available since</span>
                				</div>
                				<img src="https://www.product-site.example/images/black_logo256.png" class="featureInfoCategoryIcon" alt="Touch Portal Logo used to accompany the version number this item was available from.">
                
                			</div>
                
                			%s
                		</div>
                
                	</div>
                """.formatted(linkId, title.replace(" ", "-").replace("(", "").replace(")", ""), actionName, image, paramInfo, description, descriptionExtended, notesString, linksString, typeColor, typeProper, iconUrl, version, platformString);

    }

    /**
     * Throws ClassCastException for a non-Action argument. Ordering goes by category index, then
     * orderNr, then type, then title.
     */
    @Override
    public final int compareTo(Object obj)
    {
        final Action other = (Action)obj;
        int oc1 = knownCategories.indexOf(this.category);
        int oc2 = knownCategories.indexOf(other.category);

        //Only if there are really no matches in both categories can we assume sorting wont bring any value
        if ((oc1 == -1) && (oc2 == -1))
            return 0;
        // Unknown categories sort after every known one.
        if ((oc1 == -1))
            return 1;
        if ((oc2 == -1))
            return -1;

        //Order by known categories
        final int catResult = Integer.compare(oc1, oc2);
        if (catResult != 0)
            return catResult;

        //Order by entry number (order in the file/list, or anywhere)
        final int orderResult = Integer.compare(this.orderNr, other.orderNr);
        if (orderResult != 0)
            return orderResult;

        //Order by entry type
        final int typeResult = this.getType().compareTo(other.getType());
        if (typeResult != 0)
            return typeResult;

        //Order by name of entry if category matches
        final int entryResult = this.title.compareTo(other.title);
        if (entryResult != 0)
            return entryResult;

        return 0;
    }
}
