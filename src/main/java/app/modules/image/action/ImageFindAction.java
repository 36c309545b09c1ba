/*
 * Action type with no members of its own; everything comes from ActionBase.
 */
package app.modules.image.action;

import app.core.actions.base.ActionBase;

public class ImageFindAction extends ActionBase {
}
