package app.modules.flow;

import app.core.actions.base.ActionBase;

public class DescriptionAction extends ActionBase {
}
