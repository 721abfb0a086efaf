/*
 * Base for controllers that answer with a JSON model. The helpers put success and message into the
 * given Model and return that same Model for the handler to return.
 */
package cn.welnera.web.common;

import org.springframework.ui.Model;

public class BaseJSONController extends BaseController {

    protected BaseJSONController() {
        super();
    }

    protected BaseJSONController(String baseTemplateUrl) {
        super(baseTemplateUrl);
    }

    protected Model renderSuccess(Model model, String message) {
        return render(model, true, message);
    }

    protected Model renderFail(Model model, String message) {
        return render(model, false, message);
    }

    /**
     * Calling it again on the same model overwrites the earlier success and message values.
     */
    private static Model render(Model model, boolean success, String message) {
        model.addAttribute("success", success);
        model.addAttribute("message", message);
        return model;
    }
}
