package app.upgrade;

import app.core.MainJavaFXApp;
import app.frames.Messages;

/**
 * Makes the request for a Pro feature (801 pages, 802 grid size, 806 wallpaper, 807 background
 * colour): granted by the Pro upgrade (feature 1); the caller sets the message.
 */
public final class UpgradeRequestFactory {

	private UpgradeRequestFactory() {
	}

	public static UpgradeRequest create(int requestId) {
		return new UpgradeRequest(requestId, 1, Messages.get("Upgrades.warning_need_pro_title"),
				Messages.get("MainFrame.Text_using_free_version_upgrade_for_full_functions"),
				"/resources/promo_page_pro_upgrade.png",
				MainJavaFXApp.siteUrl + "/faq.php?faqId=what-are-upgrades");
	}
}
